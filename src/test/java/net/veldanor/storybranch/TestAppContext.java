package net.veldanor.storybranch;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.List;

import cn.smssdk.SMSSDK;
import de.greenrobot.event.EventBus;
import net.veldanor.storybranch.network.NetWorkStatus;
import net.veldanor.storybranch.reddot.RedDotStatus;
import net.veldanor.storybranch.utils.DaoUtil;
import net.veldanor.storybranch.utils.LoginStatus;

/**
 * Robolectric's application for every test (Test + the manifest's class). SoLoader must be in test mode
 * before Fresco starts, and the app's singletons and statics outlive a test in Robolectric's shared
 * class loader, so each test starts them afresh, as a new process would. appcompat 23.2.1 wraps each
 * activity's Resources in a TintResources, whose class loader is the JVM's: it would load framework
 * drawables (a ProgressDialog's spinner) outside Robolectric's sandbox, so it gets the sandbox's loader.
 */
public class TestAppContext extends AppContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            clear(DaoUtil.class, "instance");
            clear(NetWorkStatus.class, "instance");
            clear(EventBus.class, "defaultInstance");
            Field handlers = SMSSDK.class.getDeclaredField("handlers");
            handlers.setAccessible(true);
            ((List<?>) handlers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LoginStatus.setLoginStatus(false);
        LoginStatus.setIsLogining(false);
        RedDotStatus.setCode(0);
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                try {
                    Field loader = Resources.class.getDeclaredField("mClassLoader");
                    loader.setAccessible(true);
                    loader.set(activity.getResources(), Resources.class.getClassLoader());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
