package net.veldanor.storybranch.ui.start;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Tells a logged-out user that the action needs a login and offers the login screen.
 */
public class LoginDialog {

    public static void actionStart(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("登录之后才能继续哦")
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity2.actionStart(context);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
