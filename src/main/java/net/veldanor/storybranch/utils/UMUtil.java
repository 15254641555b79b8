package net.veldanor.storybranch.utils;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

/**
 * Fills the share service with the text and the link that openShare hands on.
 */
public class UMUtil {

    /**
     * @param type 1 shares the app, 2 a story; both go to the same share chooser
     */
    public static void initShareContent(Activity activity, UMSocialService mController, String content,
                                        String url, int type) {
        mController.setShareContent(content);
        mController.setTargetUrl(url);
    }
}
