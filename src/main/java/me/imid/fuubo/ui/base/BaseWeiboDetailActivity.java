/*
 * Hosts the detail screen for one status and its bottom action bar: comment, repost and option
 * buttons, a slide-up quick reply box with a smiley picker, and a drawer of extra actions. A
 * subclass supplies the current fragment through getCurrentFragment and hands in the status with
 * setStatus; onClick ignores every tap until a status is set, and share and refresh use the
 * fragment given to setCurFragment. Flinging up on the comment or repost button opens the quick
 * reply box in that mode, while tapping those buttons either cancels the open box or opens the
 * full editor. Sending builds a comment or repost task, saves it to the database, sends it and
 * closes the box, and a text watcher keeps the remaining-character count and the @-friend picker
 * in step with the input.
 */
package me.imid.fuubo.ui.base;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.common.data.AppData;
import me.imid.common.utils.AnimationBox;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.KeyBoardUtils;
import me.imid.common.utils.LayerAnimatorListener;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.views.ColorToast;
import me.imid.common.views.SmartDrawer;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.task.CommentTask;
import me.imid.fuubo.task.RepostTask;
import me.imid.fuubo.type.Friend;
import me.imid.fuubo.type.Message;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.ui.AtFriendsActivity;
import me.imid.fuubo.ui.WeiboEditorActivity;
import me.imid.fuubo.ui.fragment.WeiboDetailFragment;
import me.imid.fuubo.ui.utils.FlingGestureListener;
import me.imid.fuubo.utils.WeiboUtils;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;
import me.imid.fuubo.vendor.weibo.Favorites;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.SmartDrawerController;
import me.imid.fuubo.widget.SmileyPicker;

public abstract class BaseWeiboDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener{

    /**
     * Request code for the friend picker started by the text watcher; onActivityResult matches on
     * it to insert the chosen friends.
     */
    private final int REQUEST_AT_FRIENDS = 1;

    /**
     * Comment and repost buttons get both a click listener and a touch listener that feeds the
     * gesture detectors below.
     */
    private View mCommentBtn;
    private View mOptionBtn;
    private GestureDetector mCommentGestureDetector;
    private GestureDetector mRepostGestureDetector;

    private View mRepostBtn;
    /**
     * The drawer opened by the option button; the controller built around it in onCreate routes
     * its buttons back to onClick.
     */
    protected SmartDrawer mSmartDrawer;
    private SmartDrawerController mMessageSmartDrawer;
    private ColorToast mBottomToast;

    /**
     * The option button shows either an icon or, while the quick reply box is open, this text with
     * the remaining character count.
     */
    private TextView mBtnOptionTextView;
    private View mBtnOptionIcon;
    private View mBtnCommentIcon;
    private View mBtnRepostIcon;
    private TextView mBtnCommentText;
    private TextView mBtnRepostText;
    private View mSendBtn;

    protected SmileyPicker mSmileyPicker;

    private Status mStatus;
    protected WeiboDetailFragment mCurFragment;

    /**
     * Quick reply container; its isShown state decides whether the comment, repost and option
     * buttons cancel or clear instead of doing their normal action.
     */
    private View mLayoutQuickReply;
    private EditText mEditTextQuickReply;
    /**
     * True while the quick reply box is in comment mode, false in repost mode; onClick reads it to
     * pick the task type and which button acts as cancel.
     */
    private boolean mDoQuickComment;

    /**
     * Number of outstanding loading requests; the progress indicator stays on while it is above
     * zero.
     */
    private int mLoadingThreadCount;

    /**
     * Builds the gesture detectors with the application context because no views exist yet; the
     * listeners only touch the button fields once touches arrive, which happens after findViews
     * has set them.
     */
    public BaseWeiboDetailActivity() {
        mCommentGestureDetector = new GestureDetector(AppData.getContext(), new FlingGestureListener() {
            @Override
            public void onFlingUp() {
                // Flinging up on the comment button opens the quick reply box in comment mode.
                showLayoutQuickReply(true);
            }

            @Override
            public void onFlingRight() {
            }

            @Override
            public void onFlingLeft() {
            }

            @Override
            public void onDown() {
                // Marks the button pressed as soon as a touch goes down, so it looks pressed while
                // the gesture is still being recognised.
                mCommentBtn.setPressed(true);
            }

            @Override
            public void onFlingDown() {
            }
        });
        mRepostGestureDetector = new GestureDetector(AppData.getContext(), new FlingGestureListener() {
            @Override
            public void onFlingUp() {
                // Flinging up on the repost button opens the quick reply box in repost mode.
                showLayoutQuickReply(false);
            }

            @Override
            public void onDown() {
                mRepostBtn.setPressed(true);
            }

            @Override
            public void onFlingLeft() {
            }

            @Override
            public void onFlingRight() {
            }

            @Override
            public void onFlingDown() {
            }
        });
    }

    /**
     * Subclasses return the fragment shown now; the favorite callbacks cast it to
     * WeiboDetailFragment, so it has to be one.
     */
    public abstract Fragment getCurrentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes before
        // super.onCreate and setContentView; it enables the indeterminate progress used by
        // showLoadingImage.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibodetail);
        findViews();
        // findViews has to run first so the drawer field is set; the screen starts with the drawer
        // closed.
        mSmartDrawer.close();

        mMessageSmartDrawer = new SmartDrawerController(mSmartDrawer);
        mMessageSmartDrawer.setShowShareBtn(true);
        mMessageSmartDrawer.setShowDeclareBtn(true);
        mMessageSmartDrawer.setBtnOnClickListener(this);
        mMessageSmartDrawer.setColorToast(mBottomToast);
        mSmartDrawer.setSmartDrawerListener(new SmartDrawer.SmartDrawerListener() {

            @Override
            public void onOpen() {
                // The delete button is shown only for the user's own status, decided each time the
                // drawer starts opening, so a status must have been set by then.
                mMessageSmartDrawer.setShowDelBtn(mStatus.isMyMessage());
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onClosed() {
            }
        });
        // Every edit of the quick reply text goes through the watcher, which updates the remaining
        // count and catches a typed '@'.
        mEditTextQuickReply.addTextChangedListener(new WeiboTextWatcher());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to landscape installs this listener; there the IME Done action just hides
        // the keyboard and reports the action as handled, while other actions fall through.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mEditTextQuickReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        KeyBoardUtils.hideSoftInput(mEditTextQuickReply);
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    public void showLoadingImage() {
        // Post-increment: the indicator is turned on only when the count was zero or less before
        // this call. Two calls in a row give a count of 2 and turn it on once.
        if (mLoadingThreadCount++ <= 0) {
            setProgressBarIndeterminateVisibility(true);
        }
    }

    public void hideLoadingImage() {
        // Pre-decrement: the indicator goes off only once the count falls to zero or less. After
        // two shows, the first hide leaves 1 and the second reaches 0 and hides it.
        if (--mLoadingThreadCount <= 0) {
            setProgressBarIndeterminateVisibility(false);
        }
    }

    public void closeDrawer() {
        mSmartDrawer.animateClose();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops the keyboard and the smiley picker so neither is left open on
        // return.
        KeyBoardUtils.hideSoftInput(mEditTextQuickReply);
        mSmileyPicker.hide();
    }

    public void setStatus(Status status) {
        this.mStatus = status;
    }

    public void setCurFragment(WeiboDetailFragment currentFragment) {
        this.mCurFragment = currentFragment;
    }

    /**
     * Looks up the bar, quick reply and drawer views and wires their listeners; onCreate relies on
     * every field set here, the drawer and bottom toast included.
     */
    protected void findViews() {
        mCommentBtn = findViewById(R.id.btn_comment);
        mCommentBtn.setOnClickListener(this);
        mBtnOptionTextView = (TextView) findViewById(R.id.btn_option_text);
        mBtnOptionIcon = findViewById(R.id.btn_option_icon);
        mBtnCommentIcon = findViewById(R.id.btn_comment_icon);
        mBtnRepostIcon = findViewById(R.id.btn_repost_icon);
        mBtnCommentText = (TextView) findViewById(R.id.btn_comment_text);
        mBtnRepostText = (TextView) findViewById(R.id.btn_repost_text);
        findViewById(R.id.btn_smiley).setOnClickListener(this);
        mSendBtn = findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(this);
        mEditTextQuickReply = (EditText) findViewById(R.id.edittext_quick_reply);
        mEditTextQuickReply.setOnClickListener(this);
        mSmileyPicker = (SmileyPicker) findViewById(R.id.smiley_picker);
        // The picker inserts smileys into the quick reply field.
        mSmileyPicker.setEditText(mEditTextQuickReply);

        mLayoutQuickReply = findViewById(R.id.layout_quick_reply);

        mCommentBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mCommentGestureDetector.onTouchEvent(event);
            }
        });
        mRepostBtn = findViewById(R.id.btn_repost);
        mRepostBtn.setOnClickListener(this);
        mRepostBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mRepostGestureDetector.onTouchEvent(event);
            }
        });
        mOptionBtn = findViewById(R.id.btn_option);
        mOptionBtn.setOnClickListener(this);

        mSmartDrawer = (SmartDrawer) findViewById(R.id.drawer);
        mBottomToast = (ColorToast) findViewById(R.id.toast_bottom);
    }

    /**
     * Opens the quick reply box in comment or repost mode; does nothing without a status or when
     * the status is deleted. Called again while open it only switches mode and labels, without
     * animating again.
     */
    private void showLayoutQuickReply(boolean isQuickComment) {
        if (mStatus != null && !mStatus.isDeleted()) {
            // Resetting first restores the other button's icon and label when switching straight
            // from one mode to the other.
            resetCommentAndRepostBtn();
            mDoQuickComment = isQuickComment;
            KeyBoardUtils.showKeyBoard(mEditTextQuickReply);
            // The option button now shows the remaining count instead of its icon, and a tap on it
            // clears text instead of toggling the drawer.
            mBtnOptionIcon.setVisibility(View.GONE);
            mBtnOptionTextView.setVisibility(View.VISIBLE);
            mSmartDrawer.animateClose();
            if (mDoQuickComment) {
                mBtnCommentIcon.setVisibility(View.GONE);
                mBtnCommentText.setText(R.string.wb_detail_cancel);
                mEditTextQuickReply.setHint(R.string.wb_detail_quick_comment);
                // Comment mode always starts empty.
                mEditTextQuickReply.setText(null);
            } else {
                // Repost mode keeps any text already typed, except when the status is itself a
                // repost: then its author and text are prefilled in the chain form, e.g. screen
                // name Foo and text hi give "//@Foo:hi". This multi-character insert does not
                // trigger the '@' picker, which only reacts to a single typed character.
                if (mStatus.retweeted_status != null) {
                    String text = "//@" + mStatus.user.screen_name + ":" +
                        mStatus.text;
                    mEditTextQuickReply.setText(text);
                }
                mBtnRepostIcon.setVisibility(View.GONE);
                mBtnRepostText.setText(R.string.wb_detail_cancel);
                mEditTextQuickReply.setHint(R.string.wb_detail_quick_repost);
            }
            // The prefill or clear above already fired the watcher, but the count is refreshed
            // here so it also fits the case where the text did not change.
            updateTextLimit();
            if (!mLayoutQuickReply.isShown()) {
                mLayoutQuickReply.setVisibility(View.VISIBLE);
                mLayoutQuickReply.startAnimation(AnimationBox.getMakeInUpAnimation(new Animation
                    .AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                }));
            }
        }
    }

    /**
     * Closes the quick reply box only if it is visible; the view state is cleaned up when the
     * slide-out animation ends, while the button labels are reset right away.
     */
    protected void hideLayoutQuickReply() {
        if (mLayoutQuickReply.isShown()) {
            mLayoutQuickReply.startAnimation(AnimationBox.getMakeOutDownAnimation(new Animation
                .AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutQuickReply.setVisibility(View.GONE);
                    // Clearing the text fires the watcher, so the remaining count goes back to the
                    // full limit for the next opening.
                    mEditTextQuickReply.setText(null);
                    KeyBoardUtils.hideSoftInput(mEditTextQuickReply);
                    mBtnOptionIcon.setVisibility(View.VISIBLE);
                    mBtnOptionTextView.setVisibility(View.GONE);
                    mSmileyPicker.hide();
                }
            }));
            resetCommentAndRepostBtn();
        }
    }

    /**
     * Puts the comment and repost buttons back to their icon and normal label, undoing the cancel
     * label set by showLayoutQuickReply.
     */
    private void resetCommentAndRepostBtn() {
        mBtnCommentIcon.setVisibility(View.VISIBLE);
        mBtnCommentText.setText(R.string.wb_detail_comment);
        mBtnRepostIcon.setVisibility(View.VISIBLE);
        mBtnRepostText.setText(R.string.wb_detail_repost);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onClick(View view) {
        // With no status set, every click is ignored.
        if (mStatus != null) {
            if (view.getId() == R.id.btn_option) {
                // While quick reply is open the option button, which then shows the remaining
                // count, offers to clear the text instead of toggling the drawer.
                if (mLayoutQuickReply.isShown()) {
                    clearText();
                } else {
                    mSmartDrawer.animateToggle();
                }
            } else {
                // Any other button closes the drawer before acting.
                mSmartDrawer.animateClose();
                switch (view.getId()) {
                    case R.id.btn_smiley:
                        // Toggles between the smiley picker and the soft keyboard; hiding the
                        // picker brings the keyboard back.
                        if (mSmileyPicker.isShown()) {
                            mSmileyPicker.hide();
                            KeyBoardUtils.showKeyBoard(mEditTextQuickReply);
                        } else {
                            mSmileyPicker.show(this);
                        }
                        break;
                    case R.id.edittext_quick_reply:
                        // Tapping the text field hides the picker so the keyboard can take its
                        // place.
                        mSmileyPicker.hide();
                        break;
                    case R.id.btn_send:
                        String content = mEditTextQuickReply.getText().toString();
                        // An empty comment is refused with a red toast and a spin of the send
                        // button; an empty repost is let through.
                        if (mDoQuickComment && TextUtils.isEmpty(content)) {
                            mBottomToast.makeText(R.string.toast_weibo_comment_empty, ColorToast.ToastColor.RED, 2500);
                            rotateSendBtn();
                            return;
                        }
                        // Characters over the limit of 140, as counted by WeiboUtils; e.g. a count
                        // of 150 gives 10 and blocks sending with a toast showing 10.
                        int overPlus = getContentLength() - 140;
                        if (overPlus > 0) {
                            Toast.makeText(this, getString(R.string.toast_weibo_content_toolong, overPlus), Toast.LENGTH_SHORT).show();
                            rotateSendBtn();
                            return;
                        }
                        BaseTask task;
                        // The mode chosen when the box was opened picks a comment or a repost
                        // task, both for the selected account.
                        if (mDoQuickComment) {
                            task = new CommentTask(CurrentUser.getSelectedUserId());
                        } else {
                            task = new RepostTask(CurrentUser.getSelectedUserId());
                        }
                        task.setMessage(Message.BasicMessageInfo.fromMessage(mStatus));
                        task.setText(content);
                        // The task is stored before it is sent, then the box is closed straight
                        // away without waiting for the send result.
                        task.updateOrSaveToDB();
                        task.send();
                        hideLayoutQuickReply();
                        mSmileyPicker.hide();
                        break;
                    case R.id.btn_repost:
                        // When the box is open in repost mode the repost button shows cancel, so a
                        // tap closes it; in every other case the full repost editor opens.
                        if (!mStatus.isDeleted() && !mDoQuickComment && mLayoutQuickReply.isShown()) {
                            hideLayoutQuickReply();
                        } else {
                            WeiboEditorActivity.startRepost(mStatus);
                        }
                        break;
                    case R.id.btn_comment:
                        // Same as repost: in comment mode with the box open the tap cancels,
                        // otherwise the full comment editor opens.
                        if (!mStatus.isDeleted() && mDoQuickComment && mLayoutQuickReply.isShown()) {
                            hideLayoutQuickReply();
                        } else {
                            WeiboEditorActivity.startComment(mStatus);
                        }
                        break;
                    case R.id.sd_btn_del:
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.dialog_delete_status)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion runs only after the user confirms; a successful
                                    // delete closes this screen, since its status no longer
                                    // exists.
                                    Statuses.destroy(mStatus.id, mBottomToast, new Statuses.OnDeleteListener() {

                                        @Override
                                        public void onSuccess() {
                                            BaseWeiboDetailActivity.this.finish();
                                        }

                                    });
                                }
                            }).setNegativeButton(R.string.cancel, null);
                        builder.show();
                        break;
                    case R.id.sd_btn_fav:
                        // Removing a favorite asks for confirmation first, adding one does not;
                        // both refresh the current fragment's controller with the status after
                        // success.
                        if (mStatus.favorited) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                            dialogBuilder.setMessage(R.string.dialog_delete_favorite)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Favorites.destroy(mStatus.id, mBottomToast, mStatus, new Favorites.FavoritesListener() {
                                            @Override
                                            public void onSuccess() {
                                                WeiboDetailFragment fragment = (WeiboDetailFragment) getCurrentFragment();
                                                fragment.resetController(mStatus);
                                            }
                                        });
                                    }
                                }).setNegativeButton(R.string.cancel, null);
                            dialogBuilder.show();
                        } else {
                            Favorites.create(mStatus.id, mBottomToast, mStatus, new Favorites.FavoritesListener() {
                                @Override
                                public void onSuccess() {
                                    WeiboDetailFragment fragment = (WeiboDetailFragment) getCurrentFragment();
                                    fragment.resetController(mStatus);
                                }
                            });
                        }
                        break;
                    case R.id.sd_btn_copy:
                        CommonUtils.clipText(mStatus.text);
                        mBottomToast.makeText(R.string.sd_toast_copy, 2500);
                        break;
                    case R.id.sd_btn_share:
                        // Share asks the current fragment for a snapshot of the status; nothing
                        // happens when no fragment was set.
                        if (mCurFragment != null && mCurFragment != null) {
                            mCurFragment.getWeiboSnapshot();
                        }
                        break;
                    case R.id.sd_btn_declare:
                        AlertDialog.Builder declarebBuilder = new AlertDialog.Builder(this);
                        DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each choice posts a fixed comment on the status for the selected
                                // account and logs the chosen text to analytics under the
                                // declare_text key.
                                BaseTask task = new CommentTask(CurrentUser.getSelectedUserId());
                                task.setMessage(Message.BasicMessageInfo.fromMessage(mStatus));
                                Map<String, String> value = new HashMap<String, String>();
                                switch (which) {
                                    case 0:
                                        task.setText(me.imid.fuubo.app.AppData.getString(R.string.dialog_declare_like));
                                        if (!value.isEmpty()) {
                                            value.clear();
                                        }
                                        value.put("declare_text", me.imid.fuubo.app.AppData.getString(R.string.dialog_declare_like));
                                        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_DECLARE_WEIBO, value);
                                        break;
                                    case 1:
                                        task.setText(me.imid.fuubo.app.AppData.getString(R.string.dialog_declare_candle));
                                        if (!value.isEmpty()) {
                                            value.clear();
                                        }
                                        value.put("declare_text", me.imid.fuubo.app.AppData.getString(R.string.dialog_declare_candle));
                                        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_DECLARE_WEIBO, value);
                                        break;
                                    case 2:
                                        // Choice 2 uses the custom text saved in preferences, the
                                        // same value that is appended to the choice list below.
                                        task.setText(PreferenceUtils.getPrefString(me.imid.fuubo.app.AppData.getString(R.string.pref_key_custom_declare), null));
                                        if (!value.isEmpty()) {
                                            value.clear();
                                        }
                                        value.put("declare_text", PreferenceUtils.getPrefString(me.imid.fuubo.app.AppData.getString(R.string.pref_key_custom_declare), null));
                                        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_DECLARE_WEIBO, value);
                                        break;
                                }
                                task.updateOrSaveToDB();
                                task.send();
                            }
                        };
                        String custom = PreferenceUtils.getPrefString(me.imid.fuubo.app.AppData.getString(R.string.pref_key_custom_declare), null);
                        // A saved custom text is added as one more entry after the built-in
                        // choices; otherwise the list comes straight from the resource array.
                        if (!TextUtils.isEmpty(custom)) {
                            String[] items = me.imid.fuubo.app.AppData.getResources().getStringArray(R.array.declare_choices);
                            String[] newItems = Arrays.copyOf(items, items.length + 1);
                            newItems[newItems.length - 1] = custom;
                            declarebBuilder.setItems(newItems, onclickListener);
                        } else {
                            declarebBuilder.setItems(R.array.declare_choices, onclickListener);
                        }
                        declarebBuilder.show();
                        break;
                    case R.id.sd_btn_refresh:
                        mCurFragment.reload();
                        break;
                }
            }
        }
    }

    /**
     * Shows how many characters remain out of 140; it goes negative when the text is too long,
     * e.g. a count of 150 shows -10.
     */
    private void updateTextLimit() {
        mBtnOptionTextView.setText(String.valueOf(140 - getContentLength()));
    }

    /**
     * Length of the quick reply text as WeiboUtils counts it; both the remaining count and the
     * send check use this same value.
     */
    private int getContentLength() {
        return WeiboUtils.getContentLength(mEditTextQuickReply.getText().toString());
    }

    /**
     * Gives a refused send a one-second full turn about the Y axis as feedback, and keeps the
     * button unclickable while it turns so taps cannot pile up.
     */
    private void rotateSendBtn() {
        mSendBtn.animate().setDuration(1000).rotationYBy(360).setListener(new LayerAnimatorListener(mSendBtn) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mSendBtn.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mSendBtn.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });
    }

    /**
     * Asks for confirmation before clearing; with empty text nothing happens and no dialog
     * appears.
     */
    private void clearText() {
        if (!TextUtils.isEmpty(mEditTextQuickReply.getText().toString())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_confirm_clear_text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEditTextQuickReply.setText("");
                    }
                }).setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open smiley picker; only when it is hidden does back
        // reach the default handling.
        if (mSmileyPicker.isShown()) {
            mSmileyPicker.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is brought back even when the picker was cancelled, so typing can go on.
        KeyBoardUtils.showKeyBoard(mEditTextQuickReply);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_AT_FRIENDS: {
                // On success the picker returns the chosen friends under this extra, and they are
                // inserted into the quick reply text.
                List<Friend> atFriends = (ArrayList<Friend>) data.getSerializableExtra(
                    "extra_at_friends");
                AtFriendsActivity.insertAtFriends(mEditTextQuickReply, atFriends);
                KeyBoardUtils.showKeyBoard(mEditTextQuickReply);
                break;
            }
        }
    }

    /**
     * Watches the quick reply text to keep the remaining count current and to swap a typed '@' for
     * the friend picker.
     */
    private final class WeiboTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateTextLimit();
            // Only a single character typed with nothing replaced counts; pastes, prefills and
            // deletions are skipped.
            if (before == 0 && count == 1) {
                char c = s.charAt(start);
                if (c == '@') {
                    // A delete key event removes the '@' just typed before the picker opens, so
                    // the picker result can insert the mentions itself.
                    mEditTextQuickReply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    startActivityForResult(new Intent(BaseWeiboDetailActivity.this,
                        AtFriendsActivity.class), REQUEST_AT_FRIENDS);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
