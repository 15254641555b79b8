/*
 * Tests the collection screen against the backend started per test. One test collects eleven
 * stories through backend calls and one through the chain menu, pages through all twelve, then
 * uncollects one from a chain opened from the list. The other test checks that an empty
 * collection's button opens the home page on its hot tab.
 */
package net.veldanor.storybranch;

import static net.veldanor.storybranch.ChainTest.chain;
import static net.veldanor.storybranch.ChainTest.foot;
import static net.veldanor.storybranch.ChainTest.launch;
import static net.veldanor.storybranch.ChainTest.list;
import static net.veldanor.storybranch.ChainTest.openFromHome;
import static net.veldanor.storybranch.ChainTest.tab;
import static net.veldanor.storybranch.ChainTest.titles;
import static net.veldanor.storybranch.ChainTest.toEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.storybranch.ui.jielong.JieLongActivity;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.ui.user.collection.CollectionActivity;
import net.veldanor.storybranch.utils.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CollectionTest extends AppTestBase {

    @Test
    public void aStoryCollectedInTheChainIsListedAndOneUncollectedLeavesTheListWhenItsChainCloses() {
        // Twelve stories c1 to c12 are launched; c1 to c11 are collected through the backend, and
        // c12, the newest, is left for the chain menu. names ends up newest first: c12 down to c1.
        String author = newUser("13800000501", "pw").getUserId();
        String me = loggedIn("13800000502", "pw").getUserId();
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            String subjectId = launch(this, author, "c" + i, "内容").getSubjectId();
            if (i < 12) {
                call("collectSubject", "subjectId", subjectId, "userId", me, "state", "1");
            }
            names.add(0, "c" + i);
        }
        // Opens the newest story, c12, which is the one not yet collected.
        JieLongActivity chain = openFromHome();
        waitFor(() -> chain(list(chain)).equals(List.of("内容")));
        shadowOf(chain).clickMenuItem(R.id.menu_collection);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        CollectionActivity collection = start(CollectionActivity.class);
        ListView lv = (ListView) collection.findViewById(R.id.listview_default);
        // The first page holds 10; selecting the footer brings in the last 2.
        waitFor(() -> titles(lv).size() == 10);
        toEnd(lv);
        waitFor(() -> titles(lv).size() == 12);
        assertEquals(names, titles(lv));
        assertEquals(View.VISIBLE, foot(lv, R.id.no_more_layout).getVisibility());

        // Position 12 is c1, the oldest, which the last assertion expects to be gone.
        lv.performItemClick(lv.getChildAt(12 - lv.getFirstVisiblePosition()), 12, 12);
        // Built through its own controller rather than follow, so the chain can be destroyed
        // later.
        ActivityController<JieLongActivity> c1 = Robolectric.buildActivity(JieLongActivity.class,
                shadowOf(collection).getNextStartedActivity()).setup();
        waitFor(() -> chain(list(c1.get())).equals(List.of("内容")));
        shadowOf(c1.get()).clickMenuItem(R.id.menu_collection);
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend already counts 11 collected stories before the chain closes.
        assertEquals(11, GsonUtil.getInstance().getSubjectBean(call("getCollection", "userId", me, "number", "20",
                "time", "-1")).getData().size());
        // The list is checked straight after the chain is destroyed, with no looper time in
        // between.
        c1.pause().stop().destroy();
        assertEquals(names.subList(0, 11), titles(lv));
    }

    @Test
    public void anEmptyCollectionOffersTheHotTabOfTheHomePage() {
        loggedIn("13800000503", "pw");
        CollectionActivity collection = start(CollectionActivity.class);
        View button = collection.findViewById(R.id.button_collection_default);
        // The empty-state button becomes visible once the collection has loaded empty; clicking it
        // starts MainActivity with the hot tab (type 1) shown and the new tab hidden.
        waitFor(button::isShown);
        button.performClick();
        MainActivity main = follow(collection, MainActivity.class);
        idle(200);
        assertTrue(tab(main, 1).isVisible());
        assertFalse(tab(main, 0).isVisible());
    }
}
