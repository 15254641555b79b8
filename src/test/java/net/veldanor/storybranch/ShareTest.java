/*
 * Walks one launched story from the main list to its chain screen and then to a node's detail
 * screen, where the overflow menu's share entry is tapped. The test expects the popup to close and
 * a chooser to start around a plain SEND intent whose text holds the invitation with the story's
 * title and its share link.
 */
package net.veldanor.storybranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.ui.jielong.NodeDetailActivity;
import net.veldanor.storybranch.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareTest extends AppTestBase {

    @Test
    public void nodeDetailOverflowSharesTheStoryWithItsLink() {
        String me = newUser("13800000001", "secret1").getUserId();
        call("launchNewStory", "subject", "雨夜", "content", "那天的雨很大", "userId", me);
        MainActivity main = start(MainActivity.class);
        ListView stories = (ListView) main.findViewById(R.id.listview_default);
        // The adapter also counts footer views, so they are subtracted. The wait ends once exactly
        // the one launched story has loaded as a row.
        waitFor(() -> stories.getAdapter().getCount() - stories.getFooterViewsCount() == 1);
        stories.performItemClick(stories.getChildAt(0), 0, 0);
        JieLongActivity chain = follow(main, JieLongActivity.class);
        TextView head = (TextView) chain.findViewById(R.id.content_text_view_jielong);
        waitFor(() -> "那天的雨很大".contentEquals(head.getText()));
        ((View) head.getParent()).performClick();
        NodeDetailActivity detail = follow(chain, NodeDetailActivity.class);

        shadowOf(detail).clickMenuItem(R.id.action_overflow);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.menu_share).performClick();
        assertFalse(popup.isShowing());
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Intent.createChooser puts the intent being sent under EXTRA_INTENT, so the SEND intent
        // is read from there and not from the chooser itself.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("然后-故事才刚刚开始，快来加入《雨夜》中吧！"));
        // The single story launched above is expected to carry id 1 in the link.
        assertTrue(text.contains("http://share.storybranch.example/web/share.html?current_story_id=1"));
    }
}
