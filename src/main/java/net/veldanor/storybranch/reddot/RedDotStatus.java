/*
 * Process-wide static state for a red dot. setCode stores a code and shows the dot only for codes
 * 1 to 3, so 0 or 4 hides it. setIsShow can change visibility without changing the code.
 */
package net.veldanor.storybranch.reddot;

public class RedDotStatus {
    private static int code = 0;
    private static boolean isShow = false;

    public static int getCode() {
        return code;
    }

    public static void setCode(int code) {
        RedDotStatus.code = code;
        if (code >= 1 && code <= 3) {
            RedDotStatus.isShow = true;
        } else {
            RedDotStatus.isShow = false;
        }
    }

    public static boolean isShow() {
        return isShow;
    }

    public static void setIsShow(boolean isShow) {
        RedDotStatus.isShow = isShow;
    }
}
