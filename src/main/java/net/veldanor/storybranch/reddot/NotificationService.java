package net.veldanor.storybranch.reddot;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.bean.EasyBean;
import net.veldanor.storybranch.event.RedDotEvent;
import net.veldanor.storybranch.network.HttpCallbackListener;
import net.veldanor.storybranch.network.HttpUtil;
import net.veldanor.storybranch.utils.LoginStatus;

/**
 * While the app runs and a user is logged in, asks the server every 30 seconds whether there are new
 * notifications. New ones are added to the red-dot code (1 story, 2 praise) and announced with a
 * RedDotEvent; the notification screen clears the code once they are read.
 */
public class NotificationService extends Service {
    private static final long INTERVAL = 30 * 1000;
    private Handler handler = new Handler();

    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (LoginStatus.getLoginStatus()) {
                HttpUtil.getInstance().getRedDot(AppConfig.getInstance().getUserId(), new HttpCallbackListener<EasyBean>() {
                    @Override
                    public void onFinish(EasyBean response) {
                        if (response.getCode() != 0) {
                            RedDotStatus.setCode(response.getCode() | RedDotStatus.getCode());
                            EventBus.getDefault().post(new RedDotEvent(RedDotStatus.getCode()));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(poll);
        handler.post(poll);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(poll);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
