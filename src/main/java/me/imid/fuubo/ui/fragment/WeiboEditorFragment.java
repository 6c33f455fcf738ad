/*
 * Edits one weibo task of type send, repost, comment or reply, then sends it, schedules it, queues
 * it for a connection, or stores it as a draft. onCreateView binds the views and calls
 * parseArguments, which loads a stored task or builds a new one and hands it to setTask to fill
 * the editor and settle its state. The shared mTask and mTaskCalendar drive the time button, kept
 * current by a network observer and a per-minute broadcast that are registered in onResume and
 * removed in onPause. Picture paths from the gallery, the camera, shared streams or MediaStore
 * queries all pass through updatePicAndPicPath, which decodes off the UI thread in AsyncTasks that
 * hold the fragment weakly.
 */
package me.imid.fuubo.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.imid.common.utils.AnimationBox;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.KeyBoardUtils;
import me.imid.common.utils.NetworkUtils;
import me.imid.common.utils.image.ImageUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.app.FuuboResources;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.data.NetWorkState;
import me.imid.fuubo.emoji.SmileyManager;
import me.imid.fuubo.mdcompat.FuuboMaterialDialogBuilder;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.task.CommentTask;
import me.imid.fuubo.task.ReplyTask;
import me.imid.fuubo.task.RepostTask;
import me.imid.fuubo.task.SendTask;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.Friend;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.ui.activity.AtFriendsActivity;
import me.imid.fuubo.ui.activity.WeiboEditorActivity;
import me.imid.fuubo.ui.base.BaseFragment;
import me.imid.fuubo.ui.dialog.ViewOriginDialog;
import me.imid.fuubo.utils.PicSelector;
import me.imid.fuubo.utils.SavePathManager;
import me.imid.fuubo.utils.TextSizeUtils;
import me.imid.fuubo.utils.TimeUtils;
import me.imid.fuubo.utils.WeiboUtils;
import me.imid.fuubo.widget.MentionEditText;
import me.imid.fuubo.widget.SmileyPicker;

import moe.melrivio.support.utils.memory.leak.anti.UIMemoryRecycler;
import moe.melrivio.timepickercompat.time.RadialPickerLayout;
import moe.melrivio.timepickercompat.time.TimePickerDialog;

public class WeiboEditorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, Observer {
    /**
     * Upper bounds for the decoded preview bitmap, read once when the class is initialized and
     * passed to the sampled decode in LoadSelectedImageAsyncTask.
     */
    private static final int SELECTED_IMAGE_MAX_WIDTH = AppData.getDimensionPixelSize(R.dimen.wb_editor_pic_width);
    private static final int SELECTED_IMAGE_MAX_HEIGHT = AppData.getDimensionPixelSize(R.dimen.wb_editor_pic_height);

    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and stay package-private so
     * the binder can assign them.
     */
    @Bind(R.id.layout_origin_status)
    View mLayoutOriginStatus;
    @Bind(R.id.text_origin_status)
    TextView mViewOriginBtn;
    @Bind(R.id.image_pic_preview)
    ImageView mPicPreView;
    @Bind(R.id.layout_image_pic_preview)
    View mLayoutPicPre;
    @Bind(R.id.edit_weibo)
    EditText mWeiboEditText;
    @Bind(R.id.btn_time)
    TextView mBtnTaskTime;
    @Bind(R.id.smiley_picker)
    SmileyPicker mSmileyPicker;
    @Bind(R.id.layout_smileypicker)
    View mBottomBar;
    @Bind(R.id.text_limit)
    TextView mTextLimit;
    @Bind(R.id.switcher)
    ImageView mSwitcher;
    @Bind(R.id.switcher_text)
    TextView mSwitcherText;
    @Bind(R.id.divider_origin_status)
    View mDivider;
    @Bind(R.id.image_pic_editor)
    LinearLayout mPicEditor;
    @Bind(R.id.layout_image_pic_editor)
    FrameLayout mLayoutPicEditor;
    @Bind(R.id.image_pic_hint)
    TextView mHintView;
    @Bind(R.id.image_pic_change)
    ImageView mChangeView;
    @Bind(R.id.image_pic_rotate)
    ImageView mRotateView;
    @Bind(R.id.image_pic_del)
    ImageView mDelView;
    /**
     * Same view as mContentView; setTask uses it to find btn_pic, which has no bound field.
     */
    private View mHolder;

    /**
     * The single task this editor works on; parseArguments sets it and every handler reads or
     * changes it, so it is null only when the arguments made the activity finish.
     */
    private BaseTask mTask;
    /**
     * Used by generateTask for new tasks, then overwritten in setTask with the task's own type.
     */
    private BaseTask.TaskType mTaskType;
    /**
     * Owner of the task; -1 from the extras means fall back to the currently selected user.
     */
    private long mUid;
    private TaskDataHelper mTaskDataHelper;
    private WeiboEditorActivity mActivity;

    private NetWorkState mNetWorkState;

    private String mTailText;
    private View mContentView;

    /**
     * Application context, used by the cursor loaders rather than the activity.
     */
    private Context mContext;
    /**
     * True from a rotation's onPreExecute until its onPostUIUpdate, so rotatePic starts no second
     * rotation meanwhile.
     */
    private boolean mIsSelectedImageRotating = false;
    /**
     * Decoded preview of the attached picture; when a task replaces it, BaseSelectedImageAsyncTask
     * recycles the old bitmap.
     */
    private Bitmap mSelectedPicBitmap;
    private Message.BasicMessageInfo mMessageInfo;
    /**
     * Rotation applied to the preview in degrees, kept at 0, 90, 180 or 270 and reset to 0 when a
     * new image loads.
     */
    private int mRotate;
    /**
     * Path of the attached picture; set only after its decode finishes and cleared by
     * clearPreViewImage, so null means nothing to send.
     */
    private String mPicPath;
    private PicSelector mPicSelector;

    /**
     * Time for a scheduled (TO_SEND) task; starts at the current time, so an unscheduled task's
     * picker opens at now.
     */
    private Calendar mTaskCalendar;
    private RefreshTimeOnBtnReceiver mRefreshTimeOnBtnReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be a WeiboEditorActivity; setTask uses it to set
        // the title.
        mActivity = (WeiboEditorActivity) getActivity();
        mContext = AppData.getContext();
        mContentView = inflater.inflate(R.layout.fragment_weiboeditor, null);

        mNetWorkState = NetWorkState.getInstance();
        // Called before parseArguments, whose setTask consults NetWorkState.hasNetWork() to choose
        // between SEND_NOW and SEND_WHEN_CONNECTED.
        mNetWorkState.checkNetWork();
        mTaskDataHelper = new TaskDataHelper();
        mTaskCalendar = Calendar.getInstance();
        mHolder = mContentView;
        // Must run before initViews and parseArguments, which use the bound fields straight away.
        ButterKnife.bind(this, mContentView);
        initViews(mContentView);

        TextSizeUtils.changeTextSize(mWeiboEditText);
        // request codes: 1 = camera, 2 = gallery
        mPicSelector = new PicSelector(getActivity(), SavePathManager.getCameraPath(), 1, 2);
        // If this finishes the activity, the view is still returned; finishing takes effect later.
        parseArguments(getArguments());
        setHasOptionsMenu(true);
        return mContentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only in landscape does the keyboard's done action hide the keyboard and count as
        // consumed; any other action falls through to default handling.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWeiboEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consumed = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideKeyBoard();
                        consumed = true;
                    }
                    return consumed;
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Either reloads a stored task by id or builds a new one from type and user extras, then
     * applies optional shared text, tail text, shared image and camera launch before setTask fills
     * the editor. A null bundle, or an id whose row is gone, finishes the activity without calling
     * setTask.
     */
    public void parseArguments(Bundle extras) {
        if (extras == null) {
            getActivity().finish();
        } else {

            int taskId = extras.getInt("extra_task_id", -1);
            if (taskId != -1) {
                BaseTask baseTask = mTaskDataHelper.query(taskId);
                // A missing row returns before setTask, so no view is filled and mTask stays null.
                if (baseTask == null) {
                    getActivity().finish();
                    return;
                }
                mTask = baseTask;
                mUid = mTask.getUserId();
            } else {
                // No type extra means a plain send.
                mTaskType = (BaseTask.TaskType) extras.getSerializable("extra_task_type");
                if (mTaskType == null) {
                    mTaskType = BaseTask.TaskType.SEND;
                }
                mUid = extras.getLong("extra_uid", -1);
                if (mUid == -1) {
                    mUid = CurrentUser.getSelectedUserId();
                }
                mTask = generateTask();
                // Repost, comment and reply tasks carry the source message from extra_message,
                // which initViewOriginView later reads for the origin label.
                if (!(mTask instanceof SendTask)) {
                    mTask.setMessage((Message.BasicMessageInfo) extras.getSerializable("extra_message"));
                }
            }
            // Shared text replaces the task's text, stored tasks included.
            String sharedText = extras.getString(Intent.EXTRA_TEXT);
            if (sharedText != null) {
                mTask.setText(sharedText);
            }
            mTailText = extras.getString("extra_tail_text");
            Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
            if (uri != null) {
                // isHasPic is set before the path is even resolved, and isLoadFromLast is cleared
                // so a shared image older than seven minutes is decoded instead of opening the
                // select dialog.
                isHasPic = true;
                isLoadFromLast = false;
                getPathFromUri(uri);
            }
            if (extras.getBoolean("extra_action_launch_camera", false)) {
                mPicSelector.takeCameraPhoto();
            }
            setTask(mTask);
        }
    }

    public void hideKeyBoard() {
        KeyBoardUtils.hideSoftInput(mWeiboEditText);
    }

    /**
     * Called with mTask, so baseTask and mTask are the same object. It puts the text in the
     * editor, settles the state, then adjusts views and title by task type. A DRAFT with trigger
     * time above 0 becomes TO_SEND and reloads its time into mTaskCalendar; any state other than
     * TO_SEND, FAILED included, is replaced by SEND_NOW or SEND_WHEN_CONNECTED according to the
     * network. Example: a draft saved with trigger 0 becomes SEND_NOW, then SEND_WHEN_CONNECTED if
     * offline.
     */
    private void setTask(BaseTask baseTask) {

        String str = baseTask.getText();
        if (!TextUtils.isEmpty(str)) {
            SmileyManager.setText(mWeiboEditText, str);
            mWeiboEditText.setSelection(str.length());
        }
        mTaskType = baseTask.getType();

        if (baseTask.getState() == BaseTask.TaskState.DRAFT) {
            if (baseTask.getTriggerTime() > 0) {
                baseTask.setState(BaseTask.TaskState.TO_SEND);
            } else {
                baseTask.setState(BaseTask.TaskState.SEND_NOW);
            }
        }
        if (baseTask.getState() == BaseTask.TaskState.TO_SEND) {
            mTaskCalendar.setTimeInMillis(baseTask.getTriggerTime());
        } else {
            if (NetWorkState.hasNetWork()) {
                setTaskState(BaseTask.TaskState.SEND_NOW);
            } else {
                setTaskState(BaseTask.TaskState.SEND_WHEN_CONNECTED);
            }
        }
        // Applies the settled state once more so the button matches it; for TO_SEND this is the
        // call that first shows the scheduled time.
        setTaskState(baseTask.getState());
        // Send tasks have no source message, so the origin label, divider and switcher are hidden;
        // a missing user row finishes the activity.
        if (baseTask instanceof SendTask) {
            mLayoutOriginStatus.setVisibility(View.GONE);
            mSwitcher.setVisibility(View.GONE);
            mSwitcherText.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mActivity.setTitle(R.string.title_send);
            FuuboUserDataHelper fuuboUserDataHelper = new FuuboUserDataHelper();
            FuuboUser fuuboUser = fuuboUserDataHelper.query(mUid);
            if (fuuboUser == null) {
                getActivity().finish();
            } else {
                //初始化图片信息
                SendTask sendTask = (SendTask) baseTask;
                // A draft's stored picture is loaded without the seven-minute staleness check,
                // because isLoadFromLast is cleared first.
                if (sendTask.getPicPath() != null) {
                    //设置图片
                    isLoadFromLast = false;
                    updatePicAndPicPath(sendTask.getPicPath());
                }

                // The picture button is made visible only on this send-task path.
                mHolder.findViewById(R.id.btn_pic).setVisibility(View.VISIBLE);
            }
        } else {
            RepostTask repostTask;
            if (baseTask instanceof RepostTask) {
                mActivity.setTitle(R.string.title_repost);
                repostTask = (RepostTask) baseTask;
                if (TextUtils.isEmpty(baseTask.getText())) {
                    Message.BasicMessageInfo retweetStatus = repostTask.getMessage();
                    // With no text yet, a repost of a retweet seeds the "//@name:text" chain:
                    // screen_name "a" and text "hi" give "//@a:hi".
                    if (retweetStatus != null && retweetStatus.isRetweet() && retweetStatus.text != null) {
                        String newStr = String.format("//@%s:%s", retweetStatus.screen_name, retweetStatus.text);
                        mTask.setText(newStr);
                        SmileyManager.setText(mWeiboEditText, newStr);
                    }
                    // A tail text, when given, becomes the task text in place of any chain set
                    // above, and the cursor moves to the start.
                    if (!TextUtils.isEmpty(mTailText)) {
                        SmileyManager.setText(mWeiboEditText, mTailText);
                        mWeiboEditText.setSelection(0);
                        mTask.setText(mTailText);
                    }
                }
                // The switcher label differs per type; switcher() maps the same toggle to
                // setCommentOri for reposts and setDoRepost for comments and replies.
                mSwitcherText.setText(R.string.check_text_comment_sametime);
                initViewOriginView();
            } else if (baseTask instanceof CommentTask) {
                mActivity.setTitle(R.string.title_comment);
                mSwitcherText.setText(R.string.check_text_forward_sametime);
                initViewOriginView();
            } else if (baseTask instanceof ReplyTask) {
                mActivity.setTitle(R.string.title_reply);
                mSwitcherText.setText(R.string.check_text_reply_forward_sametime);
                initViewOriginView();
            }
        }
    }

    /**
     * 产生BaseTask
     */
    private BaseTask generateTask() {
        // Only SEND, REPOST, COMMENT and REPLY produce a task; any other TaskType leaves the
        // result null.
        BaseTask baseTask = null;
        switch (mTaskType) {
            case SEND:
                baseTask = new SendTask(mUid);
                break;
            case REPOST:
                baseTask = new RepostTask(mUid);
                break;
            case COMMENT:
                baseTask = new CommentTask(mUid);
                break;
            case REPLY:
                baseTask = new ReplyTask(mUid);
                break;
        }
        return baseTask;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redisplays the existing bitmap when mPicPath is unchanged and its bitmap is still live;
        // with mPicPath null the preview is only hidden.
        updatePicAndPicPath(mPicPath);
        mNetWorkState.addObserver(this);

        // ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered
        // at run time; a fresh receiver is made on each resume and removed in onPause.
        mRefreshTimeOnBtnReceiver = new RefreshTimeOnBtnReceiver();
        IntentFilter refreshTimeOnBtnIntentFilter = new IntentFilter();
        refreshTimeOnBtnIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        getActivity().registerReceiver(mRefreshTimeOnBtnReceiver, refreshTimeOnBtnIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is null-checked because it is cleared when the views are unbound.
        if (mSmileyPicker != null) {
            mSmileyPicker.hideKeyboard();
        }
        mNetWorkState.deleteObserver(this);
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mRefreshTimeOnBtnReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true only when it actually hid a visible picker, so callers can tell whether the tap
     * was used up.
     */
    public boolean hideSmileyPicker() {
        if (mSmileyPicker != null && mSmileyPicker.isShown()) {
            mSmileyPicker.hide();
            return true;
        }

        return false;
    }

    /**
     * Sets the state and updates the time button: SEND_WHEN_CONNECTED shows a fixed label, any
     * other state goes to refreshTimeOnBtn, which changes the text only for SEND_NOW and TO_SEND,
     * so DRAFT and FAILED leave the previous text in place.
     */
    private void setTaskState(BaseTask.TaskState taskState) {
        mTask.setState(taskState);
        if (mTask.getState() == BaseTask.TaskState.SEND_WHEN_CONNECTED) {
            mBtnTaskTime.setText(R.string.btn_send_when_connected);
        } else {
            refreshTimeOnBtn(false);
        }
    }

    /**
     * SEND_NOW shows the current clock at half opacity, TO_SEND shows mTaskCalendar at full
     * opacity, both in 24-hour or 12-hour form per the device setting. With animationNeeded the
     * button pulses from 1.2 to 1.0 scale on both axes over 300 ms; the minute-tick receiver asks
     * for this.
     */
    public void refreshTimeOnBtn(boolean animationNeeded) {

        if (mTask.getState() == BaseTask.TaskState.SEND_NOW) {
            if (DateFormat.is24HourFormat(getActivity())) {
                mBtnTaskTime.setText(CommonUtils.getCurrentTime24HourMode());
            } else {
                mBtnTaskTime.setText(CommonUtils.getCurrentTime());
            }
            mBtnTaskTime.setAlpha(0.5f);
        } else if (mTask.getState() == BaseTask.TaskState.TO_SEND) {
            if (DateFormat.is24HourFormat(getActivity())) {
                mBtnTaskTime.setText(CommonUtils.getTimeString24HourMode(mTaskCalendar));
            } else {
                mBtnTaskTime.setText(CommonUtils.getTimeString(mTaskCalendar));
            }
            mBtnTaskTime.setAlpha(1.0f);
        }

        if (animationNeeded) {
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(mBtnTaskTime, "scaleX", 1.2f, 1.0f);
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(mBtnTaskTime, "scaleY", 1.2f, 1.0f);
            anim2.setDuration(300);
            anim3.setDuration(300);

            anim2.start();
            anim3.start();
        }
    }

    /**
     * UI相关
     */

    private void initViews(View holder) {
        holder.setBackgroundColor(AppData.getColor(R.color.window_background_color));
        holder.findViewById(R.id.layout_bottom_bar).setBackgroundColor(AppData.getColor(R.color.weiboeditor_bottom_bar));
        // Shown until the first text change, after which updateTextLimit writes the remaining
        // count in the form "N X".
        mTextLimit.setText("140X");
        mViewOriginBtn.setTextColor(AppData.getColor(R.color.theme_color));
        // On every edit the watcher refreshes the counter and, while a picture is attached, slides
        // the picture panel back.
        mWeiboEditText.addTextChangedListener(new WeiboTextWatcher());
        mWeiboEditText.setHintTextColor(AppData.getColor(R.color.text_color_hint));
        mWeiboEditText.setTextColor(AppData.getColor(R.color.default_text_color));

        final View btnDel = holder.findViewById(R.id.btn_del);
        mSmileyPicker.setEditText(mWeiboEditText);
        mSmileyPicker.setDeleter(btnDel);
        // the delete button is only shown together with the smiley panel
        mSmileyPicker.setOnStateChangeListener(new SmileyPicker.OnStateChangeListener() {
            @Override
            public void onSmileyPanelShow() {
                btnDel.setVisibility(View.VISIBLE);
                btnDel.startAnimation(AnimationBox.getFadeInAnimation(null));
            }

            @Override
            public void onSmileyPanelHide() {
                // The fade-out runs only when the button is on screen, so hiding an already hidden
                // picker does not animate.
                if (btnDel.isShown()) {
                    btnDel.setVisibility(View.INVISIBLE);
                    btnDel.startAnimation(AnimationBox.getFadeOutAnimation(null));
                }
            }
        });
        // Placeholder in 12-hour form; setTask's state handling replaces it with the device's
        // format or the when-connected label.
        mBtnTaskTime.setText(CommonUtils.getCurrentTime());

        // Before the keyboard appears the smiley picker switches to keyboard mode, so the panel
        // gives way to it.
        if (mWeiboEditText instanceof MentionEditText) {
            ((MentionEditText) mWeiboEditText)
                    .setOnKeyboardPreShowListener(new MentionEditText.OnKeyboardPreShowListener() {
                        @Override
                        public void onKeyboardPreShow(EditText editText) {
                            if (mSmileyPicker != null) {
                                mSmileyPicker.switchToKeyboard();
                            }
                        }
                    });
        }
    }

    @OnClick(R.id.switcher)
    void switcher() {
        // The selected state of the switcher is mirrored onto the task flag for its type; send
        // tasks hide the switcher, so they have no branch.
        if (mSwitcher.isSelected()) {
            mSwitcher.setSelected(false);
            if (mTask instanceof CommentTask) {
                ((CommentTask) mTask).setDoRepost(false);
            } else if (mTask instanceof RepostTask) {
                ((RepostTask) mTask).setCommentOri(false);
            } else if (mTask instanceof ReplyTask) {
                ((ReplyTask) mTask).setDoRepost(false);
            }
        } else {
            mSwitcher.setSelected(true);
            if (mTask instanceof CommentTask) {
                ((CommentTask) mTask).setDoRepost(true);
            } else if (mTask instanceof RepostTask) {
                ((RepostTask) mTask).setCommentOri(true);
            } else if (mTask instanceof ReplyTask) {
                ((ReplyTask) mTask).setDoRepost(true);
            }
        }
    }

    @OnClick(R.id.text_origin_status)
    void showOriginStatus() {
        // Shows mMessageInfo, which initViewOriginView sets for every non-send task.
        ViewOriginDialog viewOriginDialog = new ViewOriginDialog(getActivity(), R.style.Theme_Dialog, mMessageInfo);
        viewOriginDialog.show();

    }

    @OnClick(R.id.btn_pic)
    void btn_pic() {
        // With no picture, loader 1 fetches the newest MediaStore image and onLoadFinished passes
        // its path on; since isLoadFromLast starts true, a newest image from 3 minutes ago loads
        // directly but one from 10 minutes ago opens the select dialog. With a picture, the tap
        // toggles the editor panel.
        if (!isHasPic) {
            getLoaderManager().restartLoader(1, null, this);
        } else {
            previewPic();
        }
    }

    @OnClick(R.id.image_pic_preview)
    void previewPic() {
        // isExpandLayoutPic changes only when an animation ends, so a tap mid-animation acts on
        // the previous state.
        if (isExpandLayoutPic) {
            contractLayoutPic();
        } else {
            expandLayoutPic();
        }
    }

    @OnClick(R.id.image_pic_change)
    void changePic() {
        // Once the user chooses a picture explicitly, the seven-minute staleness check no longer
        // applies.
        isLoadFromLast = false;
        mPicSelector.showSelectDialog();
    }

    @OnClick(R.id.image_pic_del)
    void delPic() {
        clearPreViewImage();
    }

    @OnClick(R.id.image_pic_rotate)
    void rotatePic() {
        // The flag blocks overlapping rotations; the task rotates the current bitmap by 90 degrees
        // and advances mRotate when it finishes.
        if (!mIsSelectedImageRotating) {
            // rotate the select image...
            CommonUtils.executeAsyncTask(new RotateSelectedImageAsyncTask(this), new Void[0]);
        }
    }

    @OnClick(R.id.btn_time)
    void btn_time() {
        // A scheduled task opens a menu to change or clear the time; otherwise the picker opens
        // directly and the smiley panel is hidden.
        if (isTaskToSend()) {
            showPopupMenu(mBtnTaskTime, R.menu.fragment_weiboeditor_time);
        } else {
            showTimePickerDialog();
            hideSmileyPicker();
        }
    }

    @OnClick(R.id.btn_topic)
    void btn_topic() {
        EditText editText = mWeiboEditText;
        CommonUtils.insertTextToEditText(editText, "##");
        // Steps the cursor back one character from where the insertion leaves it; when that is
        // just past "##", typing goes between the two marks.
        editText.setSelection(editText.getSelectionStart() - 1);
    }

    @OnClick(R.id.btn_at)
    void btn_at() {
        // Request code 3 brings the chosen friends back through onActivityResult, which inserts
        // them as mentions.
        startActivityForResult(new Intent(getActivity(), AtFriendsActivity.class), 3);
    }

    @OnClick(R.id.btn_emotion)
    void btn_emotion() {
        // A second tap on the emotion button returns from the smiley panel to the keyboard.
        if (mSmileyPicker.isPanelShown()) {
            mSmileyPicker.switchToKeyboard();
            KeyBoardUtils.showKeyBoard(mWeiboEditText);
        } else {
            mSmileyPicker.showPanel();
        }
    }

    /**
     * True only after the expand animation ends; false after contract ends or the picture is
     * cleared.
     */
    private boolean isExpandLayoutPic = false;

    /**
     * Slides the preview strip to its resting place, lifts the counter by the strip's height and
     * shows the editor row, then slides the editor in from the left. The slide waits for a
     * pre-draw pass because the editor's width is unknown until it is laid out after becoming
     * visible.
     */
    private void expandLayoutPic() {
        mLayoutPicPre.animate().translationY(0).start();
        mTextLimit.animate().translationY(-mLayoutPicPre.getHeight()).start();
        mPicEditor.setVisibility(View.VISIBLE);
        mLayoutPicEditor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the slide-in starts only once, on the first frame after layout.
                mLayoutPicEditor.getViewTreeObserver().removeOnPreDrawListener(this);
                mLayoutPicEditor.setTranslationX(-mLayoutPicEditor.getWidth());
                mLayoutPicEditor.animate().translationX(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isExpandLayoutPic = true;
                    }
                }).start();
                return true;
            }
        });
        // The hint shows on the first expansion only: it fades after 2 seconds and isLastTaken is
        // then cleared.
        if (isLastTaken) {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHintView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mHintView.setVisibility(View.GONE);
                            isLastTaken = false;
                        }
                    }).start();
                }
            }, 2000);
        }
    }

    /**
     * Moves the strip down by half its height and the counter up by the same amount, leaving part
     * of the strip visible. Example: a strip 200 px tall ends at +100 with the counter at -100.
     * The editor row slides out left and becomes GONE at the end.
     */
    private void contractLayoutPic() {
        mLayoutPicPre.animate().translationY(mLayoutPicPre.getHeight() / 2).start();
        mTextLimit.animate().translationY(-mLayoutPicPre.getHeight() / 2).start();
        mLayoutPicEditor.animate().translationX(-mLayoutPicEditor.getWidth()).setListener(new
                                                                                                  AnimatorListenerAdapter() {
                                                                                      @Override
                                                                                      public void onAnimationEnd
                                                                                              (Animator animation) {
                                                                                          super.onAnimationEnd
                                                                                                  (animation);
                                                                                          mPicEditor.setVisibility(View
                                                                                                  .GONE);
                                                                                          isExpandLayoutPic = false;
                                                                                      }
                                                                                  }).start();
    }

    private void showPopupMenu(View anchor, int menuRes) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(menuRes, popupMenu.getMenu());

        // Clearing the time returns to immediate sending, or to sending on connection when
        // NetworkUtils reports no network.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean consumed = true;
                switch (item.getItemId()) {
                    case R.id.menu_set_time:
                        showTimePickerDialog();
                        break;
                    case R.id.menu_clear_time:
                        if (NetworkUtils.hasNetwork()) {
                            setTaskState(BaseTask.TaskState.SEND_NOW);
                        } else {
                            setTaskState(BaseTask.TaskState.SEND_WHEN_CONNECTED);
                        }
                        break;
                    default:
                        consumed = false;
                }
                return consumed;
            }
        });
        popupMenu.show();
    }

    private void showTimePickerDialog() {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                // Starts from now, so seconds and milliseconds carry over: at 14:30:20, picking
                // 14:45 gives 14:45:20.
                Calendar calendar = Calendar.getInstance();
                // Picking the current hour and minute changes nothing, so the state stays as it
                // was.
                if (hourOfDay != calendar.get(Calendar.HOUR_OF_DAY) || minute != calendar.get(Calendar.MINUTE)) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    // A time already past today moves to tomorrow: at 14:30, picking 09:00
                    // schedules 09:00 the next day.
                    if (calendar.before(Calendar.getInstance())) {
                        calendar.setTimeInMillis(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000L); // 一天
                    }
                    mTaskCalendar = calendar;
                    setTaskState(BaseTask.TaskState.TO_SEND);
                }

            }
        };

        boolean timepickerThemeDark = false;
        Resources resources = getActivity().getResources();
        // The picker is dark only when the resources are FuuboResources reporting nightly mode.
        if (resources instanceof FuuboResources) {
            timepickerThemeDark = ((FuuboResources) resources).isNightlyMode();
        }

        // Pre-filled with mTaskCalendar's hour and minute, which is the current time if nothing
        // has been scheduled.
        TimePickerDialog tpd = generateTimePickerBuilder(timepickerThemeDark)
                .setOnTimeSetListener(onTimeSetListener)
                .setHourOfDay(mTaskCalendar
                        .get(Calendar.HOUR_OF_DAY))
                .setMinute(mTaskCalendar
                        .get(Calendar.MINUTE))
                .setIs24HourMode(DateFormat
                        .is24HourFormat(getActivity()))
                .create();

        FragmentManager manager = getActivity().getFragmentManager();
        // Pending transactions run first so a picker just shown is found by tag and removed,
        // leaving only one "time_dialog".
        manager.executePendingTransactions();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("time_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        if (tpd != null && !tpd.isAdded()) {
            tpd.show(manager, "time_dialog");
        }
    }

    private TimePickerDialog.Builder generateTimePickerBuilder(boolean themeDark) {
        // The dark theme sets only the dark flag; the light theme uses the app's theme colors plus
        // fixed selected and unselected colors.
        return themeDark ? new TimePickerDialog.Builder()
                .setThemeDark(themeDark) : new TimePickerDialog.Builder()
                .setPrimaryColor(getResources().getColor(R.color.theme_color))
                .setPrimaryColorDark(getResources().getColor(R.color.theme_color_dark)).setSelectedColor(0xFFFFFFFF)
                .setUnselectedColor(0xFFB3E0DC);
    }

    private boolean isTaskToSend() {
        return mTask.getState() == BaseTask.TaskState.TO_SEND;
    }


    /**
     * Set when a picture is attached or being attached and cleared by clearPreViewImage; btn_pic
     * and the text watcher act on it.
     */
    private boolean isHasPic = false;
    /**
     * Starts true so the hint is shown on the first expansion only.
     */
    private boolean isLastTaken = true;
    /**
     * While true, updatePicAndPicPath treats a file modified more than seven minutes ago as stale
     * and opens the select dialog; any explicit choice clears it.
     */
    private boolean isLoadFromLast = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Runs for every result, cancelled ones included, before the result code is checked.
        KeyBoardUtils.showKeyBoard(mWeiboEditText);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2: // gallery
                    Uri imageUri = intent.getData();
                    getPathFromUri(imageUri);
                    break;

                case 1: // camera
                    // picPath stays null, which leads to the failure toast, when the selector has
                    // no image path or the file is missing and the intent has no data.
                    String picPath = null;
                    CommonUtils.refreshMedia(SavePathManager.getCameraPath());
                    String imagePath = mPicSelector.getImagePath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        File tempPath = new File(imagePath);
                        // If the camera did not write to the expected file, the intent's data URI,
                        // when present, is tried instead. Returning then skips the failure toast.
                        if (!tempPath.isFile()) {
                            //尝试获取拍摄的图片
                            if (intent != null && intent.getData() != null) {
                                imageUri = intent.getData();
                                getPathFromUri(imageUri);
                                return;
                            }
                        } else {
                            picPath = tempPath.getPath();
                        }
                    }
                    if (null == picPath) {
                        selectPicFailed();
                        break;
                    }
                    updatePicAndPicPath(picPath);
                    break;

                case 3: // @ friends
                    // The friend list arrives under extra_at_friends and is inserted into the
                    // editor as mentions.
                    List<Friend> atFriends = (ArrayList<Friend>) intent.getSerializableExtra("extra_at_friends");
                    AtFriendsActivity.insertAtFriends(mWeiboEditText, atFriends);
                    KeyBoardUtils.showKeyBoard(mWeiboEditText);
                    break;
            }
        }
    }

    /**
     * Hides the preview, then does nothing more for an empty path or a missing file. Otherwise the
     * path matching mPicPath with a live bitmap is redisplayed at once; a file older than
     * 1000*60*7 = 420000 ms while isLoadFromLast holds opens the select dialog; anything else is
     * decoded in the background, and mPicPath changes only when that finishes. Example: a file
     * modified 5 minutes ago is 300000 ms old and is decoded.
     */
    private void updatePicAndPicPath(String picPath) {
        mPicPreView.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(picPath)) {
            File picFile = new File(picPath);
            if (picFile.exists()) {
                if (picPath.equals(mPicPath) && mSelectedPicBitmap != null && !mSelectedPicBitmap.isRecycled()) {
                    mPicPreView.setImageBitmap(mSelectedPicBitmap);
                    mPicPreView.setVisibility(View.VISIBLE);
                } else if (System.currentTimeMillis() - picFile.lastModified() > 1000 * 60 * 7 && isLoadFromLast) {
                    isLoadFromLast = false;
                    mPicSelector.showSelectDialog();
                } else {
                    CommonUtils.executeAsyncTask(new LoadSelectedImageAsyncTask(this, picPath), new Void[0]);
                }

            }
        }
    }

    private void initViewOriginView() {
        mMessageInfo = mTask.getMessage();

        // Requires the task's message; the label reads "@name:text".
        mViewOriginBtn.setText("@" + mMessageInfo.getScreen_name() + ":" + mMessageInfo.text);
    }

    /**
     * Shows the new bitmap, then on the next pre-draw puts the strip one full height below its
     * place, slides it in, lifts the counter and expands the editor row, since heights are known
     * only after layout.
     */
    private void setPreViewImage() {
        mPicPreView.setImageBitmap(mSelectedPicBitmap);
        mPicPreView.setVisibility(View.VISIBLE);
        mLayoutPicPre.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mLayoutPicPre.getViewTreeObserver().removeOnPreDrawListener(this);
                mLayoutPicPre.setTranslationY(mLayoutPicPre.getHeight());
                mLayoutPicPre.animate().translationY(0).start();
                mTextLimit.animate().translationY(-mLayoutPicPre.getHeight()).start();
                expandLayoutPic();
                mLayoutPicPre.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * With mPicPath null, sending or saving carries no picture. The strip slides fully out and the
     * counter returns to 0; the bitmap and mRotate stay until the next load replaces the bitmap
     * and resets the rotation.
     */
    private void clearPreViewImage() {
        mPicPath = null;
        mLayoutPicPre.animate().translationY(mLayoutPicPre.getHeight()).start();
        mTextLimit.animate().translationY(0).start();
        isHasPic = false;
        isExpandLayoutPic = false;
    }

    private void getPathFromUri(Uri imageUri) {
        String scheme = imageUri.getPath();
        if (scheme.startsWith("/external")) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(Intent.EXTRA_STREAM, imageUri);
            getLoaderManager().restartLoader(0, bundle, this);
        } else {
            updatePicAndPicPath(scheme);
        }
    }

    private void selectPicFailed() {
        Toast.makeText(getActivity(), R.string.toast_selectpic_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Non-repost tasks need text or a picture: with neither a toast stops the send, and with a
     * picture only the default content is used; reposts may go out empty. The length check counts
     * the editor text, not that default content, and a length over LENGTH_LIMIT by 10 reports 10
     * in the toast.
     */
    public void sendButtonClick() {
        String weiboContent = mWeiboEditText.getText().toString();
        if (!(mTask instanceof RepostTask)) {
            boolean isEmpty = TextUtils.isEmpty(weiboContent);
            if (isEmpty && mPicPath == null) {
                Toast.makeText(getActivity(), R.string.toast_weibo_content_empty, Toast.LENGTH_SHORT).show();
                return;
            } else if (isEmpty) {
                weiboContent = getString(R.string.default_weibo_content);
            }
        }

        int maxLength = WeiboUtils.LENGTH_LIMIT;
        int lengthOver = getContentLength() - maxLength;
        if (lengthOver > 0) {
            Toast.makeText(getActivity(), getString(R.string.toast_weibo_content_toolong, lengthOver),
                    Toast.LENGTH_SHORT).show();
        } else {
            hideKeyBoard();
            mTask.setText(weiboContent);
            if (mTask instanceof SendTask) {
                SendTask sendTask = (SendTask) mTask;
                sendTask.setPicPath(mPicPath);
                // mRotate is already kept between 0 and 270; the modulo keeps the stored value in
                // that range regardless.
                sendTask.setPicRotate(mRotate % 360);
            }
            updateTaskAndSend();
        }
    }

    /**
     * SEND_NOW and FAILED are saved and sent at once; TO_SEND gets its trigger time, is saved,
     * scheduled by setFutureTask and confirmed with a today or tomorrow toast; SEND_WHEN_CONNECTED
     * is saved with a toast. Any other state saves nothing. The activity finishes in every case.
     */
    private void updateTaskAndSend() {
        Context context = AppData.getContext();
        BaseTask.TaskState state = mTask.getState();
        if (state == BaseTask.TaskState.SEND_NOW || state == BaseTask.TaskState.FAILED) {
            mTask.updateOrSaveToDB();
            mTask.send();
        } else if (state == BaseTask.TaskState.TO_SEND) {
            Calendar calendar = Calendar.getInstance();
            // A copy of the scheduled time, used for the tomorrow check and the toast text.
            calendar.setTimeInMillis(mTaskCalendar.getTimeInMillis());
            mTask.setTriggerTime(mTaskCalendar.getTimeInMillis());
            mTask.updateOrSaveToDB();
            mTask.setFutureTask();
            boolean isTommorrow = TimeUtils.isCalendarTimeTomorrow(calendar);
            if (isTommorrow) {
                Toast.makeText(context, context.getString(R.string.toast_send_tomorrow, getTaskDateString(calendar)),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.toast_send_today, getTaskDateString(calendar)),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (state == BaseTask.TaskState.SEND_WHEN_CONNECTED) {
            Toast.makeText(context, context.getString(R.string.toast_send_when_connected), Toast.LENGTH_SHORT).show();
            mTask.updateOrSaveToDB();
        }
        finishActivity();
    }

    private CharSequence getTaskDateString(Calendar calendar) {
        // The toast uses this fixed pattern whatever the device's 12-hour or 24-hour setting.
        return DateFormat.format("k:mm", calendar);
    }

    private void finishActivity() {
        getActivity().finish();
    }

    public boolean onBackPressed() {
        hideSmileyPicker();
        hideKeyBoard();
        // Returns true when it opened the save dialog, meaning the back press is consumed;
        // otherwise the caller handles it.
        if (isWeiboContentChange()) {
            showSaveTaskDialog();
            return true;
        }

        return false;
    }

    public boolean isWeiboContentChange() {
        // Only the text is compared with the task's stored text, so attaching or removing a
        // picture alone does not count as a change.
        boolean isChange = false;
        String content = mWeiboEditText.getText().toString();
        if (!content.equals(mTask.getText())) {
            isChange = true;
        }
        return isChange;
    }

    private void showSaveTaskDialog() {
        // OK saves a draft and closes, Cancel closes without saving, and dismissing by back stays
        // in the editor.
        AlertDialog.Builder builder = FuuboMaterialDialogBuilder.newBuilder(getActivity());
        builder.setMessage(R.string.dialog_save_draft)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDraft();
                        finishActivity();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        }).setCancelable(true);
        builder.show();
    }

    /**
     * Copies the text and, for send tasks, the picture path, then stores the time in the trigger
     * so setTask can rebuild the state on reopen: SEND_NOW saves 0 and reopens as SEND_NOW or
     * SEND_WHEN_CONNECTED, TO_SEND saves its scheduled millis and reopens as TO_SEND, and other
     * states keep their existing trigger time.
     */
    public void saveDraft() {
        mTask.setText(mWeiboEditText.getText().toString());
        if (mTask instanceof SendTask) {
            ((SendTask)mTask).setPicPath(mPicPath);
        }
        if (mTask.getState() == BaseTask.TaskState.SEND_NOW) {
            mTask.setTriggerTime(0);
        } else if (mTask.getState() == BaseTask.TaskState.TO_SEND) {
            mTask.setTriggerTime(mTaskCalendar.getTimeInMillis());
        }
        // DRAFT is set before saving so setTask recognizes the stored task as a draft when it is
        // reopened; after the state checks, which read the state the editor left.
        setTaskState(BaseTask.TaskState.DRAFT);
        mTask.updateOrSaveToDB();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Network changes never alter a scheduled task, and only update the state while the
        // fragment is visible; any network type except NETWORKTYPE_INVALID counts as connected.
        if ((observable instanceof NetWorkState) && (mTask.getState() != BaseTask.TaskState.TO_SEND)) {
            if (isVisible()) {
                if (!NetworkUtils.NetworkType.NETWORKTYPE_INVALID.equals(data)) {
                    setTaskState(BaseTask.TaskState.SEND_NOW);
                } else {
                    setTaskState(BaseTask.TaskState.SEND_WHEN_CONNECTED);
                }
            }
        }
    }

    /**
     * Inner, not static, because it reads mTask; on each minute tick a SEND_NOW button shows the
     * new time with the pulse animation.
     */
    public class RefreshTimeOnBtnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTask.getState() == BaseTask.TaskState.SEND_NOW) {
                refreshTimeOnBtn(true);
            }
        }
    }

    private final class WeiboTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateTextLimit();
            // Runs on every keystroke while a picture is attached, so typing keeps the picture
            // panel contracted.
            if (isHasPic) {
                contractLayoutPic();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void updateTextLimit() {
        // The counter turns red at the limit, not only past it: a length equal to LENGTH_LIMIT
        // shows "0 X" in red, and one more character shows "-1 X".
        if (getContentLength() >= WeiboUtils.LENGTH_LIMIT) {
            mTextLimit.setTextColor(Color.RED);
        } else {
            mTextLimit.setTextColor(AppData.getColor(R.color.weibo_editor_other));
        }

        mTextLimit.setText("" + (WeiboUtils.LENGTH_LIMIT - getContentLength()) + " X");
    }

    private int getContentLength() {
        // The length is the weibo length from WeiboUtils, which may differ from the raw character
        // count.
        return WeiboUtils.getContentLength(mWeiboEditText.getText().toString());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 reads the file path of the one image URI passed in args; any other id ignores args
        // and lists every external image, newest first, so the first row is the most recent.
        if (id == 0) {
            return new CursorLoader(mContext, (Uri) args.getParcelable(Intent.EXTRA_STREAM),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        } else {
            return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore
                    .Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED
                    + " DESC");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used, and an empty path is skipped. getColumnIndexOrThrow throws
        // if the cursor has no DATA column.
        if (data != null) {
            int column_index = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (data.moveToFirst()) {
                String picPath = data.getString(column_index);
                if (!TextUtils.isEmpty(picPath)) {
                    updatePicAndPicPath(picPath);
                }
            }
            // Both ids are destroyed after a result, so neither keeps watching MediaStore or
            // delivers its cursor again, and the next restartLoader starts a fresh query.
            getLoaderManager().destroyLoader(0);
            getLoaderManager().destroyLoader(1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Rotates the current bitmap by 90 degrees in the background; the base class swaps it in and
     * this class then advances mRotate.
     */
    private static final class RotateSelectedImageAsyncTask extends BaseSelectedImageAsyncTask {

        public RotateSelectedImageAsyncTask(WeiboEditorFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fragment may already be collected, so the flag is set only when it is still
            // reachable.
            if (fragmentRef.get() != null) {
                fragmentRef.get().mIsSelectedImageRotating = true;
            }
        }

        @Override
        protected void onPostUIUpdate() {
            // Runs only when the base class found the fragment alive; 270 + 90 = 360 wraps to 0.
            fragmentRef.get().mRotate += 90;
            fragmentRef.get().mRotate %= 360;
            fragmentRef.get().mIsSelectedImageRotating = false;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (fragmentRef.get() != null && fragmentRef.get().mSelectedPicBitmap != null
                    && !fragmentRef.get().mSelectedPicBitmap.isRecycled()) {
                // Returns null when the fragment is gone or there is no live bitmap to rotate.
                return ImageUtils.rotateBitmap(fragmentRef.get().mSelectedPicBitmap, 90);
            }
            return null;
        }
    }

    /**
     * Decodes the chosen file, scaled down to fit the preview bounds, off the UI thread.
     */
    private static final class LoadSelectedImageAsyncTask extends BaseSelectedImageAsyncTask {
        private final String imagePath;

        public LoadSelectedImageAsyncTask(WeiboEditorFragment fragment, final String imagePath) {
            super(fragment);
            this.imagePath = imagePath;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            String path = imagePath;
            return ImageUtils.decodeSampledBitmapFromFile(path, SELECTED_IMAGE_MAX_WIDTH, SELECTED_IMAGE_MAX_HEIGHT,
                    true, true);
        }

        @Override
        protected void onPostUIUpdate() {
            // The path and a zero rotation are recorded only once the decode has finished.
            fragmentRef.get().mPicPath = imagePath;
            fragmentRef.get().mRotate = 0;
        }
    }

    /**
     * Holds the fragment through a WeakReference so a running task does not keep it alive.
     * onPostExecute runs on the UI thread: if the fragment is gone the result is recycled,
     * otherwise it replaces the previous bitmap, shows the preview, marks a picture present and
     * calls the subclass hook.
     */
    private static abstract class BaseSelectedImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        protected final WeakReference<WeiboEditorFragment> fragmentRef;

        public BaseSelectedImageAsyncTask(WeiboEditorFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (fragmentRef.get() == null) {
                // fragment not valid, release bitmap directly
                UIMemoryRecycler.safeRecycleBitmap(result);
            } else {
                final Bitmap lastSelectedImageBitmap = fragmentRef.get().mSelectedPicBitmap;
                // The previous bitmap is recycled only when it is a different object, so the
                // bitmap about to be shown is never recycled.
                if (lastSelectedImageBitmap != result) {
                    UIMemoryRecycler.safeRecycleBitmap(lastSelectedImageBitmap);
                }
                fragmentRef.get().mSelectedPicBitmap = result;
                fragmentRef.get().setPreViewImage();
                fragmentRef.get().isHasPic = true;
                onPostUIUpdate();
            }
        }

        protected abstract void onPostUIUpdate();
    }


}
