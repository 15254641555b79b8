package net.veldanor.storybranch;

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
 * class loader, so each test starts them afresh, as a new process would.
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
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
