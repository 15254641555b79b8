/*
 * Exercises the main screen's user tab with and without a logged-in account. openUserPage starts
 * MainActivity, taps the user tab and keeps the activity in main, which tapRow, text and opened
 * then read, so it must run first in each test. Logged out, rows 1 to 3 are expected to ask for a
 * login through a dialog, and the avatar and the edit button to open the login screen. Logged in,
 * the rows, avatar and level are expected to open their screens, and a profile edit to reach both
 * the page and the server.
 */
package net.veldanor.storybranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.reddot.RedDotStatus;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.ui.start.LoginActivity2;
import net.veldanor.storybranch.ui.user.collection.CollectionActivity;
import net.veldanor.storybranch.ui.user.editinfo.EditInfoActivity;
import net.veldanor.storybranch.ui.user.imageshow.ImageShower;
import net.veldanor.storybranch.ui.user.level.LevelActivity;
import net.veldanor.storybranch.ui.user.mystory.MyStoryActivity;
import net.veldanor.storybranch.ui.user.notification.NotificationActivity;
import net.veldanor.storybranch.ui.user.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserPageTest extends AppTestBase {
    /**
     * The avatar views' controllers are matched against this address by substring, so only this
     * text has to appear in their description.
     */
    private static final String PORTRAIT = "http://127.0.0.1:8642/portrait.png";
    private MainActivity main;

    private void openUserPage() {
        main = start(MainActivity.class);
        main.findViewById(R.id.user_layout).performClick();
        idle(100);
    }

    /**
     * The child at index position is passed as the clicked view. The child index and the list
     * position only coincide while the first visible row is position 0.
     */
    private void tapRow(int position) {
        ListView rows = (ListView) main.findViewById(R.id.list_user);
        rows.performItemClick(rows.getChildAt(position), position, position);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reports a later start and
     * gives null once none is left. The tests rely on this to see that a tap started nothing.
     */
    private String opened() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void loggedOutRowsAskForALoginAndIconAndEditOpenTheLogin() {
        openUserPage();
        assertEquals("未登录", text(R.id.text_user_name));
        // Logged out, rows 1 to 3 start nothing; each shows a dialog whose positive button leads
        // on to the login screen.
        for (int row = 1; row <= 3; row++) {
            tapRow(row);
            assertNull(opened());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            assertEquals(LoginActivity2.class.getName(), opened());
        }
        main.findViewById(R.id.image_user_icon).performClick();
        assertEquals(LoginActivity2.class.getName(), opened());
        main.findViewById(R.id.button_edit_info).performClick();
        assertEquals(LoginActivity2.class.getName(), opened());
    }

    @Test
    public void aLoginFromTheUserPageShowsTheAccountThere() {
        newUser("13800000002", "secret1");
        openUserPage();
        // With nobody logged in, the level reads Lv0.
        assertEquals("Lv0", text(R.id.ranhou_user_level));
        main.findViewById(R.id.image_user_icon).performClick();
        LoginActivity2 login = follow(main, LoginActivity2.class);
        ((EditText) login.findViewById(R.id.editText_login_phone_number)).setText("13800000002");
        ((EditText) login.findViewById(R.id.editText_login_password)).setText("secret1");
        login.findViewById(R.id.button_login2).performClick();
        // The login answers asynchronously, and the login screen finishing marks that it is done.
        waitFor(login::isFinishing);
        // 用户0002 is 用户 followed by the last four digits of the phone 13800000002.
        assertEquals("用户0002", text(R.id.text_user_name));
        assertEquals("Lv1", text(R.id.ranhou_user_level));
    }

    @Test
    public void loggedInPageShowsTheAccountAndItsRowsOpenTheirScreens() {
        loggedIn("13800000001", "secret1");
        // The red dot code is set before the page opens. It is expected to show as the badge on
        // row 1, the notification row.
        RedDotStatus.setCode(1);
        openUserPage();
        ListView rows = (ListView) main.findViewById(R.id.list_user);
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.badge_user_list).getVisibility());
        assertEquals("用户0001", text(R.id.text_user_name));
        assertEquals("Lv1", text(R.id.ranhou_user_level));
        assertTrue(((SimpleDraweeView) main.findViewById(R.id.image_user_icon)).getController().toString()
                .contains(PORTRAIT));
        // The index is the row tapped; row 4 is null and is skipped.
        Class<?>[] screens = {LevelActivity.class, NotificationActivity.class, MyStoryActivity.class,
                CollectionActivity.class, null, SettingsActivity.class};
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] != null) {
                tapRow(row);
                assertEquals(screens[row].getName(), opened());
            }
        }
        // No dialog came up at all, so none of the logged-in taps asked for a login.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void avatarAndLevelScreensShowTheStoredAccount() {
        loggedIn("13800000001", "secret1");
        openUserPage();
        main.findViewById(R.id.image_user_icon).performClick();
        ImageShower shower = follow(main, ImageShower.class);
        assertTrue(((SimpleDraweeView) shower.findViewById(R.id.image_shower)).getController().toString()
                .contains(PORTRAIT));
        // main is tapped again after the avatar screen was started, and both screens are followed
        // from main.
        main.findViewById(R.id.ranhou_user_level).performClick();
        LevelActivity level = follow(main, LevelActivity.class);
        assertEquals("Lv1", ((TextView) level.findViewById(R.id.text_level)).getText().toString());
    }

    @Test
    public void editedProfileReachesTheServerAndTheUserPage() {
        EasyBean2.DataEntity me = loggedIn("13800000001", "secret1");
        openUserPage();
        main.findViewById(R.id.button_edit_info).performClick();
        EditInfoActivity edit = follow(main, EditInfoActivity.class);
        EditText nickname = (EditText) edit.findViewById(R.id.edit_nickname);
        // The edit screen opens with the stored nickname already filled in.
        assertEquals("用户0001", nickname.getText().toString());
        nickname.setText("阿青");
        ((EditText) edit.findViewById(R.id.edit_description)).setText("写故事的人");
        edit.findViewById(R.id.button_save_info).performClick();
        // Saving waits on the server's answer, and the edit screen finishing marks it.
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("阿青", text(R.id.text_user_name));
        assertEquals("写故事的人", text(R.id.text_user_description));
        // The new nickname should also reach the app's config, and the profile read back through
        // getUserInfo should hold both edited fields.
        assertEquals("阿青", AppConfig.getInstance().getUserNickname());
        EasyBean2.DataEntity stored = new Gson().fromJson(call("getUserInfo", "userId", me.getUserId()),
                EasyBean2.class).getData();
        assertEquals("阿青", stored.getNickname());
        assertEquals("写故事的人", stored.getDescription());
    }
}
