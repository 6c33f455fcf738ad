/*
 * Stand-in for com.umeng.fb.FeedbackAgent of the Umeng feedback SDK (not served by a registry).
 * Keeps the conversation and the user's contact info in memory for the process instead of
 * sending them to Umeng.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

    private static final Conversation sDefaultConversation = new Conversation();

    private static UserInfo sUserInfo;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return sDefaultConversation;
    }

    /**
     * Null until setUserInfo is called.
     */
    public UserInfo getUserInfo() {
        return sUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        sUserInfo = userInfo;
    }
}
