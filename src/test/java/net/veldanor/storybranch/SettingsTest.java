/*
 * Tests the settings screen: where each row leads, signing out with the backend down and then up,
 * and feedback that needs both fields before it reaches the backend. tapRow clicks a settings row
 * and returns the next started activity, or null when the row starts none. Toasts and dialogs are
 * read through Robolectric shadows, and the backend is stopped and restarted to force network
 * failures.
 */
package net.veldanor.storybranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import net.veldanor.storybranch.backend.Backend;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.ui.start.LoginActivity2;
import net.veldanor.storybranch.ui.start.StartActivity;
import net.veldanor.storybranch.ui.user.settings.FeedBackActivity;
import net.veldanor.storybranch.ui.user.settings.SettingsActivity;
import net.veldanor.storybranch.utils.LoginStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    private static Intent tapRow(SettingsActivity settings, int position) {
        ListView rows = (ListView) settings.findViewById(R.id.setting_listView);
        rows.performItemClick(rows.getChildAt(position), position, position);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensAndTheVersionIsTheManifests() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.user_layout).performClick();
        idle(100);
        ListView userRows = (ListView) main.findViewById(R.id.list_user);
        // Row 5 of the user menu opens settings.
        userRows.performItemClick(userRows.getChildAt(5), 5, 5);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        ListView rows = (ListView) settings.findViewById(R.id.setting_listView);
        assertEquals("1.0", ((TextView) rows.getChildAt(2).findViewById(R.id.setting_version_name)).getText()
                .toString());
        // The sign-out button is hidden when no user is logged in.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_button_sign_up).getVisibility());

        // Row 1 starts StartActivity with type 1. In that mode it finishes after a short delay and
        // opens nothing.
        Intent welcome = tapRow(settings, 1);
        assertEquals(1, welcome.getIntExtra("type", 0));
        StartActivity start = start(StartActivity.class, welcome);
        idle(1600);
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());

        // Row 2, the version row, starts no activity and only shows a toast.
        assertNull(tapRow(settings, 2));
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());

        // Row 3 wraps an ACTION_SEND share text in a chooser intent.
        Intent chooser = tapRow(settings, 3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("然后-故事才刚刚开始，好玩的故事接龙！"));
        assertTrue(text.contains("http://app.example/web/download.html"));

        Intent studio = tapRow(settings, 6);
        assertEquals(Intent.ACTION_VIEW, studio.getAction());
        assertEquals("http://www.studio.example/", studio.getDataString());

        assertEquals(FeedBackActivity.class.getName(), tapRow(settings, 7).getComponent().getClassName());
    }

    @Test
    public void signingOutForgetsTheAccountAndReturnsToTheLogin() {
        loggedIn("13800000001", "secret1");
        SettingsActivity settings = start(SettingsActivity.class);
        View signOut = settings.findViewById(R.id.setting_button_sign_up);
        assertEquals(View.VISIBLE, signOut.getVisibility());
        // With the backend down, sign-out fails, dismisses its dialog and shows the network toast.
        // The retry after restart succeeds.
        backend.stop();
        signOut.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("当前网络在打瞌睡哦，快叫醒Ta！", ShadowToast.getTextOfLatestToast());
        startBackend();
        signOut.performClick();
        waitFor(settings::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // A successful sign-out clears both the login flag and the stored user.
        assertFalse(LoginStatus.getLoginStatus());
        assertFalse(AppConfig.getInstance().getUserExist());
        follow(settings, LoginActivity2.class);
    }

    @Test
    public void feedbackNeedsBothFieldsAndReachesTheBackend() throws ReflectiveOperationException {
        String me = loggedIn("13800000001", "secret1").getUserId();
        FeedBackActivity feedback = start(FeedBackActivity.class);
        EditText content = (EditText) feedback.findViewById(R.id.edit_feedback);
        // Both fields are empty, so the send is rejected.
        shadowOf(feedback).clickMenuItem(R.id.menu_check);
        assertEquals("不能为空哦", ShadowToast.getTextOfLatestToast());
        content.setText("希望能有夜间模式");
        ShadowToast.reset();
        shadowOf(feedback).clickMenuItem(R.id.menu_check);
        // Content alone is still rejected; the contact field is required too.
        assertEquals("不能为空哦", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.edit_contact)).setText("qq 12345");
        backend.stop();
        shadowOf(feedback).clickMenuItem(R.id.menu_check);
        ShadowDialog.getLatestDialog().cancel();
        // The first send fails against the stopped backend, and its dialog is cancelled before 5 s
        // pass.
        idle(5000);
        // A second send gets its own 10 s.
        shadowOf(feedback).clickMenuItem(R.id.menu_check);
        // 5.5 s into the second send, its dialog is still up.
        idle(5500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        startBackend();
        shadowOf(feedback).clickMenuItem(R.id.menu_check);
        waitFor(feedback::isFinishing);
        // Runs out the remaining time from the earlier sends, so a late failure toast would
        // replace the success one.
        idle(10000);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Reads Backend's private feedbacks list by reflection. Only the successful send must be
        // stored, in this user, contact and feedback layout.
        Field kept = Backend.class.getDeclaredField("feedbacks");
        kept.setAccessible(true);
        assertEquals(List.of(" UserID：" + me + "\n Contact：qq 12345\n Feedback：希望能有夜间模式\n"),
                kept.get(backend));
    }
}
