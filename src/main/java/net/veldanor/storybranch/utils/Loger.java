/*
 * Thin static wrappers over Android's error-level Log.e that turn int and boolean values into
 * strings, using the tag Loger when no tag is given.
 */
package net.veldanor.storybranch.utils;

import android.util.Log;

public class Loger {
    public static void e(String msg) {
        Log.e("Loger", msg);
    }

    public static void e(int msg) {
        Log.e("Loger", String.valueOf(msg));
    }

    public static void e(boolean msg) {
        Log.e("Loger", String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, int msg) {
        Log.e(tag, String.valueOf(msg));
    }
    public static void e(String tag, boolean msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Both numbers are logged, the first as the tag and the second as the message.
     */
    public static void e(int a, int b) {
        Log.e(String.valueOf(a), String.valueOf(b));
    }


}
