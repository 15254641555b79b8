package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Stand-in for Umeng's feedback SDK (not served): told when replies were sent or came back.
 */
public interface SyncListener {
    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
