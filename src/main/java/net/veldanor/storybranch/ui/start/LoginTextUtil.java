/*
 * A lazily created singleton with two checks, one for a user name and one for a password. Each
 * check returns true for any argument, null included, so nothing is ever rejected.
 */
package net.veldanor.storybranch.ui.start;

//账号密码判断的工具类---未完成
@Deprecated
public class LoginTextUtil {

    private static final String USER_NAME_EMPTY = "";
    private static final String USER_NAME_ALL_SPACE = "";
    private static final String USER_NAME_LONG = "";
    private static final String USER_NAME_SHORT = "";

    private static final String PASSWORD_EMPTY = "";
    private static final String PASSWORD_SHORT = "";
    private static final String PASSWORD_LONG = "";

    private static LoginTextUtil instance;

    private LoginTextUtil() {

    }

    public static LoginTextUtil getInstance() {
        if (instance == null) {
            instance = new LoginTextUtil();
        }
        return instance;
    }

    /**
     * The argument is never read, and the result is always true.
     */
    public boolean resloveUserName(String userName) {

        return true;
    }

    public boolean reslovePassword(String password) {

        return true;
    }
}
