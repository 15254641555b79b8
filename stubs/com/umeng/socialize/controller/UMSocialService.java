package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for Umeng's share SDK (not served): openShare hands the text and the link to Android's
 * own share chooser. No sign-on handler is registered.
 */
public class UMSocialService {
    private String content;
    private String targetUrl;

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content + " " + targetUrl);
        activity.startActivity(Intent.createChooser(send, "分享"));
    }

    public Config getConfig() {
        return new Config();
    }

    public static class Config {
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }
    }
}
