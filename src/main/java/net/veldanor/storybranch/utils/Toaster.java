/*
 * Shows a short toast through AppContext's context, so callers need no Context of their own.
 */
package net.veldanor.storybranch.utils;

import android.widget.Toast;

import net.veldanor.storybranch.AppContext;

public class Toaster {
    public static void ShortMsg(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
