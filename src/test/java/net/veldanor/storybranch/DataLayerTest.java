/*
 * Tests the local cache layer. The home tabs must show offline the rows cached when MainActivity
 * was destroyed. DaoUtil's notification tables are paged below an anchor and deleted from by id.
 * TextUtil builds notification lines that are bold only when unread. reopenedDao drops the DaoUtil
 * singleton, so later reads must come from storage.
 */
package net.veldanor.storybranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ListView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.bean.NotificationPraiseBean;
import net.veldanor.storybranch.bean.NotificationStoryBean;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.utils.DaoUtil;
import net.veldanor.storybranch.utils.TextUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DataLayerTest extends AppTestBase {

    /**
     * DaoUtil as a new process opens it: no entities held from this one's inserts.
     */
    private static DaoUtil reopenedDao() {
        try {
            // Clearing the static instance makes the next getInstance build a new DaoUtil, so
            // nothing held by the previous one can answer a read.
            Field instance = DaoUtil.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return DaoUtil.getInstance();
    }

    private static List<String> rows(MainActivity main, int tab) {
        // Child fragment 0 is the new tab and 1 the hot tab. Its rows come from the adapter's
        // items, with footer positions left out.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_main)
                .getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.listview_default);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((SubjectBean.DataEntity) list.getAdapter().getItem(i)).getSubject());
        }
        return titles;
    }

    private static List<String> showBothTabs(MainActivity main) {
        // The new tab must be filled before the hot tab text is clicked. The hot tab is considered
        // loaded once it has as many rows as the new tab.
        waitFor(() -> !rows(main, 0).isEmpty());
        main.findViewById(R.id.textView_hot_story).performClick();
        idle(100);
        waitFor(() -> rows(main, 1).size() == rows(main, 0).size());
        List<String> both = new ArrayList<>(rows(main, 0));
        both.addAll(rows(main, 1));
        return both;
    }

    @Test
    public void offlineNewAndHotTabsShowTheRowsCachedOnDestroy() {
        EasyBean2.DataEntity user = newUser("13800000011", "secret1");
        String first = new Gson().fromJson(call("launchNewStory", "subject", "甲", "content", "一",
                "userId", user.getUserId()), SubjectBean.class).getData().get(0).getFirstStoryId();
        call("launchNewStory", "subject", "乙", "content", "二", "userId", user.getUserId());
        call("launchNewStory", "subject", "丙", "content", "三", "userId", user.getUserId());
        call("addNode", "storyId", first, "content", "续", "userId", user.getUserId());

        ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList("丙", "乙", "甲", "甲", "丙", "乙"), showBothTabs(online.get()));
        // Destroying the activity is the point at which the rows are expected to be cached.
        online.pause().stop().destroy();

        // 丁 exists only on the server. With the network off and DaoUtil reopened, its absence
        // shows the rows came from the cache.
        call("launchNewStory", "subject", "丁", "content", "四", "userId", user.getUserId());
        network(false);
        reopenedDao();
        MainActivity offline = start(MainActivity.class);
        assertEquals(Arrays.asList("丙", "乙", "甲", "甲", "丙", "乙"), showBothTabs(offline));
    }

    private static NotificationStoryBean.DataEntity story(String storyId, int nameNumber) {
        NotificationStoryBean.DataEntity e = new NotificationStoryBean().new DataEntity();
        e.setStoryId(storyId);
        e.setSubject("题" + storyId);
        e.setContent("节点" + storyId);
        // The count doubles as the node count, while the nickname list always holds three names.
        e.setNameNumber(nameNumber);
        e.setNodeNumber(nameNumber);
        e.setNickname(Arrays.asList("甲", "乙", "丙"));
        return e;
    }

    private static NotificationPraiseBean.DataEntity praise(String storyId, int number) {
        NotificationPraiseBean.DataEntity e = new NotificationPraiseBean().new DataEntity();
        e.setStoryId(storyId);
        e.setSubject("题" + storyId);
        e.setContent("节点" + storyId);
        e.setNumber(number);
        e.setNickname(Arrays.asList("甲", "乙", "丙"));
        return e;
    }

    private static String storyIds(List<NotificationStoryBean.DataEntity> page) {
        StringBuilder s = new StringBuilder();
        for (NotificationStoryBean.DataEntity e : page) {
            // Each entry is written as its id followed by how many nicknames it came back with,
            // e.g. e1.
            s.append(e.getStoryId()).append(e.getNickname().size());
        }
        return s.toString();
    }

    private static String praiseIds(List<NotificationPraiseBean.DataEntity> page) {
        StringBuilder s = new StringBuilder();
        for (NotificationPraiseBean.DataEntity e : page) {
            s.append(e.getStoryId()).append(e.getNickname().size());
        }
        return s.toString();
    }

    @Test
    public void notificationCachePagesBelowTheAnchorDeletesFromItAndKeepsTheNameSlots() {
        DaoUtil dao = DaoUtil.getInstance();
        // Stories a to e get counts 1, 2, 0, 5, 1. Read back newest first, they keep 1, 2, 3, 3, 1
        // nicknames, giving e1 d3 c3 b2 a1.
        int[] counts = {1, 2, 0, 5, 1};
        for (int i = 0; i < counts.length; i++) {
            dao.insertStoryNotification(story(String.valueOf((char) ('a' + i)), counts[i]));
            dao.insertPraiseNotification(praise(String.valueOf((char) ('a' + i)), counts[i]));
        }

        dao = reopenedDao();
        assertEquals("e1d3c3b2a1", storyIds(dao.getDBStoryNotification(10)));
        // An anchor returns the entries after it in that order: after e, two entries are d and c.
        // After a, the last entry, the list is empty; an unknown anchor returns null.
        assertEquals("d3c3", storyIds(dao.getDBStoryNotification(2, "e")));
        assertEquals("", storyIds(dao.getDBStoryNotification(10, "a")));
        assertNull(dao.getDBStoryNotification(10, "x"));
        assertEquals("c3b2", praiseIds(dao.getDBPraiseNotification(2, "d")));
        assertEquals("", praiseIds(dao.getDBPraiseNotification(10, "a")));
        assertNull(dao.getDBPraiseNotification(10, "x"));

        // Deleting by id removes that entry and every one listed before it: after c goes only b
        // and a remain, after d goes c, b and a remain. The unknown id x removes nothing.
        dao.deleteDBStoryNotification("c");
        dao.deleteDBPraiseNotification("d");
        dao.deleteDBPraiseNotification("x");
        assertEquals("b2a1", storyIds(dao.getDBStoryNotification(10)));
        assertEquals("c3b2a1", praiseIds(dao.getDBPraiseNotification(10)));
    }

    private static void assertLine(String text, boolean bold, CharSequence line) {
        assertEquals(text, line.toString());
        // A plain CharSequence counts as having no spans. Bold means exactly one BOLD StyleSpan
        // that runs to the end of the text.
        StyleSpan[] spans = line instanceof Spanned
                ? ((Spanned) line).getSpans(0, line.length(), StyleSpan.class) : new StyleSpan[0];
        assertEquals(bold, spans.length == 1 && spans[0].getStyle() == Typeface.BOLD
                && ((Spanned) line).getSpanEnd(spans[0]) == line.length());
    }

    @Test
    public void notificationLineNamesOneTwoOrThreeAndBoldsOnlyUnread() {
        TextUtil util = TextUtil.getInstance();
        List<String> names = Arrays.asList("甲", "乙", "丙");
        // judgeString gives the bold, unread form and getCheckedString the plain one. The overload
        // with a node count builds the continuation line, and the one without builds the praise
        // line. One name stands alone, two are joined by 和, and three are separated by 、 and
        // followed by 等 and the person count.
        assertLine("甲在《雨夜》中续写了1个节点", true, util.judgeString(names.subList(0, 1), 1, 1, "雨夜"));
        assertLine("甲和乙在《雨夜》中续写了3个节点", false, util.getCheckedString(names.subList(0, 2), 2, 3, "雨夜"));
        assertLine("甲、乙、丙等5人在《雨夜》中续写了6个节点", true, util.judgeString(names, 5, 6, "雨夜"));
        assertLine("甲和乙赞了你在《雨夜》中的节点", true, util.judgeString(names.subList(0, 2), 2, "雨夜"));
        assertLine("甲、乙、丙等3人赞了你在《雨夜》中的节点", false, util.getCheckedString(names, 3, "雨夜"));
    }
}
