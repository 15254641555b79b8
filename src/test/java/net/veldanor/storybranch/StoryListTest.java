/*
 * Checks paging in the main screen's two lists: the new list on tab 0 and the hot list on tab 1. A
 * first load shows ten titles, and scrolling to the end fetches the rest until the "no more"
 * footer shows. Refreshing the new list is expected to add a short batch of newer stories above
 * the list but to replace the list with a full page. In the hot list, stories with more nodes come
 * first, and stories with equal hot go newest first.
 */
package net.veldanor.storybranch;

import static net.veldanor.storybranch.ChainTest.add;
import static net.veldanor.storybranch.ChainTest.foot;
import static net.veldanor.storybranch.ChainTest.launch;
import static net.veldanor.storybranch.ChainTest.tab;
import static net.veldanor.storybranch.ChainTest.titles;
import static net.veldanor.storybranch.ChainTest.toEnd;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.veldanor.storybranch.ui.main.HotNewStoriesFragment;
import net.veldanor.storybranch.ui.main.MainActivity;

import org.junit.Test;

public class StoryListTest extends AppTestBase {

    @Test
    public void newListPagesToTheEndAndARefreshPrependsAShortPageButReplacesWithAFullOne() {
        String u = newUser("13800000101", "pw").getUserId();
        launchAll(u, 1, 12);
        MainActivity main = start(MainActivity.class);
        HotNewStoriesFragment tab = tab(main, 0);
        ListView lv = (ListView) tab.getView().findViewById(R.id.listview_default);
        waitFor(() -> titles(lv).size() == 10);
        toEnd(lv);
        waitFor(() -> titles(lv).size() == 12);
        // The list is newest first: the first page held s12 down to s3, and reaching the end added
        // s2 and s1.
        assertEquals(names(12, 1), titles(lv));
        assertEquals(View.VISIBLE, foot(lv, R.id.no_more_layout).getVisibility());

        launchAll(u, 13, 14);
        lv.setSelection(0);
        tab.onRefresh();
        waitFor(() -> titles(lv).contains("s14"));
        // Two new stories, fewer than a page, are added above the twelve already shown, giving s14
        // down to s1.
        assertEquals(names(14, 1), titles(lv));

        launchAll(u, 15, 24);
        tab.onRefresh();
        waitFor(() -> titles(lv).contains("s24"));
        // Ten new stories fill a whole page, so the list holds only s24 down to s15 and the older
        // fourteen are gone.
        assertEquals(names(24, 15), titles(lv));
    }

    @Test
    public void hotPagingSendsTheHotCursorAndOffsetSoStoriesOfEqualHotAreNeitherRepeatedNorSkipped() {
        String u = newUser("13800000102", "pw").getUserId();
        // Stories s3 and s7 each get one extra node below their first, which makes them hotter
        // than the other twelve.
        for (int i = 1; i <= 14; i++) {
            String first = launch(this, u, "s" + i, "c").getFirstStoryId();
            if (i == 3 || i == 7) {
                add(this, first, u, "more");
            }
        }
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.textView_hot_story).performClick();
        idle(100);
        ListView lv = (ListView) tab(main, 1).getView().findViewById(R.id.listview_default);
        waitFor(() -> titles(lv).size() == 10);
        toEnd(lv);
        waitFor(() -> titles(lv).size() > 10);
        // With hottest first and then newest first among equals, the first ten end with s6,
        // partway through the one-node stories. The second page must therefore start at s5, with
        // nothing from s14 to s6 shown twice and none skipped.
        List<String> expected = new ArrayList<>(List.of("s7", "s3"));
        expected.addAll(names(14, 8));
        expected.addAll(List.of("s6", "s5", "s4", "s2", "s1"));
        assertEquals(expected, titles(lv));
        assertEquals(View.VISIBLE, foot(lv, R.id.no_more_layout).getVisibility());
    }

    private void launchAll(String userId, int from, int to) {
        // Both ends are included, and stories are launched in ascending order, so s{to} is the
        // newest.
        for (int i = from; i <= to; i++) {
            launch(this, userId, "s" + i, "c" + i);
        }
    }

    /** "s" + from down to "s" + to. */
    private static List<String> names(int from, int to) {
        List<String> out = new ArrayList<>();
        // A from below to gives an empty list.
        for (int i = from; i >= to; i--) {
            out.add("s" + i);
        }
        return out;
    }
}
