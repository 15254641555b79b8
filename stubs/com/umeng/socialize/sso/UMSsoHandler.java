package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for Umeng's share SDK (not served): a single sign-on handler. None is ever registered.
 */
public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
