package com.umeng.update;

/**
 * Stand-in for Umeng's update SDK (not served): told the result of an update check, 0 an update, 1 none.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
