package net.veldanor.storybranch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.veldanor.storybranch.backend.Backend;
import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.utils.LoginStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app against the backend stand-in on this machine, at the address of R.string.server_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = new Backend(8642);
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper, its clock moving on, until done holds; the network threads answer meanwhile.
     */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(100);
        }
    }

    /**
     * Lets ms of main-looper time pass, with real time for the network threads.
     */
    protected static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One backend call made in-process, as another client would make it.
     */
    protected String call(String action, String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return backend.handle(action, params, "127.0.0.1:8642");
    }

    /**
     * Registers an account through the SMS code, as a phone would; returns the user.
     */
    protected EasyBean2.DataEntity newUser(String phone, String password) {
        call("sendCode", "phone", phone);
        call("register", "phone", phone, "code", backend.smsCode(phone));
        return new Gson().fromJson(call("setPassword", "phone", phone, "password", password), EasyBean2.class).getData();
    }

    /**
     * The state a login leaves behind: the stored account and the login flag.
     */
    protected EasyBean2.DataEntity loggedIn(String phone, String password) {
        EasyBean2.DataEntity user = newUser(phone, password);
        AppConfig.getInstance().saveUser(user, password);
        LoginStatus.setLoginStatus(true);
        return user;
    }

    /**
     * Mobile and Wi-Fi both connected, or both disconnected.
     */
    protected static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(
                    state.name()), type, 0, connected, state));
        }
    }

    /**
     * Starts the screen, turns the phone and counts the views in the screen's fragment container.
     */
    protected static int turned(Class<? extends Activity> type, int container) {
        Activity activity = Robolectric.buildActivity(type).setup().recreate().get();
        idle(100);
        return ((ViewGroup) activity.findViewById(container)).getChildCount();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /**
     * Starts the activity the given one asked for, with its intent.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        return start(expected, intent);
    }
}
