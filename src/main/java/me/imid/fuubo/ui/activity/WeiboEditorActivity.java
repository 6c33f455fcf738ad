/*
 * Hosts a WeiboEditorFragment for writing a new post, comment, reply or repost. Each static
 * starter records an analytics event, puts a task type, message info or text into an Intent, and
 * launches it through AppData. onCreate passes those extras to a new fragment as its arguments, or
 * reuses the fragment found by its class-name tag after a restore. Later Intents from onNewIntent
 * go to the fragment's parseArguments. Back presses, the up button, swipe-back edge touches,
 * activity results and the send menu item are all forwarded to the fragment.
 */
package me.imid.fuubo.ui.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.ui.fragment.WeiboEditorFragment;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;

/**
 * 发微博Acitivity
 *
 */

public class WeiboEditorActivity extends BaseFuuboActivity {
    /**
     * These are public keys for callers; nothing in this class reads them.
     */
    public static final String EXTRA_ACTION_LAUNCH_CAMERA = "extra_action_launch_camera";
    public static final String EXTRA_EXIT_ANIMATION_TYPE = "extra_exit_animation_type";

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.tool_bar)
    Toolbar mToolbar;
    /**
     * This is a framework android.app fragment, so it is looked up and committed through
     * getFragmentManager, not the support manager.
     */
    private WeiboEditorFragment mEditorFragment;


    /**
     * onCreate hands these extras unchanged to the fragment as its arguments, so the literal key
     * strings here are exactly what the fragment receives.
     */
    public static void startComment(Message message) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_COMMENT_WEIBO);
        Intent intent = new Intent(AppData.getContext(), WeiboEditorActivity.class);
        intent.putExtra("extra_task_type", BaseTask.TaskType.COMMENT);
        intent.putExtra("extra_message", Message.BasicMessageInfo.fromMessage(message));
        AppData.startActivity(intent);
    }

    public static void startReply(Message message) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_REPLY_WEIBO);
        Intent intent = new Intent(AppData.getContext(), WeiboEditorActivity.class);
        intent.putExtra("extra_task_type", BaseTask.TaskType.REPLY);
        intent.putExtra("extra_message", Message.BasicMessageInfo.fromMessage(message));
        AppData.startActivity(intent);
    }

    public static void startRepost(Message message) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_REPOST_WEIBO);
        Intent intent = new Intent(AppData.getContext(), WeiboEditorActivity.class);
        intent.putExtra("extra_message", Message.BasicMessageInfo.fromMessage(message));
        intent.putExtra("extra_task_type", BaseTask.TaskType.REPOST);
        AppData.startActivity(intent);
    }

    public static void startRepostComment(Comment comment) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_REPOST_WEIBO);
        Intent intent = new Intent(AppData.getContext(), WeiboEditorActivity.class);
        intent.putExtra("extra_message",
                Message.BasicMessageInfo.fromMessage(comment.status));
        intent.putExtra("extra_task_type", BaseTask.TaskType.REPOST);
        intent.putExtra("extra_tail_text",
                "//@" + comment.user.screen_name + ":" + comment.text);
        AppData.startActivity(intent);
    }

    /**
     * ACTION_SEND and EXTRA_TEXT are set only when extraText is non-null. The shorter overloads
     * pass -1 as the uid when none is given.
     */
    public static void startNewWeibo(long uid, String extraText) {
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_POST_WEIBO);
        Intent intent = new Intent(AppData.getContext(), WeiboEditorActivity.class);
        intent.putExtra("extra_task_type", BaseTask.TaskType.SEND);
        if (extraText != null) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, extraText);
        }
        intent.putExtra("extra_uid", uid);
        AppData.startActivity(intent);
    }

    public static void startNewWeibo() {
        startNewWeibo(-1, null);
    }

    public static void startNewWeibo(long uid) {
        startNewWeibo(uid, null);
    }

    public static void startNewWeibo(String extraText) {
        startNewWeibo(-1, extraText);
    }

    /**
     * Sending is done by the fragment; this method only forwards the call.
     */
    public void sendWeibo(MenuItem mi) {
        mEditorFragment.sendButtonClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weiboeditor);
        ButterKnife.bind(this);
        setupActionBar();

        // After a restore, the framework has already re-added the tagged fragment. Reusing it
        // avoids adding a second editor, and returning early skips reapplying the Intent extras.
        if (savedInstanceState != null) {
            mEditorFragment = (WeiboEditorFragment) getFragmentManager()
                    .findFragmentByTag(WeiboEditorFragment.class.getName());
            if (mEditorFragment != null) {
                return;
            }
        }

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        mEditorFragment = new WeiboEditorFragment();
        Intent intent = getIntent();
        if (null != intent) {
            mEditorFragment.setArguments(intent.getExtras());
        }
        fragmentTransaction.replace(R.id.container, mEditorFragment, WeiboEditorFragment.class.getName());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_weiboeditor, menu);
        return true;
    }

    @Override
    protected boolean shouldUseTransparentSystemBar() {
        return true;
    }

    @Override
    protected boolean useStatusBarPlaceHolder() {
        return false;
    }

    private void setupActionBar() {
        mToolbar.setBackgroundColor(getResources().getColor(R.color.theme_color));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On KitKat and later, with a transparent system bar, the hack_status_bar view is sized to
        // the status bar height and given the theme color, so it fills the area behind the status
        // bar. shouldUseTransparentSystemBar is hard-wired to return true here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && shouldUseTransparentSystemBar()) {
            findViewById(R.id.hack_status_bar).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    CommonUtils.getStatusBarHeight(this))
            );
            findViewById(R.id.hack_status_bar).setBackgroundColor(getResources().getColor(R.color.theme_color));
        }
    }

    @Override
    public void setTitle(int resId) {
        // Titles go into the custom mTitle TextView inside the toolbar, resolved through
        // AppData.getString.
        mTitle.setText(AppData.getString(resId));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent arrives after onCreate has set mEditorFragment, so the new extras are
        // applied to the existing editor.
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        if (null != intent) {
            mEditorFragment.parseArguments(intent.getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the back press, and the activity stays open.
        if (mEditorFragment.onBackPressed()) {
            //已由Fragment处理
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean immerseNavigationBar() {
        return false;
    }

    /**
     * Before the screen can be swiped away, the keyboard is hidden, and a draft is saved only if
     * the content changed.
     */
    @Override
    protected void onSwipeBackLayoutEdgeTouch() {
        super.onSwipeBackLayoutEdgeTouch();
        mEditorFragment.hideKeyBoard();
        if (mEditorFragment.isWeiboContentChange()) {
            mEditorFragment.saveDraft();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retValue = false;

        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                // The up button takes the same path as the back key, so the fragment can intercept
                // it.
                onBackPressed();
                retValue = true;
            }
            break;
            default:
                retValue = super.onOptionsItemSelected(menuItem);
        }

        return retValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment; super is not called.
        mEditorFragment.onActivityResult(requestCode, resultCode, data);
    }
}
