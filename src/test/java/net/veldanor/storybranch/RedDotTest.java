/*
 * Checks that the main screen starts the polling NotificationService, and that the service lights
 * the bottom-bar badge and posts red-dot codes when another user continues or praises my node. The
 * test registers itself on EventBus, and EventBus 2 calls onEventMainThread by name on the main
 * thread. Time is advanced with idle so that the service polls again between backend changes.
 */
package net.veldanor.storybranch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.event.RedDotEvent;
import net.veldanor.storybranch.reddot.NotificationService;
import net.veldanor.storybranch.reddot.RedDotStatus;
import net.veldanor.storybranch.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

public class RedDotTest extends AppTestBase {
    /**
     * -1 means no RedDotEvent has been received yet.
     */
    private int lastEvent = -1;

    public void onEventMainThread(RedDotEvent event) {
        lastEvent = event.getCode();
    }

    @Test
    public void pollingServiceLightsTheBottomBarBadgeWhenAnotherUserAddsBelowMyNodeOrPraisesIt() {
        EasyBean2.DataEntity me = loggedIn("13800000031", "secret1");
        EasyBean2.DataEntity other = newUser("13800000032", "secret2");
        String first = new Gson().fromJson(call("launchNewStory", "subject", "灯塔", "content", "第二盏灯",
                "userId", me.getUserId()), SubjectBean.class).getData().get(0).getFirstStoryId();

        MainActivity main = start(MainActivity.class);
        waitFor(() -> shadowOf(main).peekNextStartedService() != null);
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        View badge = main.findViewById(R.id.badge_bottom_bar);
        EventBus.getDefault().register(this);
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        idle(2000);
        // With nothing new, the first poll leaves the badge hidden and posts no event.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(-1, lastEvent);

        call("addNode", "storyId", first, "content", "有人回应", "userId", other.getUserId());
        // Advances 30 s of time so the service polls again after the new node.
        idle(30000);
        waitFor(() -> lastEvent == 1);
        assertEquals(1, RedDotStatus.getCode());
        assertEquals(View.VISIBLE, badge.getVisibility());

        call("getStoryNotification", "userId", me.getUserId());
        // This praise uses the up "1", down "2" encoding for a thumbs-up, and the code expected
        // after it is 3.
        call("praiseNode", "userId", other.getUserId(), "storyId", first, "up", "1", "down", "2");
        idle(30000);
        waitFor(() -> lastEvent == 3);
        assertEquals(3, RedDotStatus.getCode());
    }
}
