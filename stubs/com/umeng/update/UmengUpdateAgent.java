package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update SDK (not served): there is no update server here, so every check
 * tells the listener that there is no update (status 1).
 */
public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        forceUpdate(context);
    }

    public static void forceUpdate(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(1, null);
        }
    }

    /**
     * Never reached: the stand-in offers no update to show.
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
