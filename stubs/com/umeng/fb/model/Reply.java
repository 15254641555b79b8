package com.umeng.fb.model;

/**
 * Stand-in for Umeng's feedback SDK (not served): one line of a feedback conversation.
 */
public class Reply {
    public final String content;

    public Reply(String content) {
        this.content = content;
    }
}
