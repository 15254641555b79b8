/*
 * Holds process-wide login state in static flags, plus the numeric result codes of login and
 * registration. judgeLogin guards an action by opening the login dialog when the flag is false.
 * judgeUserId supplies the stored user id, or "-1" when not logged in.
 */
package net.veldanor.storybranch.utils;

import android.content.Context;

import net.veldanor.storybranch.AppConfig;
import net.veldanor.storybranch.ui.start.LoginDialog;

public class LoginStatus {
    //登录返回值
    public static final int LOGIN_FAILED = 0;
    public static final int LOGIN_SUCCEED = 1;
    public static final int LOGIN_NO_USER = 2;
    public static final int LOGIN_WRONG_PASSWORD = 3;
    //注册返回值
    public static final int REGISTER_FAILED = 0;
    public static final int REGISTER_SUCCEED = 1;
    public static final int REGISTER_USER_EXIST = 6;
    public static final int SIGN_UP_SUCCEED = 1;
    public static final int SIGN_UP_FAILED = 0;

    /**
     * Plain statics, so the state lasts only as long as the process and starts as logged out after
     * a restart.
     */
    private static boolean LOGIN_STATUS = false;
    private static boolean isLogining = false;

    public static void setLoginStatus(boolean status) {
        LOGIN_STATUS = status;
    }

    public static boolean getLoginStatus() {
        return LOGIN_STATUS;
    }

    public static void setIsLogining(boolean status) {
        isLogining = status;
    }

    public static boolean getIsLogining() {
        return isLogining;
    }

    /**
     * Returns false right after launching LoginDialog, so the caller should stop the guarded
     * action rather than wait for the dialog's outcome.
     */
    public static boolean judgeLogin(Context context) {
        if (getLoginStatus()) {
            return true;
        } else {
            LoginDialog.actionStart(context);
            return false;
        }
    }

    public static String judgeUserId() {
        if (getLoginStatus()) {
            return AppConfig.getInstance().getUserId();
        } else {
            return "-1";
        }
    }

}
