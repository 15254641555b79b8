/*
 * Tests the story editor opened from the home add button. It checks the login gate, the first-time
 * guide, and the word wheel whose ideas come from the backend's thoughts resource. Clicked ideas
 * go into whichever field has focus, and the tests cover the title and content counters and limits
 * and the draft kept on back. Launching a story opens its chain and adds it to the home new tab.
 */
package net.veldanor.storybranch;

import static java.nio.charset.StandardCharsets.UTF_8;
import static net.veldanor.storybranch.ChainTest.chain;
import static net.veldanor.storybranch.ChainTest.list;
import static net.veldanor.storybranch.ChainTest.popup;
import static net.veldanor.storybranch.ChainTest.tab;
import static net.veldanor.storybranch.ChainTest.text;
import static net.veldanor.storybranch.ChainTest.titles;
import static net.veldanor.storybranch.ChainTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import net.veldanor.storybranch.backend.Backend;
import net.veldanor.storybranch.bean.GetThoughtBean;
import net.veldanor.storybranch.ui.edit.EditActivity;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.widget.raylayout.RayView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditStoryTest extends AppTestBase {

    @Test
    public void addButtonOpensTheEditorWithGuideAndWordIdeasAndTheLaunchedStoryOpensAndJoinsTheNewList()
            throws Exception {
        loggedIn("13800000201", "pw");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.add_bottom_bar).performClick();
        EditActivity edit = follow(main, EditActivity.class);
        // Gives the editor 600 ms of looper time before the guide is checked; one click on it
        // dismisses it.
        idle(600);
        assertTrue(popup().isShowing());
        popup().getContentView().performClick();
        assertFalse(popup().isShowing());

        View control = edit.findViewById(R.id.control_layout);
        ViewGroup words = (ViewGroup) edit.findViewById(R.id.item_layout);
        // Each try touches the control once and stops only if the first word has moved off its
        // initial value. Otherwise a second touch brings back the earlier state and the loop
        // waits. So the loop ends after an odd number of touches, with new words shown.
        waitFor(() -> {
            touch(control);
            if (!word(words, 0).equals("闷骚的")) {
                return true;
            }
            touch(control);
            return false;
        });
        // Each of the three words shown must appear somewhere in the backend's thoughts.txt.
        String vocabulary = new String(Backend.class.getResourceAsStream("thoughts.txt").readAllBytes(), UTF_8);
        for (int i = 0; i < 3; i++) {
            assertTrue(word(words, i), vocabulary.contains(word(words, i)));
        }
        // A list shorter than 30 starts over at its end.
        ((RayView) edit.findViewById(R.id.ray_view_edit_story)).setThought(List.of(new Gson().fromJson(
                "{adj:'晴朗的',noun:'灯塔',verb:'守望'}", GetThoughtBean.ThoughtEntity.class)));
        // With a one-entry list, two touches bring its adjective back into the first slot.
        touch(control);
        touch(control);
        assertEquals("晴朗的", word(words, 0));
        EditText title = (EditText) edit.findViewById(R.id.title_edit_text);
        EditText content = (EditText) edit.findViewById(R.id.content_edit_text);
        // The word lands in the focused field. The title counter shows 12 minus the title's
        // length, e.g. a two-character noun leaves 10.
        title.requestFocus();
        words.getChildAt(1).performClick();
        assertEquals(String.valueOf(12 - word(words, 1).length()), text(edit, R.id.subject_number));
        content.requestFocus();
        words.getChildAt(2).performClick();
        // Both fields started empty, so each holds exactly the word clicked into it.
        assertEquals(word(words, 1), title.getText().toString());
        assertEquals(word(words, 2), content.getText().toString());

        content.getText().append("了一整夜");
        edit.findViewById(R.id.menu_launch).performClick();
        waitFor(edit::isFinishing);
        assertEquals("发起成功", ShadowToast.getTextOfLatestToast());
        // After the launch the editor starts the chain screen, titled with the subject and holding
        // the content as its only node; the saved subject draft is cleared.
        JieLongActivity chain = follow(edit, JieLongActivity.class);
        waitFor(() -> chain(list(chain)).equals(List.of(word(words, 2) + "了一整夜")));
        assertEquals(word(words, 1), chain.getTitle());
        assertEquals("", AppConfig.getInstance().getHoldEditSubject());

        ListView home = (ListView) main.findViewById(R.id.listview_default);
        // The backend is new for this test, so after a refresh the launched story is the only row
        // of the new tab.
        tab(main, 0).onRefresh();
        waitFor(() -> titles(home).equals(List.of(word(words, 1))));
    }

    @Test
    public void theEditorGatesOnLoginCountsAndLimitsAndKeepsAnUnsentDraft() {
        MainActivity main = start(MainActivity.class);
        View add = main.findViewById(R.id.add_bottom_bar);
        // While logged out, the add button shows a dialog and starts nothing.
        add.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        loggedIn("13800000202", "pw");
        add.performClick();
        EditActivity edit = follow(main, EditActivity.class);
        EditText title = (EditText) edit.findViewById(R.id.title_edit_text);
        EditText content = (EditText) edit.findViewById(R.id.content_edit_text);
        TextView titleLeft = (TextView) edit.findViewById(R.id.subject_number);
        TextView count = (TextView) edit.findViewById(R.id.text_number);
        View launch = edit.findViewById(R.id.menu_launch);
        int red = edit.getResources().getColor(R.color.ranhou_red);

        launch.performClick();
        assertEquals("标题和内容都不能为空哦", ShadowToast.getTextOfLatestToast());
        // A 14-character title leaves 12 − 14 = −2 in red, and launching is refused with a toast.
        type(title, "一二三四五六七八九十一二三四");
        type(content, "故事");
        assertEquals("-2", titleLeft.getText().toString());
        assertEquals(red, titleLeft.getCurrentTextColor());
        assertEquals("2", count.getText().toString());
        launch.performClick();
        assertEquals("已超出限制字数", ShadowToast.getTextOfLatestToast());
        type(title, "标题");
        // 121 characters of content turn the counter red and are refused the same way.
        type(content, "x".repeat(121));
        assertEquals("10", titleLeft.getText().toString());
        assertEquals("121", count.getText().toString());
        assertEquals(red, count.getCurrentTextColor());
        launch.performClick();
        assertEquals("已超出限制字数", ShadowToast.getTextOfLatestToast());

        // As on the add-node page, an eleventh newline is rejected, leaving text, cursor and the
        // count of 20 unchanged.
        type(content, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        content.getText().insert(5, "\n");
        assertEquals("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", content.getText().toString());
        assertEquals(5, content.getSelectionStart());
        assertEquals("20", count.getText().toString());

        type(content, "未完");
        // Back with unsent text keeps title and content, and the next editor restores both with
        // their counters (12 − 2 = 10 for 标题).
        edit.onBackPressed();
        add.performClick();
        edit = follow(main, EditActivity.class);
        assertEquals("标题", text(edit, R.id.title_edit_text));
        assertEquals("10", text(edit, R.id.subject_number));
        assertEquals("未完", text(edit, R.id.content_edit_text));
        assertEquals("2", text(edit, R.id.text_number));
        edit.findViewById(R.id.menu_launch).performClick();
        waitFor(edit::isFinishing);
        // After a successful launch the draft is gone, so the next editor opens with empty
        // content.
        add.performClick();
        assertEquals("", text(follow(main, EditActivity.class), R.id.content_edit_text));
    }

    private static String word(ViewGroup words, int i) {
        return ((TextView) words.getChildAt(i)).getText().toString();
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at (1, 1), 10 ms apart, on the given view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
