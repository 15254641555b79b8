// Stand-in for the app's backend server: answers the StoryBranch protocol over HTTP from memory, for tests and local runs.
package net.veldanor.storybranch.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    private static class User {
        int id;
        String phone;
        String password;
        String nickname;
        String description = "";
    }

    private static class Subject {
        int id;
        String title;
        User launcher;
        long time;
        Node first;
        final List<Node> nodes = new ArrayList<>();
    }

    private static class Node {
        int id;
        Subject subject;
        Node parent;
        User author;
        String content;
        long time;
        final List<Node> children = new ArrayList<>();
        /** user -> {up, down}, 1 lit / 2 not */
        final Map<User, int[]> states = new HashMap<>();
    }

    /** A pending notification for the owner of node: actor added a node below it, or praised it. */
    private static class Event {
        final Node node;
        final User actor;

        Event(Node node, User actor) {
            this.node = node;
            this.actor = actor;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> phones = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, Subject> subjects = new LinkedHashMap<>();
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<User, Map<Subject, Long>> collections = new HashMap<>();
    private final Map<User, List<Event>> storyEvents = new HashMap<>();
    private final Map<User, List<Event>> praiseEvents = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final Map<String, String[]> words = new HashMap<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private final int port;
    private HttpServer server;
    private ExecutorService executor;
    private long clock;
    private String portrait;

    public Backend(int port) {
        this.port = port;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Backend.class.getResourceAsStream("thoughts.txt"), UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    words.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim().split("\\s+"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        new Backend(port).start();
        System.out.println("Backend on http://127.0.0.1:" + port + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        String type;
        if (action.equals("portrait.png")) {
            body = Backend.class.getResourceAsStream("portrait.png").readAllBytes();
            type = "image/png";
        } else {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            String json = handle(action, params, ex.getRequestHeaders().getFirst("Host"));
            if (json == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = json.getBytes(UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers one protocol call; null for an unknown action. */
    public synchronized String handle(String action, Map<String, String> p, String host) {
        portrait = "http://" + host + "/portrait.png";
        User me = users.get(p.get("userId"));
        String phone = p.get("phone");
        User owner = phones.get(phone);
        Node node = nodes.get(p.get("storyId"));
        Map<String, Object> r = switch (action) {
            case "sendCode" -> {
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                yield reply(1, "验证码已发送");
            }
            case "judgeAccountExist" -> owner == null ? reply(1, "该手机号还未注册") : reply(2, "该手机号已注册");
            case "register" -> owner != null ? reply(2, "该手机号已注册") : verify(phone, p.get("code"));
            case "changePassword" -> owner == null ? reply(2, "该手机号还未注册") : verify(phone, p.get("code"));
            case "setPassword" -> setPassword(phone, p.get("password"), owner);
            case "login" -> owner == null ? reply(2, "该用户不存在")
                    : !owner.password.equals(p.get("password")) ? reply(3, "密码错误")
                    : with(reply(1, "登录成功"), "data", user(owner));
            case "signUp" -> reply(1, "注销成功");
            case "getUserInfo" -> me == null ? reply(2, "该用户不存在") : with(reply(1, "获取成功"), "data", user(me));
            case "setUserInfo" -> {
                if (me == null) {
                    yield reply(2, "该用户不存在");
                }
                me.nickname = p.get("nickname");
                me.description = p.get("description");
                yield with(reply(1, "修改成功"), "data", user(me));
            }
            case "launchNewStory" -> launch(me, p.get("subject"), p.get("content"));
            case "addNode" -> addNode(me, node, p.get("content"));
            case "getNodes" -> {
                if (node == null) {
                    yield reply(0, "该节点不存在");
                }
                List<Node> chain = p.get("mode").equals("2") ? chain(node, num(p, "number"))
                        : chain(firstChild(node), num(p, "number"));
                yield inSubject(chain.isEmpty() ? reply(2, "没有更多了") : nodeList(chain, me), node, me);
            }
            case "reachNode" -> {
                if (node == null) {
                    yield reply(0, "该节点不存在");
                }
                Node from = nodes.get(p.get("fromStoryId"));
                LinkedList<Node> path = new LinkedList<>();
                for (Node n = node; n != null; n = n == from ? null : n.parent) {
                    path.addFirst(n);
                }
                path.addAll(chain(firstChild(node), num(p, "limit") - path.size()));
                yield inSubject(nodeList(path, me), node, me);
            }
            case "getRightBrotherNode" -> brother(node, num(p, "number"), me, 1, "右边没有分支了");
            case "getLeftBrotherNode" -> brother(node, num(p, "number"), me, -1, "左边没有分支了");
            case "praiseNode" -> praise(me, node, num(p, "up"), num(p, "down"));
            case "collectSubject" -> collect(me, subjects.get(p.get("subjectId")), p.get("state"));
            case "getNewSubject" -> {
                int id = num(p, "subjectId");
                yield subjectList(newest(subjects.values().stream())
                        .filter(s -> p.get("mode").equals("2") ? s.id < id : id == -1 || s.id > id)
                        .limit(num(p, "number")).map(s -> subject(s, s.time)).toList(), "没有更多了");
            }
            case "getHotSubject" -> {
                int hot = num(p, "hot");
                boolean load = p.get("mode").equals("2");
                yield subjectList(subjects.values().stream()
                        .sorted(Comparator.comparingInt((Subject s) -> hot(s)).thenComparingInt(s -> s.id).reversed())
                        .filter(s -> !load || hot(s) <= hot).skip(load ? num(p, "offset") : 0)
                        .limit(num(p, "number")).map(s -> subject(s, s.time)).toList(), "没有更多了");
            }
            case "getCollection" -> subjectList(collections.getOrDefault(me, Map.of()).entrySet().stream()
                    .sorted(Map.Entry.<Subject, Long>comparingByValue().reversed())
                    .filter(e -> before(e.getValue(), p.get("time")))
                    .limit(num(p, "number")).map(e -> subject(e.getKey(), e.getValue())).toList(), "还没有收藏");
            case "getMySubject" -> subjectList(newest(subjects.values().stream())
                    .filter(s -> s.launcher == me && before(s.time, p.get("time")))
                    .limit(num(p, "number")).map(s -> subject(s, s.time)).toList(), "还没有发起故事");
            case "getMyNode" -> {
                List<Node> mine = newest(nodes.values().stream())
                        .filter(n -> n.author == me && n.parent != null && before(n.time, p.get("time")))
                        .limit(num(p, "number")).toList();
                yield mine.isEmpty() ? reply(2, "还没有添加节点") : nodeList(mine, me);
            }
            case "getStoryNotification" -> notifications(storyEvents.remove(me), true);
            case "getPraiseNotification" -> notifications(praiseEvents.remove(me), false);
            case "getRedDot" -> reply((storyEvents.containsKey(me) ? 1 : 0) + (praiseEvents.containsKey(me) ? 2 : 0),
                    "获取成功");
            case "getThought" -> {
                List<Map<String, String>> thought = new ArrayList<>();
                for (int i = 0; i < num(p, "number"); i++) {
                    thought.add(Map.of("adj", word("adj"), "noun", word("noun"), "verb", word("verb")));
                }
                yield with(reply(1, "获取成功"), "thought", thought);
            }
            case "feedback" -> {
                feedbacks.add(p.get("content"));
                System.out.println("Feedback: " + p.get("content"));
                yield reply(1, "反馈成功");
            }
            default -> null;
        };
        return r == null ? null : gson.toJson(r);
    }

    private Map<String, Object> verify(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return reply(0, "验证码错误");
        }
        verified.add(phone);
        return reply(1, "验证成功");
    }

    private Map<String, Object> setPassword(String phone, String password, User owner) {
        if (!verified.remove(phone)) {
            return reply(0, "请先验证手机号");
        }
        String msg = "密码已重置";
        if (owner == null) {
            owner = new User();
            owner.id = users.size() + 1;
            owner.phone = phone;
            owner.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            users.put(String.valueOf(owner.id), owner);
            phones.put(phone, owner);
            msg = "注册成功";
        }
        owner.password = password;
        return with(reply(1, msg), "data", user(owner));
    }

    private Map<String, Object> launch(User me, String title, String content) {
        if (me == null) {
            return reply(0, "请先登录");
        }
        Subject s = new Subject();
        s.id = subjects.size() + 1;
        s.title = title;
        s.launcher = me;
        s.time = tick();
        s.first = newNode(s, null, me, content, s.time);
        subjects.put(String.valueOf(s.id), s);
        return with(reply(1, "发起成功"), "data", List.of(subject(s, s.time)));
    }

    private Map<String, Object> addNode(User me, Node parent, String content) {
        if (me == null) {
            return reply(0, "请先登录");
        }
        if (parent == null) {
            return reply(0, "该节点不存在");
        }
        Node n = newNode(parent.subject, parent, me, content, tick());
        if (parent.author != me) {
            storyEvents.computeIfAbsent(parent.author, k -> new ArrayList<>()).add(new Event(parent, me));
        }
        return inSubject(nodeList(List.of(n), me, "添加成功"), n, me);
    }

    private Node newNode(Subject s, Node parent, User author, String content, long time) {
        Node n = new Node();
        n.id = nodes.size() + 1;
        n.subject = s;
        n.parent = parent;
        n.author = author;
        n.content = content;
        n.time = time;
        nodes.put(String.valueOf(n.id), n);
        s.nodes.add(n);
        if (parent != null) {
            parent.children.add(n);
        }
        return n;
    }

    private Map<String, Object> brother(Node n, int number, User me, int step, String none) {
        if (n == null) {
            return reply(0, "该节点不存在");
        }
        List<Node> siblings = n.parent == null ? List.of(n) : n.parent.children;
        int i = siblings.indexOf(n) + step;
        if (i < 0 || i >= siblings.size()) {
            return reply(2, none);
        }
        return inSubject(nodeList(chain(siblings.get(i), number), me), n, me);
    }

    private Map<String, Object> praise(User me, Node n, int up, int down) {
        if (me == null) {
            return reply(0, "请先登录");
        }
        if (n == null) {
            return reply(0, "该节点不存在");
        }
        int[] old = n.states.put(me, new int[]{up, down});
        if (up == 1 && (old == null || old[0] != 1) && n.author != me) {
            praiseEvents.computeIfAbsent(n.author, k -> new ArrayList<>()).add(new Event(n, me));
        }
        return reply(1, "操作成功");
    }

    private Map<String, Object> collect(User me, Subject s, String state) {
        if (me == null) {
            return reply(0, "请先登录");
        }
        if (s == null) {
            return reply(0, "该故事不存在");
        }
        Map<Subject, Long> mine = collections.computeIfAbsent(me, k -> new HashMap<>());
        if (state.equals("1")) {
            mine.put(s, tick());
            return reply(1, "收藏成功");
        }
        mine.remove(s);
        return reply(1, "取消收藏成功");
    }

    /** Groups the events by node, most recent first; code 32 when there are none. */
    private Map<String, Object> notifications(List<Event> events, boolean story) {
        if (events == null) {
            return reply(32, "没有新的通知");
        }
        Map<Node, List<User>> groups = new LinkedHashMap<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            groups.computeIfAbsent(events.get(i).node, k -> new ArrayList<>()).add(events.get(i).actor);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        groups.forEach((n, actors) -> {
            List<String> names = actors.stream().distinct().map(u -> u.nickname).toList();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("storyId", String.valueOf(n.id));
            m.put("subject", n.subject.title);
            m.put("content", n.content);
            if (story) {
                m.put("nameNumber", names.size());
                m.put("nodeNumber", actors.size());
            } else {
                m.put("number", names.size());
            }
            m.put("nickname", names.subList(0, Math.min(3, names.size())));
            m.put("isChecked", false);
            data.add(m);
        });
        return with(reply(1, "获取成功"), "data", data);
    }

    private long tick() {
        clock = Math.max(System.currentTimeMillis() / 1000, clock + 1);
        return clock;
    }

    private static boolean before(long time, String cursor) {
        return cursor.equals("-1") || time < Long.parseLong(cursor);
    }

    private static <T> Stream<T> newest(Stream<T> byId) {
        List<T> list = new ArrayList<>(byId.toList());
        Collections.reverse(list);
        return list.stream();
    }

    private static Node firstChild(Node n) {
        return n.children.isEmpty() ? null : n.children.get(0);
    }

    /** n and its first children below it, at most max nodes. */
    private static List<Node> chain(Node n, int max) {
        List<Node> out = new ArrayList<>();
        for (; n != null && out.size() < max; n = firstChild(n)) {
            out.add(n);
        }
        return out;
    }

    private static int ups(Node n) {
        return (int) n.states.values().stream().filter(s -> s[0] == 1).count();
    }

    private static int hot(Subject s) {
        return s.nodes.size() + s.nodes.stream().mapToInt(Backend::ups).sum();
    }

    private String word(String kind) {
        String[] list = words.get(kind);
        return list[random.nextInt(list.length)];
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key));
    }

    private static Map<String, Object> reply(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, Object> with(Map<String, Object> r, String key, Object value) {
        r.put(key, value);
        return r;
    }

    private static Map<String, Object> subjectList(List<Map<String, Object>> data, String empty) {
        return data.isEmpty() ? reply(2, empty) : with(reply(1, "获取成功"), "data", data);
    }

    private Map<String, Object> nodeList(List<Node> list, User me) {
        return nodeList(list, me, "获取成功");
    }

    private Map<String, Object> nodeList(List<Node> list, User me, String msg) {
        return with(reply(1, msg), "data", list.stream().map(n -> node(n, me)).toList());
    }

    private Map<String, Object> inSubject(Map<String, Object> r, Node n, User me) {
        r.put("collection", collections.getOrDefault(me, Map.of()).containsKey(n.subject) ? 1 : 0);
        r.put("subjectId", String.valueOf(n.subject.id));
        return r;
    }

    private Map<String, Object> user(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", String.valueOf(u.id));
        m.put("phone", u.phone);
        m.put("nickname", u.nickname);
        m.put("description", u.description);
        m.put("level", String.valueOf(1 + nodes.values().stream().filter(n -> n.author == u).count() / 5));
        m.put("portrait", portrait);
        return m;
    }

    private Map<String, Object> subject(Subject s, long time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("subject", s.title);
        m.put("content", s.first.content);
        m.put("subjectId", String.valueOf(s.id));
        m.put("firstStoryId", String.valueOf(s.first.id));
        m.put("time", String.valueOf(time));
        m.put("hot", String.valueOf(hot(s)));
        return m;
    }

    private Map<String, Object> node(Node n, User me) {
        int[] state = n.states.getOrDefault(me, new int[]{2, 2});
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("storyId", String.valueOf(n.id));
        m.put("content", n.content);
        m.put("praiseNumber", String.valueOf(ups(n)));
        m.put("time", String.valueOf(n.time));
        m.put("publisherId", String.valueOf(n.author.id));
        m.put("publisherNickname", n.author.nickname);
        m.put("portrait", portrait);
        m.put("subject", n.subject.title);
        m.put("up", state[0]);
        m.put("down", state[1]);
        return m;
    }
}
