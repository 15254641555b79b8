package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Stand-in for Umeng's feedback SDK (not served): hands out the one conversation.
 */
public class FeedbackAgent {
    private final Conversation conversation = new Conversation();

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return conversation;
    }
}
