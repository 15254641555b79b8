/*
 * End-to-end Robolectric tests of the story chain screen, run against the backend that AppTestBase
 * starts fresh for each test. Each test first builds stories and nodes through direct backend
 * calls (launch, add). It then opens the chain from the home list, drives it with item clicks,
 * swipes, footer buttons and menu items, and reads back what is shown. The static helpers read
 * rows by rendering adapter positions rather than on-screen children, so off-screen rows count
 * too; CollectionTest and EditStoryTest import them. Backend replies arrive on network threads, so
 * every check on loaded data goes through waitFor.
 */
package net.veldanor.storybranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.ui.jielong.AddNodeActivity;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.ui.jielong.NodeDetailActivity;
import net.veldanor.storybranch.ui.main.HotNewStoriesFragment;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.ui.main.StoryFragment;
import net.veldanor.storybranch.utils.GsonUtil;
import net.veldanor.storybranch.widget.praiselayout.PraiseLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChainTest extends AppTestBase {

    @Test
    public void homeRowOpensTheChainWithGuidesAndPagesToTheAddMoreFooter() {
        // The author is registered but not logged in; only backend calls act for them.
        String u = newUser("13800000301", "pw").getUserId();
        String id = launch(this, u, "长夜", "n1").getFirstStoryId();
        for (int i = 2; i <= 25; i++) {
            id = add(this, id, u, "n" + i);
        }
        JieLongActivity chain = openFromHome();
        ListView lv = list(chain);
        // The first load is expected to stop at 20 of the 25 nodes.
        waitFor(() -> chain(lv).size() == 20);
        assertEquals("长夜", chain.getTitle());
        assertEquals(List.of("n1", "n2"), chain(lv).subList(0, 2));

        // Gives the screen 600 ms of looper time before the first guide popup is checked.
        idle(600);
        assertEquals("点击节点查看详情", guide(true));
        // Clicking a guide's content replaces it with the next one; after the second click no
        // popup is showing and the first-chain flag reads false.
        popup().getContentView().performClick();
        assertEquals("左右滑动节点切换分支", guide(true));
        popup().getContentView().performClick();
        guide(false);
        assertFalse(AppConfig.getInstance().getFirstJielong());

        // Selecting the footer position is what the test expects to fetch the rest: 20 shown plus
        // the 5 left makes 25.
        toEnd(lv);
        waitFor(() -> chain(lv).size() == 25);
        assertEquals("n25", chain(lv).get(24));
        // Once every node is loaded, the footer shows the add-more layout.
        assertEquals(View.VISIBLE, foot(lv, R.id.add_more_layout).getVisibility());
    }

    @Test
    public void swipingARowLoadsTheSiblingBranchInPlaceOfTheRowAndWhatFollows() {
        String u = newUser("13800000302", "pw").getUserId();
        // The tree is 根, 甲, then two branches under 甲: 乙, 丙, 丁 (added first, so shown by default)
        // and 戊, 己.
        String a = add(this, launch(this, u, "岔路", "根").getFirstStoryId(), u, "甲");
        add(this, add(this, add(this, a, u, "乙"), u, "丙"), u, "丁");
        add(this, add(this, a, u, "戊"), u, "己");
        ListView lv = list(openFromHome());
        waitFor(() -> chain(lv).equals(List.of("根", "甲", "乙", "丙", "丁")));

        // ListView position 2 is 乙, since position 0 is the header's node. A left swipe replaces 乙
        // and everything after it with the sibling branch 戊, 己; a right swipe goes back.
        swipe(lv, 2, false);
        waitFor(() -> chain(lv).equals(List.of("根", "甲", "戊", "己")));
        swipe(lv, 2, true);
        waitFor(() -> chain(lv).equals(List.of("根", "甲", "乙", "丙", "丁")));
        // A second right swipe from the first branch only raises the toast and leaves the chain as
        // it was.
        swipe(lv, 2, true);
        waitFor(() -> "左边没有分支了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("根", "甲", "乙", "丙", "丁"), chain(lv));
    }

    @Test
    public void nodeDetailShowsTheNodeAndAddingThereCutsTheChainAfterIt() {
        String u = newUser("13800000303", "pw").getUserId();
        String one = add(this, launch(this, u, "接龙", "根").getFirstStoryId(), u, "一");
        add(this, add(this, one, u, "二"), u, "三");
        JieLongActivity chain = openFromHome();
        ListView lv = list(chain);
        waitFor(() -> chain(lv).size() == 4);

        // While logged out, the footer's add button only shows a dialog and starts no activity.
        foot(lv, R.id.button_add_more_jielong_footer).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(chain).getNextStartedActivity());
        // Logs in as a second user, so the detail screen shows someone else's node.
        loggedIn("13800000313", "pw");

        // Position 1 is the node 一. The child index is shifted by the first visible position, so
        // this still works if the list has scrolled.
        lv.performItemClick(lv.getChildAt(1 - lv.getFirstVisiblePosition()), 1, 1);
        NodeDetailActivity detail = follow(chain, NodeDetailActivity.class);
        // The date is expected as server seconds times 1000, shown in GMT+8 with two spaces
        // between date and time.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd  HH:mm", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = node(this, one, u).getTime();
        assertEquals("一", text(detail, R.id.text_content_node_detail));
        // The expected name is 用户 followed by the last four digits of the author's phone,
        // 13800000303.
        assertEquals("用户0303", text(detail, R.id.text_user_name_node_detail));
        assertEquals(format.format(new Date(Long.parseLong(time) * 1000)), text(detail, R.id.text_date_node_detail));
        assertEquals("0", ((PraiseLayout) detail.findViewById(R.id.praise_layout_node_detail)).praiseNum.getText().toString());
        assertNull(detail.findViewById(R.id.button_back_jielong));

        // A node added from the detail screen becomes a child of 一. The chain then shows 根, 一, 新,
        // and 二 and 三 drop out of view.
        detail.findViewById(R.id.button_add_node_detail).performClick();
        AddNodeActivity page = follow(detail, AddNodeActivity.class);
        type((EditText) page.findViewById(R.id.edit_add_node), "新");
        shadowOf(page).clickMenuItem(R.id.menu_check);
        waitFor(page::isFinishing);
        // Checked on the chain's own ListView, which must have updated by the time AddNodeActivity
        // finishes.
        assertEquals(List.of("根", "一", "新"), chain(lv));
    }

    @Test
    public void addNodeKeepsItsLimitsAndItsDraftAndAppendsFromTheFooter() {
        String u = loggedIn("13800000304", "pw").getUserId();
        launch(this, u, "单", "根");
        JieLongActivity chain = openFromHome();
        ListView lv = list(chain);
        waitFor(() -> chain(lv).equals(List.of("根")));
        // Kept in a variable so the same footer button can be clicked again after the first page
        // is closed.
        View add = foot(lv, R.id.button_add_more_jielong_footer);
        add.performClick();
        AddNodeActivity page = follow(chain, AddNodeActivity.class);
        EditText edit = (EditText) page.findViewById(R.id.edit_add_node);
        TextView count = (TextView) page.findViewById(R.id.text_number);

        // At 121 characters the counter turns red and submitting is refused with a toast.
        type(edit, "x".repeat(121));
        assertEquals("121", count.getText().toString());
        assertEquals(page.getResources().getColor(R.color.ranhou_red), count.getCurrentTextColor());
        shadowOf(page).clickMenuItem(R.id.menu_check);
        assertEquals("已超出限制字数", ShadowToast.getTextOfLatestToast());
        type(edit, "");
        shadowOf(page).clickMenuItem(R.id.menu_check);
        assertEquals("内容不能为空哦", ShadowToast.getTextOfLatestToast());
        // Ten lines is the most allowed. Inserting an eleventh newline through the Editable is
        // rejected: the text and cursor stay put and a toast is shown. The counter counts newlines
        // too: 11 digit characters plus 9 newlines make 20.
        type(edit, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        edit.getText().insert(5, "\n");
        assertEquals("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", edit.getText().toString());
        assertEquals(5, edit.getSelectionStart());
        assertEquals("20", count.getText().toString());
        assertEquals("内容不能超过十行哦！", ShadowToast.getTextOfLatestToast());

        type(edit, "草稿");
        // Going back with unsent text keeps it as a draft, which the next AddNodeActivity restores
        // together with its count.
        page.onBackPressed();
        add.performClick();
        page = follow(chain, AddNodeActivity.class);
        edit = (EditText) page.findViewById(R.id.edit_add_node);
        assertEquals("草稿", edit.getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.text_number)).getText().toString());
        edit.getText().append("续");
        shadowOf(page).clickMenuItem(R.id.menu_check);
        waitFor(page::isFinishing);
        assertEquals(List.of("根", "草稿续"), chain(lv));
        // A successful send clears the stored draft.
        assertEquals("", AppConfig.getInstance().getHoldAddNode());
    }

    /**
     * The returned entry gives getFirstStoryId, the root node's id, and getSubjectId, the story's
     * id.
     */
    static SubjectBean.DataEntity launch(AppTestBase t, String userId, String title, String content) {
        return GsonUtil.getInstance().getSubjectBean(t.call("launchNewStory", "subject", title, "content", content,
                "userId", userId)).getData().get(0);
    }

    /**
     * Returns the new node's id (named storyId in the bean), which callers pass as the parent of
     * the next add.
     */
    static String add(AppTestBase t, String parentId, String userId, String content) {
        return GsonUtil.getInstance().getNodeBean(t.call("addNode", "storyId", parentId, "content", content,
                "userId", userId)).getData().get(0).getStoryId();
    }

    /** The node as userId sees it on the server. */
    static NodeBean.DataEntity node(AppTestBase t, String storyId, String userId) {
        return GsonUtil.getInstance().getNodeBean(t.call("getNodes", "storyId", storyId, "mode", "2", "number", "1",
                "userId", userId)).getData().get(0);
    }

    /** Starts the home page and taps its first (newest) story. */
    static JieLongActivity openFromHome() {
        // Clicking child 0 as position 0 assumes the home list has no header row and is not
        // scrolled.
        MainActivity main = start(MainActivity.class);
        ListView home = (ListView) main.findViewById(R.id.listview_default);
        waitFor(() -> titles(home).size() > 0);
        home.performItemClick(home.getChildAt(0), 0, 0);
        return follow(main, JieLongActivity.class);
    }

    static HotNewStoriesFragment tab(MainActivity main, int type) {
        // Looks inside StoryFragment's child fragments for the tab whose "type" argument matches;
        // the tests use 0 for the new tab and 1 for the hot tab. Null entries in the fragment list
        // are skipped, and null is returned when no tab matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoryFragment) {
                for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                    if (tab != null && tab.getArguments().getInt("type") == type) {
                        return (HotNewStoriesFragment) tab;
                    }
                }
            }
        }
        return null;
    }

    static ListView list(JieLongActivity chain) {
        return (ListView) chain.findViewById(R.id.swipe_list_jielong);
    }

    /** The chain as shown: the header's node, then the rows. */
    static List<String> chain(ListView lv) {
        return texts(lv, R.id.content_text_view_jielong);
    }

    static List<String> texts(ListView lv, int id) {
        List<String> out = new ArrayList<>();
        // Covers header positions as well as rows, leaving out only footers. getView with a null
        // convertView builds a fresh row for each position.
        for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return out;
    }

    static List<String> titles(ListView lv) {
        List<String> out = new ArrayList<>();
        // Only rows between the headers and the footers count, each read back as a story bean.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((SubjectBean.DataEntity) lv.getItemAtPosition(i)).getSubject());
        }
        return out;
    }

    static View foot(ListView lv, int id) {
        // At a footer position the list's header/footer wrapper hands back the footer's own view,
        // so clicks and visibility checks act on the real footer.
        return lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(id);
    }

    static void toEnd(ListView lv) {
        // The last position is the footer row.
        lv.setSelection(lv.getCount() - 1);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Replaces the text as typing does, in place. */
    static void type(EditText edit, String s) {
        // Going through the Editable runs the field's input filters and text watchers, as typing
        // does; setText would not reproduce this.
        edit.getText().replace(0, edit.length(), s);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String guide(boolean showing) {
        assertEquals(showing, popup().isShowing());
        // Reads the guide text from the popup's first child even when showing is false.
        return ((TextView) ((ViewGroup) popup().getContentView()).getChildAt(0)).getText().toString();
    }

    /** A finger across the row at position, to the right or to the left. */
    static void swipe(ListView lv, int position, boolean toRight) {
        // Touches 5 px below the row's top. The finger travels from 20% to 80% of the list width
        // for a right swipe, or back for a left one: a down event, a move to the midpoint after 20
        // ms, and an up after 40 ms.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        float y = row.getTop() + 5;
        float from = lv.getWidth() * (toRight ? 0.2f : 0.8f);
        float to = lv.getWidth() * (toRight ? 0.8f : 0.2f);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
    }
}
