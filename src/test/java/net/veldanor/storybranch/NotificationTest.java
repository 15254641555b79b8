/*
 * Robolectric tests of the notifications screen, which has a story tab and a praise tab, a badge
 * for each, and a red-dot code kept by RedDotStatus. The assertions show the code acting as bits:
 * 1 means the story badge is lit, 2 means the praise badge is lit, 3 means both, and 0 means
 * neither. Tests seed backend data through call and open NotificationActivity with a controller.
 * Driving it through pause, stop and destroy shows how the badges still lit are turned back into a
 * code and posted on EventBus. The row helpers use adapter positions offset by one, because
 * position 0 holds the empty-state view.
 */
package net.veldanor.storybranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import net.veldanor.storybranch.event.RedDotEvent;
import net.veldanor.storybranch.reddot.NotificationService;
import net.veldanor.storybranch.reddot.RedDotStatus;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.ui.user.notification.NotificationActivity;
import net.veldanor.storybranch.ui.user.notification.PraiseFragment;
import net.veldanor.storybranch.ui.user.notification.StoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NotificationTest extends AppTestBase {

    /** The red-dot codes the app announces. */
    public static class Codes {
        /**
         * Codes in the order they are posted. EventBus 2 finds onEvent by its name and calls it on
         * the posting thread.
         */
        final List<Integer> heard = new ArrayList<>();

        public void onEvent(RedDotEvent event) {
            heard.add(event.getCode());
        }
    }

    /** I launch 雨夜 (node 1); 用户0002, then 用户0003 continue it and 用户0002 praises node 1. */
    private void othersAnswerMyStory() {
        String me = loggedIn("13800000001", "secret1").getUserId();
        String a = newUser("13800000002", "secret2").getUserId();
        String b = newUser("13800000003", "secret3").getUserId();
        // In a fresh backend the first launched story gets id "1", which the later calls use. In
        // praiseNode, up "1" with down "2" is a thumbs-up with no thumbs-down, the same encoding
        // PraiseTest checks.
        call("launchNewStory", "subject", "雨夜", "content", "那天的雨很大", "userId", me);
        call("addNode", "storyId", "1", "content", "我撑伞出门", "userId", a);
        call("addNode", "storyId", "1", "content", "街上没有人", "userId", b);
        call("praiseNode", "userId", a, "storyId", "1", "up", "1", "down", "2");
    }

    /** I launch a story and another user continues it. */
    private void continued(String subject, String other) {
        String me = AppConfig.getInstance().getUserId();
        // The regex keeps only the digits of firstStoryId from the JSON reply. For example, a
        // reply containing "firstStoryId":"7" becomes "7".
        String first = call("launchNewStory", "subject", subject, "content", "开头", "userId", me)
                .replaceAll(".*\"firstStoryId\":\"(\\d+)\".*", "$1");
        call("addNode", "storyId", first, "content", "后来", "userId", other);
    }

    private static ActivityController<NotificationActivity> open(Intent intent) {
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup();
    }

    private static ListView tab(NotificationActivity n, Class<? extends Fragment> type) {
        for (Fragment f : n.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.listview_default);
            }
        }
        // Throws rather than returning null, so a missing tab fails with its fragment's class
        // name.
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    private static void showPraise(NotificationActivity n) {
        n.findViewById(R.id.textView_praise).performClick();
        idle(100);
    }

    private static int rows(ListView list) {
        // Counts data rows only, by leaving out header and footer views from the adapter count.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static CharSequence line(ListView list, int i) {
        // Data row i sits at adapter position i + 1, because position 0 is the empty-state view
        // that emptyShown reads.
        View row = list.getAdapter().getView(i + 1, null, list);
        return ((TextView) row.findViewById(R.id.text_message_notification_story)).getText();
    }

    /** Unread lines are bold (styled), read ones plain. */
    private static boolean unread(ListView list, int i) {
        // Unread lines are styled, so their text comes back as a Spanned; read lines come back as
        // plain text.
        return line(list, i) instanceof Spanned;
    }

    private static void tap(ListView list, int i) {
        // Converts data index i to adapter position i + 1, then to a child index relative to the
        // first visible row.
        list.performItemClick(list.getChildAt(i + 1 - list.getFirstVisiblePosition()), i + 1, i + 1);
    }

    private static boolean emptyShown(ListView list) {
        return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    private static void assertBadges(NotificationActivity n, int story, int praise) {
        // Visibilities are compared as the View constants, for example View.INVISIBLE for a badge
        // that is cleared.
        assertEquals(story, n.findViewById(R.id.badge_story).getVisibility());
        assertEquals(praise, n.findViewById(R.id.badge_praise).getVisibility());
    }

    @Test
    public void othersNodesAndPraiseFillTheTabsAndReadingThemClearsTheRedDot() {
        othersAnswerMyStory();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.user_layout).performClick();
        idle(100);
        ListView userRows = (ListView) main.findViewById(R.id.list_user);
        // Robolectric records a started service without running it, so the test builds
        // NotificationService from the recorded intent and delivers one start command by hand.
        waitFor(() -> shadowOf(main).peekNextStartedService() != null);
        Robolectric.buildService(NotificationService.class, shadowOf(main).getNextStartedService()).create()
                .startCommand(0, 1);
        waitFor(() -> userRows.getChildAt(1).findViewById(R.id.badge_user_list).getVisibility() == View.VISIBLE);
        // Code 3 means both a new node and a praise are pending.
        assertEquals(3, RedDotStatus.getCode());
        userRows.performItemClick(userRows.getChildAt(1), 1, 1);
        ActivityController<NotificationActivity> c = open(shadowOf(main).getNextStartedActivity());
        NotificationActivity n = c.get();
        assertBadges(n, View.VISIBLE, View.VISIBLE);

        ListView stories = tab(n, StoryFragment.class);
        waitFor(() -> rows(stories) == 1);
        // Both continuations of 雨夜 fold into one row, with the most recent writer named first and
        // a count of 2.
        assertEquals("用户0003和用户0002在《雨夜》中续写了2个节点", line(stories, 0).toString());
        assertTrue(unread(stories, 0));
        tap(stories, 0);
        Intent chain = shadowOf(n).getNextStartedActivity();
        assertEquals(1, chain.getIntExtra("type", 0));
        JieLongActivity jieLong = start(JieLongActivity.class, chain);
        TextView head = (TextView) jieLong.findViewById(R.id.content_text_view_jielong);
        waitFor(() -> "那天的雨很大".contentEquals(head.getText()));
        // Opening the chain from the row marks it read and clears only the story badge.
        assertFalse(unread(stories, 0));
        assertBadges(n, View.INVISIBLE, View.VISIBLE);

        showPraise(n);
        ListView praises = tab(n, PraiseFragment.class);
        waitFor(() -> rows(praises) == 1);
        assertEquals("用户0002赞了你在《雨夜》中的节点", line(praises, 0).toString());
        tap(praises, 0);
        assertEquals("1", shadowOf(n).getNextStartedActivity().getStringExtra("storyId"));
        assertFalse(unread(praises, 0));
        assertBadges(n, View.INVISIBLE, View.INVISIBLE);

        c.pause().stop().destroy();
        // With both tabs read, closing the screen sets the code to 0 and clears the badge on the
        // user menu row.
        assertEquals(0, RedDotStatus.getCode());
        assertEquals(View.INVISIBLE, userRows.getChildAt(1).findViewById(R.id.badge_user_list).getVisibility());
    }

    @Test
    public void readAllMarksOnlyTheVisibleTabAndLeavingTurnsTheBadgesIntoTheCode() {
        othersAnswerMyStory();
        Codes codes = new Codes();
        EventBus.getDefault().register(codes);
        // Setting code 3 before opening the screen makes both badges start lit.
        RedDotStatus.setCode(3);
        ActivityController<NotificationActivity> c = open(null);
        NotificationActivity n = c.get();
        ListView stories = tab(n, StoryFragment.class);
        waitFor(() -> rows(stories) == 1);
        showPraise(n);
        ListView praises = tab(n, PraiseFragment.class);
        waitFor(() -> rows(praises) == 1);
        // Read-all marks only the praise tab, which is showing, and leaves the story row unread.
        shadowOf(n).clickMenuItem(R.id.menu_tab_read);
        assertFalse(unread(praises, 0));
        assertTrue(unread(stories, 0));
        assertBadges(n, View.VISIBLE, View.INVISIBLE);
        c.pause().stop().destroy();
        // Leaving with only the story badge lit gives code 1.
        assertEquals(1, RedDotStatus.getCode());

        c = open(null);
        n = c.get();
        assertBadges(n, View.VISIBLE, View.INVISIBLE);
        // On reopening, the story tab still shows the cached unread row.
        ListView cachedStories = tab(n, StoryFragment.class);
        assertTrue(unread(cachedStories, 0));
        shadowOf(n).clickMenuItem(R.id.menu_tab_read);
        assertFalse(unread(cachedStories, 0));
        showPraise(n);
        // Read-all on the story tab, followed by switching to praise, shows the praise row already
        // read from the previous visit.
        assertFalse(unread(tab(n, PraiseFragment.class), 0));
        assertBadges(n, View.INVISIBLE, View.INVISIBLE);
        c.pause().stop().destroy();
        assertEquals(0, RedDotStatus.getCode());

        RedDotStatus.setCode(2);
        c = open(null);
        assertBadges(c.get(), View.INVISIBLE, View.VISIBLE);
        c.pause().stop().destroy();
        assertEquals(2, RedDotStatus.getCode());

        RedDotStatus.setCode(3);
        c = open(null);
        assertBadges(c.get(), View.VISIBLE, View.VISIBLE);
        c.pause().stop().destroy();
        assertEquals(3, RedDotStatus.getCode());
        // Only the first three closes posted a code. The fourth close, which found code 3 with
        // both badges still lit, added no event.
        assertEquals(Arrays.asList(1, 0, 2), codes.heard);
    }

    @Test
    public void entriesAreCachedOnLeavingShownFromTheCacheFirstAndPagedFromIt() {
        loggedIn("13800000001", "secret1");
        String other = newUser("13800000002", "secret2").getUserId();
        for (int i = 1; i <= 12; i++) {
            continued("故事" + i, other);
        }
        ActivityController<NotificationActivity> c = open(null);
        ListView first = tab(c.get(), StoryFragment.class);
        // The first open loads all twelve notifications, newest story first.
        waitFor(() -> rows(first) == 12);
        assertEquals("用户0002在《故事12》中续写了1个节点", line(first, 0).toString());
        tap(first, 0);
        // Closing the screen after tapping row 0 caches the list, with 故事12 marked read.
        c.pause().stop().destroy();

        continued("故事13", other);
        c = open(null);
        ListView stories = tab(c.get(), StoryFragment.class);
        // The reopened tab shows ten rows from the cache at once, and the read state is kept: row
        // 0 is read and row 1 is unread.
        assertEquals(10, rows(stories));
        assertEquals("用户0002在《故事12》中续写了1个节点", line(stories, 0).toString());
        assertFalse(unread(stories, 0));
        assertTrue(unread(stories, 1));
        // A fetch then adds the new 故事13 notification at the top, giving eleven rows.
        waitFor(() -> rows(stories) == 11);
        assertTrue(line(stories, 0).toString().contains("《故事13》"));
        stories.setSelection(11);
        // Scrolling to row 11 pages the rest in from the cache, giving 13 rows in total, with the
        // oldest, 故事1, last.
        waitFor(() -> rows(stories) == 13);
        assertTrue(line(stories, 12).toString().contains("《故事1》"));
    }

    @Test
    public void code32ShowsTheEmptyStateOnAnEmptyListAndOtherwiseSaysSo() {
        loggedIn("13800000001", "secret1");
        ActivityController<NotificationActivity> c = open(null);
        NotificationActivity n = c.get();
        ListView stories = tab(n, StoryFragment.class);
        // With no notifications, both tabs show the empty state and no toast appears.
        waitFor(() -> emptyShown(stories));
        showPraise(n);
        ListView praises = tab(n, PraiseFragment.class);
        waitFor(() -> emptyShown(praises));
        assertNull(ShadowToast.getTextOfLatestToast());

        continued("雨夜", newUser("13800000002", "secret2").getUserId());
        StoryFragment storyTab = (StoryFragment) n.getSupportFragmentManager().getFragments().get(0);
        storyTab.onRefresh();
        // A refresh after a new continuation brings one row and hides the empty state.
        waitFor(() -> rows(stories) == 1);
        assertFalse(emptyShown(stories));
        storyTab.onRefresh();
        // A second refresh with nothing new shows this toast and keeps the existing row rather
        // than emptying the list.
        waitFor(() -> "没有新的通知".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(stories));
        assertEquals(1, turned(NotificationActivity.class, R.id.notification_fragment_container));
    }
}
