/*
 * Checks app start from the launcher intent through StartActivity to the home list, which shows
 * the later-launched story first. It also checks the automatic login of a stored account, either
 * at start or, after an offline start, when the user page is tapped once the network is back.
 */
package net.veldanor.storybranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.bean.SubjectBean;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.ui.start.StartActivity;
import net.veldanor.storybranch.utils.LoginStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherLeadsToHomeWithNewStoriesAndLogsTheStoredAccountIn() {
        EasyBean2.DataEntity user = newUser("13800000001", "secret1");
        call("launchNewStory", "subject", "雨夜", "content", "那天的雨很大", "userId", user.getUserId());
        call("launchNewStory", "subject", "旧书店", "content", "门铃响了", "userId", user.getUserId());
        AppConfig.getInstance().saveUser(user, "secret1");
        // A Wi-Fi-only tablet: no mobile radio.
        network(true);
        // Passing null for TYPE_MOBILE removes the mobile entry from the shadow connectivity
        // manager while Wi-Fi stays connected.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.veldanor.storybranch");
        // The manifest's launcher entry must be StartActivity.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity start = start(StartActivity.class, launch);
        // 1600 ms covers StartActivity's 1500 ms delay, after which it has finished and started
        // MainActivity.
        idle(1600);
        assertTrue(start.isFinishing());
        MainActivity main = follow(start, MainActivity.class);

        ListView list = (ListView) main.findViewById(R.id.listview_default);
        // The adapter count includes the footer row, so it is subtracted; two stories were
        // launched.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // The story launched last, 旧书店, must come first.
        assertEquals("旧书店", ((SubjectBean.DataEntity) list.getAdapter().getItem(0)).getSubject());
        assertEquals("雨夜", ((SubjectBean.DataEntity) list.getAdapter().getItem(1)).getSubject());
        waitFor(LoginStatus::getLoginStatus);
        assertEquals(1, turned(MainActivity.class, R.id.fragment_main));
    }

    @Test
    public void anOfflineStartLogsTheStoredAccountInOnTheUserPageOnceTheNetworkIsBack() {
        AppConfig.getInstance().saveUser(newUser("13800000002", "secret1"), "secret1");
        // The app starts offline, so no login can happen at start; the network is back before the
        // user page is tapped.
        network(false);
        MainActivity main = start(MainActivity.class);
        network(true);
        main.findViewById(R.id.user_layout).performClick();
        waitFor(LoginStatus::getLoginStatus);
        idle(100);
        // The name view shows the account's default name, 用户0002, once the delayed login
        // completes.
        assertEquals("用户0002", ((TextView) main.findViewById(R.id.text_user_name)).getText().toString());
    }
}
