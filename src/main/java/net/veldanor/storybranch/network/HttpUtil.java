/*
 * Sends each backend call as a form POST and delivers the parsed reply. A public method names its
 * action and reply class and passes name/value strings to post. post starts a new thread, where
 * request does the blocking HTTP exchange and parse turns the text into the reply class. The
 * result, or any exception, then goes to the listener on the main thread. Each call has its own
 * thread, so replies to calls made close together can arrive in any order.
 */
package net.veldanor.storybranch.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.veldanor.storybranch.AppContext;
import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.EasyBean;
import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.bean.GetThoughtBean;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.bean.NotificationPraiseBean;
import net.veldanor.storybranch.bean.NotificationStoryBean;
import net.veldanor.storybranch.bean.SetUserInfoBean;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.utils.GsonUtil;

/**
 * Every call to the backend: the values go as a form POST to server_url + the call's name on a
 * background thread; the JSON reply is parsed with GsonUtil and handed to the listener on the main
 * thread.
 */
public class HttpUtil {
    private static HttpUtil instance;

    private HttpUtil() {
    }

    public static HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public void login(String phone, String password, HttpCallbackListener<EasyBean2> listener) {
        // Values after the listener are read in pairs, name then value, which request turns into
        // "phone=…&password=…".
        post("login", EasyBean2.class, listener, "phone", phone, "password", password);
    }

    public void judgeAccountExist(String phone, HttpCallbackListener<EasyBean> listener) {
        post("judgeAccountExist", EasyBean.class, listener, "phone", phone);
    }

    public void register(String phone, String code, HttpCallbackListener<EasyBean> listener) {
        post("register", EasyBean.class, listener, "phone", phone, "code", code);
    }

    public void changePassword(String phone, String code, HttpCallbackListener<EasyBean> listener) {
        post("changePassword", EasyBean.class, listener, "phone", phone, "code", code);
    }

    public void setPassword(String phone, String password, HttpCallbackListener<EasyBean2> listener) {
        post("setPassword", EasyBean2.class, listener, "phone", phone, "password", password);
    }

    /**
     * Passes no pairs, so the posted body is empty.
     */
    public void signUp(HttpCallbackListener<EasyBean> listener) {
        post("signUp", EasyBean.class, listener);
    }

    public void getUserInfo(String userId, HttpCallbackListener<EasyBean2> listener) {
        post("getUserInfo", EasyBean2.class, listener, "userId", userId);
    }

    /**
     * Posts all three values; a null one is sent as an empty value.
     */
    public void setUserInfo(String userId, String nickname, String description,
                            HttpCallbackListener<SetUserInfoBean> listener) {
        post("setUserInfo", SetUserInfoBean.class, listener, "userId", userId, "nickname", nickname,
                "description", description);
    }

    /**
     * number is already a string here, while the other paging calls take an int and convert it.
     */
    public void getNewSubject(String subjectId, String number, String mode, HttpCallbackListener<SubjectBean> listener) {
        post("getNewSubject", SubjectBean.class, listener, "subjectId", subjectId, "number", number, "mode", mode);
    }

    public void getHotSubject(String hot, int number, String mode, int offset, HttpCallbackListener<SubjectBean> listener) {
        // Ints become decimal text before posting, e.g. number 10 and offset 0 are sent as "10"
        // and "0".
        post("getHotSubject", SubjectBean.class, listener, "hot", hot, "number", String.valueOf(number), "mode", mode,
                "offset", String.valueOf(offset));
    }

    public void launchNewStory(String subject, String content, String userId, HttpCallbackListener<SubjectBean> listener) {
        post("launchNewStory", SubjectBean.class, listener, "subject", subject, "content", content, "userId", userId);
    }

    public void getNodes(String storyId, int number, String mode, String userId, HttpCallbackListener<NodeBean> listener) {
        post("getNodes", NodeBean.class, listener, "storyId", storyId, "number", String.valueOf(number), "mode", mode,
                "userId", userId);
    }

    public void reachNode(String storyId, String fromStoryId, String limit, String userId,
                          HttpCallbackListener<NodeBean> listener) {
        post("reachNode", NodeBean.class, listener, "storyId", storyId, "fromStoryId", fromStoryId, "limit", limit,
                "userId", userId);
    }

    public void getLeftBrotherNode(String storyId, int number, String userId, HttpCallbackListener<NodeBean> listener) {
        post("getLeftBrotherNode", NodeBean.class, listener, "storyId", storyId, "number", String.valueOf(number),
                "userId", userId);
    }

    public void getRightBrotherNode(String storyId, int number, String userId, HttpCallbackListener<NodeBean> listener) {
        post("getRightBrotherNode", NodeBean.class, listener, "storyId", storyId, "number", String.valueOf(number),
                "userId", userId);
    }

    public void addNode(String storyId, String content, String userId, HttpCallbackListener<NodeBean> listener) {
        post("addNode", NodeBean.class, listener, "storyId", storyId, "content", content, "userId", userId);
    }

    public void praiseNode(String userId, String storyId, int up, int down, HttpCallbackListener<EasyBean> listener) {
        post("praiseNode", EasyBean.class, listener, "userId", userId, "storyId", storyId, "up", String.valueOf(up),
                "down", String.valueOf(down));
    }

    public void collectSubject(String subjectId, String userId, int state, HttpCallbackListener<EasyBean> listener) {
        post("collectSubject", EasyBean.class, listener, "subjectId", subjectId, "userId", userId, "state",
                String.valueOf(state));
    }

    public void getCollection(String userId, int number, String time, HttpCallbackListener<SubjectBean> listener) {
        post("getCollection", SubjectBean.class, listener, "userId", userId, "number", String.valueOf(number),
                "time", time);
    }

    public void getMySubject(String userId, String time, int number, HttpCallbackListener<SubjectBean> listener) {
        post("getMySubject", SubjectBean.class, listener, "userId", userId, "time", time, "number",
                String.valueOf(number));
    }

    public void getMyNode(String userId, String time, int number, HttpCallbackListener<NodeBean> listener) {
        post("getMyNode", NodeBean.class, listener, "userId", userId, "time", time, "number", String.valueOf(number));
    }

    public void getStoryNotification(String userId, HttpCallbackListener<NotificationStoryBean> listener) {
        post("getStoryNotification", NotificationStoryBean.class, listener, "userId", userId);
    }

    public void getPraiseNotification(String userId, HttpCallbackListener<NotificationPraiseBean> listener) {
        post("getPraiseNotification", NotificationPraiseBean.class, listener, "userId", userId);
    }

    /**
     * The reply's code is the red-dot code: 0 none, 1 story, 2 praise, 3 both.
     */
    public void getRedDot(String userId, HttpCallbackListener<EasyBean> listener) {
        post("getRedDot", EasyBean.class, listener, "userId", userId);
    }

    public void getThought(int number, HttpCallbackListener<GetThoughtBean> listener) {
        post("getThought", GetThoughtBean.class, listener, "number", String.valueOf(number));
    }

    /**
     * params must alternate name and value; the listener always gets exactly one of onFinish or
     * onError.
     */
    private <T> void post(final String action, final Class<T> type, final HttpCallbackListener<T> listener,
                          final String... params) {
        // One new thread per call, so the blocking request never runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For a class that parse does not list, parse returns an EasyBean and the cast
                    // throws ClassCastException, which reaches onError like any other failure.
                    final T response = type.cast(parse(type, request(action, params)));
                    // A Handler on the main looper runs the listener on the UI thread, so onFinish
                    // and onError may touch views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response);
                        }
                    });
                } catch (final Exception e) {
                    // Gets IOExceptions from request (timeouts, non-200 codes) as well as runtime
                    // exceptions from parsing or the cast.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Chooses the parser by exact class; EasyBean and any unlisted class fall through to
     * getEasyBean.
     */
    private Object parse(Class<?> type, String json) {
        GsonUtil gson = GsonUtil.getInstance();
        if (type == EasyBean2.class) return gson.getEasyBean2(json);
        if (type == SetUserInfoBean.class) return gson.getSetUserInfoBean(json);
        if (type == SubjectBean.class) return gson.getSubjectBean(json);
        if (type == NodeBean.class) return gson.getNodeBean(json);
        if (type == NotificationStoryBean.class) return gson.getNotificationStoryBean(json);
        if (type == NotificationPraiseBean.class) return gson.getNotificationPraiseBean(json);
        if (type == GetThoughtBean.class) return gson.getThoughtBean(json);
        return gson.getEasyBean(json);
    }

    /**
     * Blocking: posts the name/value pairs to the backend and returns the reply's body.
     */
    public String request(String action, String... params) throws IOException {
        // Builds a URL-encoded form body. For example, ("phone","123","password",null) gives
        // "phone=123&password=": a null value becomes empty, and no '&' comes before the first
        // pair.
        StringBuilder body = new StringBuilder();
        // The test i + 1 < params.length drops a trailing name that has no value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (body.length() != 0) body.append('&');
            body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        // The action is appended directly to the server_url string resource, so that string must
        // end where an action name can follow.
        URL url = new URL(AppContext.getContext().getString(R.string.server_url) + action);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Both steps fail after 8 seconds with a SocketTimeoutException, which is an
            // IOException.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("POST");
            // Needed before getOutputStream so the connection may send a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is written and closed before getResponseCode, which sends the request and
            // waits for the status.
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is a failure, e.g. a 500 on login throws "HTTP 500 for
            // login".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + action);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the reply in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The whole body is decoded as UTF-8, matching the charset the request declares.
            return reply.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so every path ends the connection.
            connection.disconnect();
        }
    }
}
