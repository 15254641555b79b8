package cn.smssdk;

import net.veldanor.storybranch.network.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SMSSDK (not served): the backend stand-in issues the code for the phone (and
 * prints it, as the phone would show it); the registered handlers hear of it on a background thread.
 */
public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<>();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = RESULT_COMPLETE;
                Object data = null;
                try {
                    HttpUtil.getInstance().request("sendCode", "phone", phone);
                } catch (Exception e) {
                    result = RESULT_ERROR;
                    data = e;
                }
                synchronized (SMSSDK.class) {
                    for (EventHandler handler : handlers) {
                        handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                    }
                }
            }
        }).start();
    }
}
