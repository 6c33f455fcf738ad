/*
 * Screen for writing a post, repost, comment or reply; the task that TaskHelper builds from the
 * fragment arguments chooses which. onCreateView binds the views, then parseArguments hands the
 * task to initViews. initViews inflates one of two view stubs and fills in the title, any
 * prefilled text and the original status. The time button, the network observer and a per-minute
 * clock receiver move the task among sending now, sending on reconnect and a scheduled time, and
 * mirror that state on the time button. onResume and onPause pair the observer and receiver
 * registration, while a text watcher keeps the remaining-character count current.
 */
package me.imid.fuubo.ui.fragment.weiboeditor;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.KeyBoardUtils;
import me.imid.common.utils.NetworkUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.app.FuuboResources;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.data.NetWorkState;
import me.imid.fuubo.emoji.SmileyManager;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.task.CommentTask;
import me.imid.fuubo.task.ReplyTask;
import me.imid.fuubo.task.RepostTask;
import me.imid.fuubo.task.SendTask;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.ui.activity.AtFriendsActivity;
import me.imid.fuubo.ui.activity.WeiboEditorActivity;
import me.imid.fuubo.ui.base.BaseFragment;
import me.imid.fuubo.utils.TextSizeUtils;
import me.imid.fuubo.utils.WeiboUtils;
import me.imid.fuubo.widget.MentionEditText;
import me.imid.fuubo.widget.SmileyPicker;

import moe.melrivio.timepickercompat.time.RadialPickerLayout;
import moe.melrivio.timepickercompat.time.TimePickerDialog;

/**
 * Also serves as loader callbacks for MediaStore image-path queries and as an Observer of the
 * shared NetWorkState.
 */
public class WeiboEditorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, Observer {

    @Bind(R.id.btn_pic) ImageView mBtnPic;
    @Bind(R.id.btn_del) ImageView mBtnDel;
    @Bind(R.id.btn_time) TextView mBtnTime;
    @Bind(R.id.smiley_picker) SmileyPicker mSmileyPicker;
    @Bind(R.id.edit_weibo) MentionEditText mEditWeibo;
    /**
     * These views are set in inflateViews from whichever stub matches the task: the switcher and
     * original-status views only for non-send tasks, and the picture counter and recycler only for
     * SendTask.
     */
    private TextView mTextLimit;
    private TextView mTextPicNumber;
    private TextView mTextSwitcher;
    private ImageView mSwitcher;
    private TextView mTextOriginStatus;

    private View mContentView;
    private WeiboEditorActivity mActivity;
    /**
     * Built from the arguments; holds the task, its state and scheduled calendar, the user id and
     * the tail text.
     */
    private TaskHelper mTaskHelper;
    private RecyclerView mPicRecyclerView;
    private PicPreViewHelper mPicPreViewHelper;
    private NetWorkState mNetWorkState;
    /**
     * Application context from AppData, used when creating the cursor loaders.
     */
    private Context mContext;
    /**
     * Original message shown under the editor for repost, comment and reply tasks.
     */
    private me.imid.fuubo.type.weibo.Message.BasicMessageInfo mMessageInfo;
    /**
     * A fresh instance is created in each onResume and unregistered in onPause.
     */
    private RefreshTimeOnBtnReceiver mRefreshTimeOnBtnReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContentView = inflater.inflate(R.layout.fragment_weiboeditor_new, container, false);
        // Binding comes first, so the fields initViews touches are already set.
        ButterKnife.bind(this, mContentView);

        // The host must be a WeiboEditorActivity, or this cast throws.
        mActivity = (WeiboEditorActivity) getActivity();

        mContext = AppData.getContext();

        mNetWorkState = NetWorkState.getInstance();
        mNetWorkState.checkNetWork();

        TextSizeUtils.changeTextSize(mEditWeibo);
        
        // Runs last because initViews needs mActivity, mEditWeibo and the inflated content view.
        parseArguments(getArguments());

        return mContentView;
    }

    /**
     * 根据传入参数的不同执行相关逻辑
     * @param args
     */
    private void parseArguments(Bundle args){

        // Without arguments there is no task to edit, so the host activity is closed.
        if (args == null) {
            finishActivity();
        } else {
            mTaskHelper = new TaskHelper(args, this);
            initViews(mTaskHelper.getTask());
        }
    }

    /**
     * 根据不同的Task类型加载viewStub
     * @param baseTask
     */
    private void inflateViews(BaseTask baseTask){

        // SendTask gets the picture stub and every other task type gets the original-status stub;
        // both branches look up text_limit, so mTextLimit is filled either way.
        if (baseTask instanceof SendTask) {
            ViewStub viewStub = (ViewStub) mContentView.findViewById(R.id.layout_pic);
            View view = viewStub.inflate();
            mTextLimit = (TextView) view.findViewById(R.id.text_limit);
            mTextPicNumber = (TextView) view.findViewById(R.id.text_pic_number);

            mPicRecyclerView = (RecyclerView) view.findViewById(R.id.pic_recyclerview);
        } else {
            ViewStub viewStub = (ViewStub) mContentView.findViewById(R.id.layout_origin_status);
            View view = viewStub.inflate();
            mTextLimit = (TextView) view.findViewById(R.id.text_limit);
            mTextSwitcher = (TextView) view.findViewById(R.id.switcher_text);
            mSwitcher = (ImageView) view.findViewById(R.id.switcher);
            mTextOriginStatus = (TextView) view.findViewById(R.id.text_origin_status);

        }
    }

    /**
     * 初始化Views
     * @param baseTask
     */
    public void initViews(BaseTask baseTask) {

        inflateViews(baseTask);

        // Placeholder count, shown until the first text change calls updateTextLimit.
        mTextLimit.setText("140X");

        // Added only after inflateViews, because every change writes to mTextLimit.
        mEditWeibo.addTextChangedListener(new WeiboTextWatcher());

        if (baseTask instanceof SendTask) {

            mActivity.setTitle(R.string.title_send);

            mBtnPic.setVisibility(View.VISIBLE);
            
            FuuboUserDataHelper mFuuhoUserDBHelper = new FuuboUserDataHelper();
            // Sending needs the account behind the task's uid; if the local user table has no row
            // for it, the activity is closed.
            FuuboUser fuuboUser = mFuuhoUserDBHelper.query(mTaskHelper.getUid());

            if (fuuboUser == null) {
                finishActivity();
            } else {
                SendTask sendTask = (SendTask) baseTask;
                if (sendTask.getPicPath() != null) {
                }
            }
        } else if (baseTask instanceof RepostTask) {
            mActivity.setTitle(R.string.title_repost);

            RepostTask task = (RepostTask) baseTask;
            // A repost with no text yet is prefilled from a retweeted message as "//@name:text";
            // for example, screen_name "a" with text "hi" gives "//@a:hi".
            if (TextUtils.isEmpty(baseTask.getText())) {
                me.imid.fuubo.type.weibo.Message.BasicMessageInfo retweetStatus = task.getMessage();
                if (retweetStatus != null && retweetStatus.isRetweet()) {
                    if (retweetStatus != null && retweetStatus.text != null) {
                        String originText = "//@" + retweetStatus.screen_name + ":" + retweetStatus.text;
                        mTaskHelper.getTask().setText(originText);
                        SmileyManager.setText(mEditWeibo, originText);
                    }
                }

                // A non-empty tail text then goes into the editor with the cursor at the start,
                // and it becomes the task text in place of any prefix set above.
                if (!TextUtils.isEmpty(mTaskHelper.getTailText())) {
                    SmileyManager.setText(mEditWeibo, mTaskHelper.getTailText());
                    mEditWeibo.setSelection(0);
                    mTaskHelper.getTask().setText(mTaskHelper.getTailText());
                }
            }

            mTextSwitcher.setText(R.string.check_text_comment_sametime);

            // initViewOriginView dereferences the task's message, so non-send tasks must carry
            // one.
            initViewOriginView();
        } else if (baseTask instanceof CommentTask) {
            mActivity.setTitle(R.string.title_comment);

            mTextSwitcher.setText(R.string.check_text_forward_sametime);

            initViewOriginView();
        } else if (baseTask instanceof ReplyTask) {
            mActivity.setTitle(R.string.title_reply);

            mTextSwitcher.setText(R.string.check_text_reply_forward_sametime);

            initViewOriginView();
        }
    }

    @OnClick(R.id.btn_pic)
    void btn_pic(){
        // The recycler and counter come from the send stub, the same branch that makes this button
        // visible.
        mPicPreViewHelper = new PicPreViewHelper(mPicRecyclerView, mTextPicNumber);
    }

    @OnClick(R.id.btn_topic)
    void btn_topic(){
        EditText editText = mEditWeibo;
        CommonUtils.insertTextToEditText(editText, "##");
        // Steps the cursor back one from where the insertion left it, so typing lands between the
        // two hash marks.
        editText.setSelection(editText.getSelectionStart() - 1);
    }

    @OnClick(R.id.btn_at)
    void btn_at(){
        // Request code 3 tags the friend-picker result when it comes back to this fragment.
        startActivityForResult(new Intent(getActivity(),
                AtFriendsActivity.class), 3);
    }

    @OnClick(R.id.btn_emotion)
    void btn_emotion(){
        if (mSmileyPicker != null) {
            mSmileyPicker.showOrToggle();
            if (mBtnDel != null) {
                // The delete button is shown only while the smiley panel is open after the toggle.
                mBtnDel.setVisibility(mSmileyPicker.isPanelShown() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @OnClick(R.id.btn_del)
    void btn_del(){

    }

    @OnClick(R.id.btn_time)
    void btn_time(){

        // With a time already scheduled (TO_SEND), a menu offers to change or clear it; otherwise
        // the picker opens at once, and the smiley panel and keyboard are hidden so they do not
        // cover it.
        if (mTaskHelper.getTaskState() == BaseTask.TaskState.TO_SEND) {
            showPopupMenu(mBtnTime, R.menu.fragment_weiboeditor_time);
        } else {
            showTimePickerDialog();
            mSmileyPicker.hide();
            KeyBoardUtils.hideSoftInput(mEditWeibo);
        }

    }

    private void showPopupMenu(View v, int menuId) {

        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(menuId, popupMenu.getMenu());
        // Returning true marks the item as handled; unknown items return false.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.menu_set_time:
                        showTimePickerDialog();
                        return true;
                    case R.id.menu_clear_time:
                        // Clearing the schedule falls back to sending now when a network is
                        // available, or to sending once connected when none is.
                        if (NetworkUtils.hasNetwork()) {
                            setTaskState(BaseTask.TaskState.SEND_NOW);
                        } else {
                            setTaskState(BaseTask.TaskState.SEND_WHEN_CONNECTED);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();

    }

    /**
     * Stores the state on the task first, so the button refresh reads the same state the task
     * holds.
     */
    private void setTaskState(BaseTask.TaskState taskState) {
        mTaskHelper.getTask().setState(taskState);
        updateTaskStateUI(taskState);
    }

    public void updateTaskStateUI(BaseTask.TaskState state) {
        // Only the offline state has a fixed label; the other states go through refreshTimeOnBtn
        // without animation.
        if (state == BaseTask.TaskState.SEND_WHEN_CONNECTED) {
            mBtnTime.setText(R.string.btn_send_when_connected);
        } else {
            refreshTimeOnBtn(state, false);
        }
    }

    private void showTimePickerDialog() {

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

                Calendar cal = Calendar.getInstance();
                // Picking the current hour and minute changes nothing and leaves the state as it
                // was.
                if (hourOfDay == cal.get(Calendar.HOUR_OF_DAY) && minute == cal.get(Calendar.MINUTE)) {
                    return;
                }
                // Only hour and minute are replaced, so the date, seconds and milliseconds stay
                // those of now.
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);

                // A time already past today moves to tomorrow; at 22:30, choosing 08:00 gives
                // 08:00 tomorrow.
                if (cal.before(Calendar.getInstance())) {
                    cal.setTimeInMillis(cal.getTimeInMillis() + 86400000L);
                }

                mTaskHelper.setTaskCalendar(cal);
                setTaskState(BaseTask.TaskState.TO_SEND);

            }
        };

        // Night mode is read only from FuuboResources; any other Resources keeps the light picker.
        boolean isDarkTheme = false;
        Resources resources = getActivity().getResources();
        if (resources instanceof FuuboResources) {
            isDarkTheme = ((FuuboResources) resources).isNightlyMode();
        }
        // The picker opens on the task's current scheduled hour and minute and follows the
        // device's 12/24-hour setting.
        TimePickerDialog tpd = generateTimePickerBuilder(isDarkTheme)
                .setOnTimeSetListener(onTimeSetListener)
                .setHourOfDay(mTaskHelper.getTaskCalendar().get(Calendar.HOUR_OF_DAY))
                .setMinute(mTaskHelper.getTaskCalendar().get(Calendar.MINUTE))
                .setIs24HourMode(DateFormat.is24HourFormat(getActivity()))
                .create();

        FragmentManager fm = getActivity().getFragmentManager();
        // Pending transactions are flushed first so an earlier "time_dialog" is visible to
        // findFragmentByTag and removed before the new one is shown under the same tag.
        fm.executePendingTransactions();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("time_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        if (tpd != null && !tpd.isAdded()) {
            tpd.show(fm, "time_dialog");
        }

    }

    private void initViewOriginView() {
        mMessageInfo = mTaskHelper.getTask().getMessage();
        // Shown as "@name:text" from the stored message.
        mTextOriginStatus.setText("@" + mMessageInfo.getScreen_name() + ":" + mMessageInfo.text);
    }

    private TimePickerDialog.Builder generateTimePickerBuilder(boolean isDarkTheme) {
        // Dark mode uses the library's dark theme; otherwise the app's theme colors are used, with
        // fixed selected and unselected colors.
        return isDarkTheme ? new TimePickerDialog.Builder().setThemeDark(true)
                : new TimePickerDialog.Builder()
                .setPrimaryColor(getResources().getColor(R.color.theme_color))
                .setPrimaryColorDark(getResources().getColor(R.color.theme_color_dark))
                .setSelectedColor(0xffffffff).setUnselectedColor(0xffb3e0dc);
    }

    /**
     * Puts the task's text into the editor with the cursor at its end; null or empty text leaves
     * the editor untouched.
     */
    public void checkEdiContent(BaseTask baseTask) {
        String content = baseTask.getText();
        if (!TextUtils.isEmpty(content)) {
            SmileyManager.setText(mEditWeibo, content);
            mEditWeibo.setSelection(content.length());
        }
    }

    private int getContentLength() {
        // Length is measured by WeiboUtils on the plain string rather than by String.length.
        return WeiboUtils.getContentLength(mEditWeibo.getText().toString());
    }

    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observer and receiver are registered here and removed in onPause, so updates arrive only
        // while the fragment is resumed.
        mNetWorkState.addObserver(this);

        mRefreshTimeOnBtnReceiver = new RefreshTimeOnBtnReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        getActivity().registerReceiver(mRefreshTimeOnBtnReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keyboard is hidden on pause so it does not stay open over other screens.
        KeyBoardUtils.hideSoftInput(mEditWeibo);

        mNetWorkState.deleteObserver(this);
        getActivity().unregisterReceiver(mRefreshTimeOnBtnReceiver);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof NetWorkState) {

            // A scheduled task keeps its time, and a hidden fragment is left alone; otherwise any
            // valid network type means sending now, and NETWORKTYPE_INVALID means waiting for a
            // connection.
            if (mTaskHelper.getTask().getState() != BaseTask.TaskState.TO_SEND && isVisible()) {
                if (!NetworkUtils.NetworkType.NETWORKTYPE_INVALID.equals(data)) {
                    setTaskState(BaseTask.TaskState.SEND_NOW);
                } else {
                    setTaskState(BaseTask.TaskState.SEND_WHEN_CONNECTED);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 reads the DATA column of the URI passed as EXTRA_STREAM in args; any other id lists
        // all external images, newest first by DATE_ADDED.
        return id == 0 ? new CursorLoader(mContext, (Uri) args.getParcelable(Intent.EXTRA_STREAM), new String[]{MediaStore.Images.Media.DATA}, null, null, null)
                : new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // getColumnIndexOrThrow raises an error if the cursor lacks the DATA column.
            int column_index = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (data.moveToFirst()) {
                String path = data.getString(column_index);
                if (!TextUtils.isEmpty(path)) {}
            }
            getLoaderManager().destroyLoader(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * SEND_NOW shows the current clock at half opacity, and TO_SEND shows the scheduled time at
     * full opacity; any other state leaves the text and opacity unchanged.
     */
    public void refreshTimeOnBtn(BaseTask.TaskState state, boolean needAnim) {
        if (state == BaseTask.TaskState.SEND_NOW) {
            if (DateFormat.is24HourFormat(getActivity())) {
                mBtnTime.setText(CommonUtils.getCurrentTime24HourMode());
            } else {
                mBtnTime.setText(CommonUtils.getCurrentTime());
            }
            mBtnTime.setAlpha(0.5f);
        } else if (state == BaseTask.TaskState.TO_SEND) {
            if (DateFormat.is24HourFormat(getActivity())) {
                mBtnTime.setText(CommonUtils.getTimeString24HourMode(mTaskHelper.getTaskCalendar()));
            } else {
                mBtnTime.setText(CommonUtils.getTimeString(mTaskHelper.getTaskCalendar()));
            }
            mBtnTime.setAlpha(1f);
        }
        // The optional pulse scales both axes from 1.2 back to 1 over 300 ms.
        if (needAnim) {
            ObjectAnimator oaX = ObjectAnimator.ofFloat(mBtnTime, "scaleX", 1.2f, 1f);
            ObjectAnimator oaY = ObjectAnimator.ofFloat(mBtnTime, "scaleY", 1.2f, 1f);
            oaX.setDuration(300);
            oaY.setDuration(300);
            oaX.start();
            oaY.start();
        }
    }

    /**
     * Only onTextChanged does work, recounting after every edit.
     */
    private final class WeiboTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateTextLimit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void updateTextLimit() {
        // At 140 or more the count turns red. A length of 150 shows "-10 X" in red, and 139 shows
        // "1 X" in the normal color.
        if (getContentLength() >= 140) {
            mTextLimit.setTextColor(Color.RED);
        } else {
            mTextLimit.setTextColor(AppData.getColor(R.color.weibo_editor_other));
        }
        mTextLimit.setText(String.valueOf(140 - getContentLength()) + " X");
    }

    /**
     * Receives ACTION_TIME_TICK each minute while registered and, only in SEND_NOW, redraws the
     * clock with the pulse so the shown time stays current.
     */
    public class RefreshTimeOnBtnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskHelper.getTask().getState() == BaseTask.TaskState.SEND_NOW) {
                refreshTimeOnBtn(BaseTask.TaskState.SEND_NOW, true);
            }
        }
    }
}
