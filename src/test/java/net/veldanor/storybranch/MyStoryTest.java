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
import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.ui.jielong.NodeDetailActivity;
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
        String mine = add(this, launch(this, other, "他的故事", "甲").getFirstStoryId(), me, "乙");
        add(this, mine, other, "丙");
        List<String> stories = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            launch(this, me, "m" + i, "n" + i);
            stories.add(0, "m" + i);
        }
        MyStoryActivity my = start(MyStoryActivity.class);
        ListView launched = (ListView) my.findViewById(R.id.listview_default);
        waitFor(() -> titles(launched).size() == 10);
        toEnd(launched);
        waitFor(() -> titles(launched).size() == 12);
        assertEquals(stories, titles(launched));
        launched.performItemClick(launched.getChildAt(12 - launched.getFirstVisiblePosition()), 12, 12);
        assertEquals("m1", shadowOf(my).getNextStartedActivity().getStringExtra("subject"));

        my.findViewById(R.id.textView_self_add_node).performClick();
        idle(100);
        ListView nodes = null;
        for (Fragment f : my.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyNodeFragment) {
                nodes = (ListView) f.getView().findViewById(R.id.listview_default);
            }
        }
        ListView lv = nodes;
        waitFor(() -> texts(lv, R.id.text_content).size() >= 10);
        toEnd(lv);
        waitFor(() -> texts(lv, R.id.text_content).size() == 13);
        assertEquals("乙", texts(lv, R.id.text_content).get(12));

        lv.setSelection(12);
        idle(100);
        lv.getChildAt(12 - lv.getFirstVisiblePosition()).performClick();
        ActivityController<NodeDetailActivity> detail = Robolectric.buildActivity(NodeDetailActivity.class,
                shadowOf(my).getNextStartedActivity()).setup();
        ((PraiseLayout) detail.get().findViewById(R.id.praise_layout_node_detail)).thumbUp.performClick();
        waitFor(() -> node(this, mine, me).getUp() == 1);
        detail.get().findViewById(R.id.button_back_jielong).performClick();
        detail.pause().stop().destroy();
        assertEquals("赞 1", texts(lv, R.id.text_hot).get(12));
        JieLongActivity around = follow(detail.get(), JieLongActivity.class);
        waitFor(() -> chain(list(around)).equals(List.of("甲", "乙", "丙")));
    }

    @Test
    public void emptyMyStoriesOpenTheEditorAndTheLaunchedStoryJoinsTheList() {
        loggedIn("13800000603", "pw");
        MyStoryActivity my = start(MyStoryActivity.class);
        View button = my.findViewById(R.id.button_mystory_deafult);
        waitFor(button::isShown);
        button.performClick();
        EditActivity edit = follow(my, EditActivity.class);
        type((EditText) edit.findViewById(R.id.title_edit_text), "新故事");
        type((EditText) edit.findViewById(R.id.content_edit_text), "开头");
        edit.findViewById(R.id.menu_launch).performClick();
        waitFor(edit::isFinishing);
        assertEquals(List.of("新故事"), titles((ListView) my.findViewById(R.id.listview_default)));
        assertFalse(button.isShown());
    }
}
