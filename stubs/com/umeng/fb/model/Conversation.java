/*
 * Stand-in for com.umeng.fb.model.Conversation of the Umeng feedback SDK (not served by a
 * registry): the user's replies, held in memory; sync marks them sent instead of uploading them.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onSynced(List<String> sentReplies);
    }

    private final List<String> mReplies = new ArrayList<String>();

    private int mSyncedCount;

    public synchronized void addUserReply(String reply) {
        mReplies.add(reply);
    }

    /**
     * Marks every reply added so far as sent and hands the newly sent ones to listener, which may
     * be null.
     */
    public void sync(SyncListener listener) {
        List<String> sent;
        synchronized (this) {
            sent = new ArrayList<String>(mReplies.subList(mSyncedCount, mReplies.size()));
            mSyncedCount = mReplies.size();
        }
        if (listener != null) {
            listener.onSynced(sent);
        }
    }

    public synchronized List<String> getReplies() {
        return new ArrayList<String>(mReplies);
    }
}
