package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import net.veldanor.storybranch.network.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng's feedback SDK (not served): keeps the user's replies and delivers them to the
 * backend stand-in's "feedback" call.
 */
public class Conversation {
    private final List<Reply> pending = new ArrayList<>();

    public void addUserReply(String content) {
        pending.add(new Reply(content));
    }

    /**
     * Sends the pending replies on a background thread; the listener hears of the sent ones on the
     * main thread.
     */
    public void sync(final SyncListener listener) {
        final List<Reply> sending = new ArrayList<>(pending);
        pending.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder text = new StringBuilder();
                for (Reply reply : sending) {
                    text.append(reply.content).append('\n');
                }
                try {
                    HttpUtil.getInstance().request("feedback", "content", text.toString());
                } catch (Exception e) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSendUserReply(sending);
                    }
                });
            }
        }).start();
    }
}
