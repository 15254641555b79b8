/*
 * Robolectric tests of the user's own-story screen, covering its launched-stories list, its
 * added-nodes tab and the screens those rows lead to: node detail, add-node, the chain view and
 * the editor. Each test seeds users, stories and nodes through ChainTest's static helpers and the
 * base class. It then clicks views and waits for the asynchronous loads before it checks list
 * texts and the intents that were started. The first test adds twelve stories and thirteen nodes
 * so that the lists must load a second page once scrolled to the end.
 */
package net.veldanor.storybranch;

import static net.veldanor.storybranch.ChainTest.add;
import static net.veldanor.storybranch.ChainTest.chain;
import static net.veldanor.storybranch.ChainTest.launch;
import static net.veldanor.storybranch.ChainTest.list;
import static net.veldanor.storybranch.ChainTest.node;
import static net.veldanor.storybranch.ChainTest.texts;
import static net.veldanor.storybranch.ChainTest.titles;
import static net.veldanor.storybranch.ChainTest.toEnd;
import static net.veldanor.storybranch.ChainTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.storybranch.ui.edit.EditActivity;
import net.veldanor.storybranch.ui.jielong.AddNodeActivity;
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.ui.jielong.NodeDetailActivity;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.ui.user.mystory.MyNodeFragment;
import net.veldanor.storybranch.ui.user.mystory.MyStoryActivity;
import net.veldanor.storybranch.widget.praiselayout.PraiseLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyStoryTest extends AppTestBase {

    @Test
    public void myStoriesAndMyNodesPageAndANodeRowOpensItsDetailWhichReportsBackToItsRow() {
        String other = newUser("13800000601", "pw").getUserId();
        String me = loggedIn("13800000602", "pw").getUserId();
        // mine is the node 乙 that me adds below other's story 甲, and other then adds 丙 below it.
        // The chain around mine is therefore 甲, 乙, 丙, while me's added-nodes tab lists only 乙 from
        // this story.
        String mine = add(this, launch(this, other, "他的故事", "甲").getFirstStoryId(), me, "乙");
        add(this, mine, other, "丙");
        List<String> stories = new ArrayList<>();
        List<String> added = new ArrayList<>(List.of("乙"));
        // Each pass launches story m<i> with first node n<i> and adds x<i> below it. Inserting at
        // index 0 builds the newest-first order the lists must show: after the loop, stories is
        // m12 … m1 and added is x12 … x1, 乙.
        for (int i = 1; i <= 12; i++) {
            add(this, launch(this, me, "m" + i, "n" + i).getFirstStoryId(), me, "x" + i);
            stories.add(0, "m" + i);
            added.add(0, "x" + i);
        }
        MyStoryActivity my = start(MyStoryActivity.class);
        ListView launched = (ListView) my.findViewById(R.id.listview_default);
        // The first load shows 10 of the 12 stories, and scrolling to the end must fetch the other
        // 2.
        waitFor(() -> titles(launched).size() == 10);
        toEnd(launched);
        waitFor(() -> titles(launched).size() == 12);
        assertEquals(stories, titles(launched));
        // Position 12 reaches m1, the oldest story, because the titles start one position after
        // the list's first row. The child index subtracts the first visible position because only
        // rows on screen exist as children.
        launched.performItemClick(launched.getChildAt(12 - launched.getFirstVisiblePosition()), 12, 12);
        assertEquals("m1", shadowOf(my).getNextStartedActivity().getStringExtra("subject"));

        ListView lv = nodes(my);
        waitFor(() -> texts(lv, R.id.text_content).size() >= 10);
        toEnd(lv);
        // 13 rows are the twelve x-nodes plus 乙, which was added first and so comes last.
        waitFor(() -> texts(lv, R.id.text_content).size() == 13);
        assertEquals(added, texts(lv, R.id.text_content));

        // Scrolls the row for 乙 (position 12) into view and lets layout settle, so that getChildAt
        // finds it.
        lv.setSelection(12);
        idle(100);
        lv.getChildAt(12 - lv.getFirstVisiblePosition()).performClick();
        ActivityController<NodeDetailActivity> detail = Robolectric.buildActivity(NodeDetailActivity.class,
                shadowOf(my).getNextStartedActivity()).setup();
        ((PraiseLayout) detail.get().findViewById(R.id.praise_layout_node_detail)).thumbUp.performClick();
        // Waits until the backend records me's up-vote on mine, which shows the detail screen
        // posted the praise.
        waitFor(() -> node(this, mine, me).getUp() == 1);
        detail.get().findViewById(R.id.button_back_jielong).performClick();
        detail.pause().stop().destroy();
        // After the detail screen closes, row 12 of the tab must show the new count. This means
        // the detail screen handed its praise back to the row it was opened from.
        assertEquals("赞 1", texts(lv, R.id.text_hot).get(12));
        // The back button on the detail screen opens the chain around mine, which holds 甲, 乙, 丙.
        JieLongActivity around = follow(detail.get(), JieLongActivity.class);
        waitFor(() -> chain(list(around)).equals(List.of("甲", "乙", "丙")));
    }

    @Test
    public void addingBelowANodeFromMyNodesOpensTheChainAroundTheNewNode() {
        String other = newUser("13800000604", "pw").getUserId();
        String me = loggedIn("13800000605", "pw").getUserId();
        add(this, launch(this, other, "他的故事", "甲").getFirstStoryId(), me, "乙");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.user_layout).performClick();
        idle(100);
        ListView rows = (ListView) main.findViewById(R.id.list_user);
        // Row 2 of the user menu on the main screen opens MyStoryActivity.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        MyStoryActivity my = follow(main, MyStoryActivity.class);
        ListView lv = nodes(my);
        waitFor(() -> texts(lv, R.id.text_content).equals(List.of("乙")));
        lv.getChildAt(0).performClick();
        NodeDetailActivity detail = follow(my, NodeDetailActivity.class);
        detail.findViewById(R.id.button_add_node_detail).performClick();
        AddNodeActivity page = follow(detail, AddNodeActivity.class);
        type((EditText) page.findViewById(R.id.edit_add_node), "丁");
        shadowOf(page).clickMenuItem(R.id.menu_check);
        waitFor(page::isFinishing);
        JieLongActivity chain = follow(page, JieLongActivity.class);
        // The new node 丁 follows 乙, so the opened chain is 甲, 乙, 丁, and the screen takes the
        // story's title.
        waitFor(() -> chain(list(chain)).equals(List.of("甲", "乙", "丁")));
        assertEquals("他的故事", chain.getTitle());
    }

    /** Opens the "added" tab and returns its list. */
    private static ListView nodes(MyStoryActivity my) {
        // Clicking the tab header and idling lets the fragment transaction run before the
        // fragments are searched.
        my.findViewById(R.id.textView_self_add_node).performClick();
        idle(100);
        for (Fragment f : my.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyNodeFragment) {
                return (ListView) f.getView().findViewById(R.id.listview_default);
            }
        }
        // Returns null when no MyNodeFragment has been added, so callers fail on first use of the
        // list.
        return null;
    }

    @Test
    public void emptyMyStoriesOpenTheEditorAndTheLaunchedStoryJoinsTheList() {
        loggedIn("13800000603", "pw");
        MyStoryActivity my = start(MyStoryActivity.class);
        // This default button appears only while the user has no stories, so the test waits for it
        // to show.
        View button = my.findViewById(R.id.button_mystory_deafult);
        waitFor(button::isShown);
        button.performClick();
        EditActivity edit = follow(my, EditActivity.class);
        type((EditText) edit.findViewById(R.id.title_edit_text), "新故事");
        type((EditText) edit.findViewById(R.id.content_edit_text), "开头");
        edit.findViewById(R.id.menu_launch).performClick();
        waitFor(edit::isFinishing);
        assertEquals(List.of("新故事"), titles((ListView) my.findViewById(R.id.listview_default)));
        // Once the launched story fills the list, the empty-state button must be hidden again.
        assertFalse(button.isShown());
        assertEquals(1, turned(MyStoryActivity.class, R.id.my_story_fragment_container));
    }
}
