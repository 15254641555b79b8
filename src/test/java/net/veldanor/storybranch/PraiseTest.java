/*
 * Drives the praise widget on the node detail screen through every thumbs-up and thumbs-down
 * transition. A tap while logged out shows a dialog and leaves the widget unchanged. Once logged
 * in, each tap is checked on the widget and then in the backend. After the detail screen is
 * destroyed, the chain row for the node must show the final state.
 */
package net.veldanor.storybranch;

import static net.veldanor.storybranch.ChainTest.add;
import static net.veldanor.storybranch.ChainTest.chain;
import static net.veldanor.storybranch.ChainTest.launch;
import static net.veldanor.storybranch.ChainTest.list;
import static net.veldanor.storybranch.ChainTest.node;
import static net.veldanor.storybranch.ChainTest.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.ui.jielong.NodeDetailActivity;
import net.veldanor.storybranch.widget.praiselayout.PraiseLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PraiseTest extends AppTestBase {

    @Test
    public void praiseRunsEveryTransitionRestoresWhenLoggedOutPostsEachStateAndHandsItBackToTheChain() {
        String author = newUser("13800000401", "pw").getUserId();
        String node = add(this, launch(this, author, "赞", "根").getFirstStoryId(), author, "一");
        JieLongActivity chain = openFromHome();
        ListView lv = list(chain);
        waitFor(() -> chain(lv).size() == 2);
        // Position 1 is the chain's second node, 一, which is the node being praised.
        lv.performItemClick(lv.getChildAt(1 - lv.getFirstVisiblePosition()), 1, 1);
        ActivityController<NodeDetailActivity> detail = Robolectric.buildActivity(NodeDetailActivity.class,
                shadowOf(chain).getNextStartedActivity()).setup();
        PraiseLayout praise = (PraiseLayout) detail.get().findViewById(R.id.praise_layout_node_detail);

        praise.thumbUp.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing changes while logged out. In the state pairs, 1 means the thumb is set and 2
        // means it is not, so (2, 2, 0) is no vote.
        assertShows(praise, 2, 2, 0);

        String me = loggedIn("13800000402", "pw").getUserId();
        // none -> up -> down -> up -> none -> down -> none -> up: (up, down, count) after each tap
        String taps = "uduuddu";
        // Each row gives (up, down, count) after the matching tap. For example, the first tap, u,
        // from none gives {1, 2, 1}. The second tap, d, gives {2, 1, 0}, because the down replaces
        // the up and the count covers only ups.
        int[][] after = {{1, 2, 1}, {2, 1, 0}, {1, 2, 1}, {2, 2, 0}, {2, 1, 0}, {2, 2, 0}, {1, 2, 1}};
        for (int i = 0; i < taps.length(); i++) {
            (taps.charAt(i) == 'u' ? praise.thumbUp : praise.thumbDown).performClick();
            int[] state = after[i];
            assertShows(praise, state[0], state[1], state[2]);
            // Each tap must also reach the backend as the same up/down pair, as read back for me.
            waitFor(() -> {
                NodeBean.DataEntity mine = node(this, node, me);
                return mine.getUp() == state[0] && mine.getDown() == state[1];
            });
        }
        // The author sees a praise number of "1", which is the final up-vote left by the last tap.
        assertEquals("1", node(this, node, author).getPraiseNumber());

        detail.pause().stop().destroy();
        // The chain row at position 1 shows the praise state the detail screen handed back.
        assertShows((PraiseLayout) lv.getAdapter().getView(1, null, lv).findViewById(R.id.praise_layout_jielong),
                1, 2, 1);
    }

    private static void assertShows(PraiseLayout praise, int up, int down, int count) {
        assertEquals(up == 1, praise.thumbUp.isChecked());
        assertEquals(down == 1, praise.thumbDown.isChecked());
        assertEquals(String.valueOf(count), praise.praiseNum.getText().toString());
    }
}
