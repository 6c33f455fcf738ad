/*
 * Hosts a WeiboEditorFragment for composing a new post, a comment, a reply or a repost. The static
 * starters log an analytics event and launch this activity through AppData with a task type and,
 * for the message-based tasks, a Message.BasicMessageInfo. In onCreate those extras become the
 * fragment's arguments, and onNewIntent hands later extras to the same fragment through
 * parseArguments. The back key, the toolbar home button and the swipe-back edge touch are all
 * routed through the fragment first.
 */
package me.imid.fuubo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.type.Comment;
import me.imid.fuubo.type.Message;
import me.imid.fuubo.ui.base.BaseSwipeBackActivity;
import me.imid.fuubo.ui.fragment.WeiboEditorFragment;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;

public class WeiboEditorActivity extends BaseSwipeBackActivity {
    public static final String EXTRA_EXIT_ANIMATION_TYPE = "extra_exit_animation_type";
    public static final String EXTRA_ACTION_LAUNCH_CAMERA = "extra_action_launch_camera";

    private WeiboEditorFragment mEditorFragment;

    /**
     * Comment, reply and repost differ only in the analytics event id and the TaskType they send;
     * each carries the target message as BasicMessageInfo under "extra_message".
     */
    public static void startComment(Message message) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_COMMENT_WEIBO);
        Intent intent = new Intent(AppData.getContext(),
                WeiboEditorActivity.class);
        intent.putExtra("extra_task_type", BaseTask.TaskType.COMMENT);
        intent.putExtra("extra_message", Message.BasicMessageInfo.fromMessage(message));
        AppData.startActivity(intent);
    }

    public static void startReply(Message message) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_REPLY_WEIBO);
        Intent intent = new Intent(AppData.getContext(),
                WeiboEditorActivity.class);
        intent.putExtra("extra_task_type", BaseTask.TaskType.REPLY);
        intent.putExtra("extra_message", Message.BasicMessageInfo.fromMessage(message));
        AppData.startActivity(intent);
    }

    public static void startRepost(Message message) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_REPOST_WEIBO);
        Intent intent = new Intent(AppData.getContext(),
                WeiboEditorActivity.class);
        intent.putExtra("extra_message", Message.BasicMessageInfo.fromMessage(message));
        intent.putExtra("extra_task_type", BaseTask.TaskType.REPOST);
        AppData.startActivity(intent);
    }
    public static void startRepostComment(Comment comment) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_REPOST_WEIBO);
        Intent intent = new Intent(AppData.getContext(),
                WeiboEditorActivity.class);
        intent.putExtra("extra_message", Message.BasicMessageInfo.fromMessage(comment.status));
        intent.putExtra("extra_task_type", BaseTask.TaskType.REPOST);
        intent.putExtra("extra_tail_text", "//@"+comment.user.screen_name+":"+comment.text);
        AppData.startActivity(intent);
    }

    /**
     * A non-null text makes the intent look like a standard ACTION_SEND share with EXTRA_TEXT, so
     * the fragment can read it the same way as shared text. The uid extra is always written, -1
     * when a caller gave none.
     */
    public static void startNewWeibo(final long uid, final String text) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_POST_WEIBO);
        Intent intent = new Intent(AppData.getContext(),
                WeiboEditorActivity.class);
        intent.putExtra("extra_task_type", BaseTask.TaskType.SEND);
        if (text != null) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,text);
        }
        intent.putExtra("extra_uid",  uid);
        AppData.startActivity(intent);
    }

    public static void startNewWeibo() {
        startNewWeibo(-1, (String)null);
    }

    public static void startNewWeibo(final long uid) {
        startNewWeibo(uid,(String)null);
    }

    public static void startNewWeibo(String text) {
        startNewWeibo(-1, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container_noswiper);
        FragmentManager fm = getSupportFragmentManager();
        // Only a recreated activity can already own a fragment under this tag; a fresh launch
        // always builds a new one.
        if (savedInstanceState != null) {
            mEditorFragment = (WeiboEditorFragment) fm.findFragmentByTag(WeiboEditorFragment.class.getName());
        }
        if (mEditorFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            mEditorFragment = new WeiboEditorFragment();
            Intent intent = getIntent();
            if (intent != null) {
                // The whole extras bundle becomes the fragment's arguments, so every key put by
                // the starters reaches it unchanged.
                mEditorFragment.setArguments(intent.getExtras());
            }
            ft.replace(R.id.container, mEditorFragment, WeiboEditorFragment.class.getName());
            ft.commit();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch intent reuses the existing editor and feeds it the new extras instead of
        // building another fragment.
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            mEditorFragment.parseArguments(intent.getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has handled the back press itself, so the activity
        // closes only when it returns false.
        if (!mEditorFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
    @Override
    protected void onEdgeTouch() {
        super.onEdgeTouch();
        // Hiding the keyboard when a swipe-back starts keeps it from staying over the screen as
        // the activity slides away.
        mEditorFragment.hideKeyBoard();
    }
    @Override
    protected boolean immerseNavigationBar() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed so it gets the same fragment-first handling as
                // the back key.
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

}
