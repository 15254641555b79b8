package net.veldanor.storybranch.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.veldanor.storybranch.AppContext;

/**
 * This is a class to judge wether the network is availeable.
 */
public class NetWorkStatus {

    private static NetWorkStatus instance;
    public static final int NETWORK_BLOCK = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final String NETWORK_FAILD = "网络连接失败";
    public static final String NETWORK_BAD = "当前网络在打瞌睡哦，快叫醒Ta！";
    private static ConnectivityManager manager;
    private static boolean NETWORK_AVAILEABLE = false;

    public NetWorkStatus() {
    }

    /**
     * Lazy singleton without synchronization. The ConnectivityManager is fetched only when the
     * instance is first created.
     */
    public static NetWorkStatus getInstance() {
        if (instance == null) {
            instance = new NetWorkStatus();
            manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return instance;
    }

    private void initNetWorkStatus() {
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Counts as available only when mobile or Wi-Fi is CONNECTED. CONNECTING, every other
        // state and a device without that radio count as unavailable.
        if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED
                || wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            NETWORK_AVAILEABLE = true;
        } else {
            NETWORK_AVAILEABLE = false;
        }
    }

    /**
     * Queries the system again on each call before returning the static flag.
     */
    public boolean getNetWorkAvaileable() {
        initNetWorkStatus();

        return NETWORK_AVAILEABLE;
    }


}
