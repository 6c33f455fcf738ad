/*
 * Builds a popup action menu for a weibo status, a comment, a draft task or a login screen, shows
 * it next to an anchor view, and carries out the chosen action. Callers must use a fixed order.
 * First they get an instance from builder or the constructor. Next they call setMenu to bind the
 * activity, list position, content view and removal callback. Then one setDatas overload picks the
 * visible items from the CallPage and sets the vertical offset mode. Last, show places the popup
 * below the anchor when enough screen height is left, or above it otherwise, and animates the
 * items in. onClick runs the tapped item's action on whichever status, comment, task or login
 * activity was stored, then dismisses the popup.
 */
package me.imid.fuubo.ui.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.mdcompat.FuuboMaterialDialogBuilder;
import me.imid.fuubo.service.FuuboService;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.task.CommentTask;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.activity.FavTweetsActivity;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.activity.OauthActivity;
import me.imid.fuubo.ui.activity.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.activity.WeiboEditorActivity;
import me.imid.fuubo.ui.fragment.FavTweetsFragment;
import me.imid.fuubo.ui.fragment.FavTweetsRecyclerFragment;
import me.imid.fuubo.ui.view.MenuViewImpl;
import me.imid.fuubo.utils.NotificationUtils;
import me.imid.fuubo.utils.weibosnapshot.WeiboSnapshot;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;
import me.imid.fuubo.vendor.weibo.Comments;
import me.imid.fuubo.vendor.weibo.Favorites;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.FuuboToast;

/**
 * Each instance holds one popup and the data for a single menu opening; it is its own click
 * listener for every item it shows.
 */
public class MenuController implements View.OnClickListener {
    private MenuViewImpl mMenuViewImpl;
    private Activity mActivity;
    /**
     * Stays null unless the Status overload of setDatas set it; several actions check the status
     * first and only then fall back to the comment.
     */
    private Status mStatus = null;
    private Comment mComment = null;
    private View mMenuView;
    private PopupWindow mPopupMenu;
    private RemovableList mRemovableList;
    /**
     * Index of the item in the caller's list, passed back to RemovableList or a favorites adapter
     * when a delete or unfavorite succeeds.
     */
    private int mPosition;
    private View mContentView;
    /**
     * Chooses both the set of items in showMenu and the vertical offset mode in
     * controlleTypeLocation.
     */
    private CallPage mCallPage;

    /**
     * Visible items in the order they were added; its size sets the popup height, and its index
     * drives the stagger of the entry animations.
     */
    private List<View> mItemViewList;
    private OauthActivity mOauthActivity;
    private BaseTask mTask;
    private TypeLocation mTypeLocation;

    /**
     * Reused buffer for the anchor's screen coordinates: index 0 is x and index 1 is y.
     */
    private int[] position = new int[2];

    /**
     * Full physical display height in pixels, taken in setMenu; show compares the anchor's y
     * position against it.
     */
    private int mScreenHeight;

    /**
     * Pixels left between the anchor's top edge and the bottom of the usable screen, computed on
     * each show.
     */
    private int mRestHeight;

    private int mPopupMenuHeight;

    /**
     * Read once per instance from dimension resources and cut to whole pixels; every item is
     * assumed to have this height when the popup height is estimated.
     */
    private int mItemHeight = (int) AppData.getResources().getDimension(R.dimen.menu_item_height);

    private int mItemWidth = (int) AppData.getResources().getDimension(R.dimen.menu_item_width);

    /**
     * Identifies the screen that opened the menu.
     */
    public static enum CallPage {
        StatusViewImpl, WeiboDetailListAdapter, WeiboDetailPagerItemFragment, CommentListAdapter, SingleWeiboDetailActivity, DraftboxFragment, OauthActivity
    }

    /**
     * Static shorthand for the constructor, so the setMenu, setDatas and show calls can be
     * chained.
     */
    public static MenuController builder(Context context) {
        return new MenuController(context);
    }

    public MenuController(Context context) {
        // Inflated with no parent, so the popup's WRAP_CONTENT size is what measures the menu.
        mMenuView = LayoutInflater.from(context).inflate(R.layout.layout_menu, null);
        mMenuViewImpl = new MenuViewImpl(mMenuView);
        mPopupMenu = new PopupWindow(mMenuView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        mPopupMenu.setOutsideTouchable(true);
        mPopupMenu.setFocusable(true);
        mPopupMenu.setAnimationStyle(R.style.Animation_PopupMenu);
        // An empty BitmapDrawable gives the popup a non-null background, which PopupWindow uses in
        // handling touches outside it.
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable(AppData.getResources()));
        // Default mode; controlleTypeLocation overrides it for every page except StatusViewImpl
        // and CommentListAdapter.
        mTypeLocation = TypeLocation.UP_TRANSLATION;
    }

    /**
     * Needs setMenu and setDatas to have run first, since it reads mItemViewList and
     * mScreenHeight. The RTL lint warning is suppressed because RIGHT gravity is used on purpose.
     */
    @SuppressLint("RtlHardcoded")
    public void show(View anchor) {
        anchor.getLocationOnScreen(position);
        if (AppData.isNightlyMode()) {
            mMenuView.setBackgroundResource(R.drawable.dialog_bg_night);
        } else {
            mMenuView.setBackgroundResource(R.drawable.dialog_bg);
        }

        // Estimated from item count only. For example, 4 items at 48 px give 192 px.
        mPopupMenuHeight = mItemHeight * mItemViewList.size();
        // Example: with a 1920 px screen, an anchor at y 1700 and no navigation bar, 220 px
        // remain. That is more than 192, so the menu drops down; with the anchor at y 1800, only
        // 120 px remain and it opens upward.
        mRestHeight = mScreenHeight - position[1]
                - CommonUtils.getTransparentNavigationBarHeight(
                        mActivity == null ? AppData.getContext() : mActivity);
        // With RIGHT gravity, x is the gap from the screen's right edge, not from the left.
        int x = (int) AppData.getResources().getDimension(R.dimen.menu_horizon_margin);
        // Strictly greater. When the remaining space exactly equals the menu height, the menu
        // still opens upward.
        if (mRestHeight > mPopupMenuHeight) {
            int y = position[1];
            // Up mode shifts the popup's top above the anchor's top by the below-margin, and down
            // mode shifts it lower by the same amount.
            if (mTypeLocation == TypeLocation.UP_TRANSLATION) {
                y -= (int) AppData.getResources().getDimension(R.dimen.menu_below_margin);
            } else if (mTypeLocation == TypeLocation.DOWN_TRANLATION) {
                y += (int) AppData.getResources().getDimension(R.dimen.menu_below_margin);
            } else {
                // In no-offset mode, only the single-weibo screen gets a small downward nudge of
                // 10 units converted to pixels; the OauthActivity page opens exactly at the
                // anchor's y.
                if (CallPage.SingleWeiboDetailActivity.equals(mCallPage)) {
                    y += CommonUtils.convertDimenToPix(10);
                }
            }

            // TOP gravity makes y the distance from the screen top, so the popup's top edge sits
            // near the anchor's top.
            mPopupMenu.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, x, y);
            showDownItemViewAnimation();

        } else {
            // With BOTTOM gravity, y is measured up from the screen bottom. screenHeight minus
            // anchorY is the anchor's distance from the bottom, so the popup's bottom edge sits
            // above the anchor's top, raised by the up-margin.
            int y = mScreenHeight - position[1]
                    - (int) AppData.getResources().getDimension(R.dimen.menu_up_margin);
            mPopupMenu.showAtLocation(anchor, Gravity.RIGHT | Gravity.BOTTOM, x, y);
            showUpItemViewAnimation();
        }
    }

    /**
     * Replaces only the removal callback, which both delete success handlers read.
     */
    public void setRemovableList(RemovableList removableList) {
        mRemovableList = removableList;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. This method also
     * creates the item list, so it has to run before any setDatas call.
     */
    public MenuController setMenu(final Context context, int position, View contentView,
            RemovableList removableList) {
        mActivity = (Activity) context;
        mPosition = position;
        mRemovableList = removableList;
        mContentView = contentView;
        mItemViewList = new ArrayList<View>();
        // Uses the real display size, which includes the system bars; show subtracts the
        // navigation bar height separately.
        mScreenHeight = CommonUtils.getDislayRealSize(mActivity).y;
        return this;
    }

    /**
     * showMenu runs before controlleTypeLocation, though neither depends on the other. Both switch
     * on mCallPage, so callPage must not be null.
     */
    public MenuController setDatas(Status status, CallPage callPage) {
        mStatus = status;
        mCallPage = callPage;
        showMenu();
        controlleTypeLocation();
        return this;
    }

    /**
     * Same steps as the Status overload, but stores a comment, which the copy, inside, delete,
     * comment and repost actions fall back to when no status is set.
     */
    public MenuController setDatas(Comment comment, CallPage callPage) {
        mComment = comment;
        mCallPage = callPage;
        showMenu();
        controlleTypeLocation();
        return this;
    }

    /**
     * Stores a draft task; its presence decides that delete removes the draft instead of a status
     * or comment, and edit and send both read its id.
     */
    public MenuController setDatas(BaseTask task, CallPage callPage) {
        mTask = task;
        mCallPage = callPage;
        showMenu();
        controlleTypeLocation();
        return this;
    }

    /**
     * Stores the login activity, which the two login items call back into.
     */
    public MenuController setDatas(OauthActivity oauthActivity, CallPage callPage) {
        mOauthActivity = oauthActivity;
        mCallPage = callPage;
        showMenu();
        controlleTypeLocation();
        return this;
    }

    /**
     * Items are added in the order they appear in the menu and animate. The StatusViewImpl and
     * SingleWeiboDetailActivity pages dereference mStatus, so they need the Status overload of
     * setDatas.
     */
    private void showMenu() {
        switch (mCallPage) {
            case StatusViewImpl:
                showMenuItem(mMenuViewImpl.getMenuZan());
                showMenuItem(mMenuViewImpl.getMenuFav());
                showMenuItem(mMenuViewImpl.getMenuCopy());
                showMenuItem(mMenuViewImpl.getMenuShare());

                if (mStatus.retweeted_status != null) {
                    showMenuItem(mMenuViewImpl.getMenuInside());
                }
                if (mStatus.isMyMessage()) {
                    showMenuItem(mMenuViewImpl.getMenuDelete());
                }
                break;
            case WeiboDetailListAdapter:
                showMenuItem(mMenuViewImpl.getMenuCopy());
                showMenuItem(mMenuViewImpl.getMenuShare());
                showMenuItem(mMenuViewImpl.getMenuComment());
                showMenuItem(mMenuViewImpl.getMenuRepost());
                break;
            case WeiboDetailPagerItemFragment:
                showMenuItem(mMenuViewImpl.getMenuCopy());
                showMenuItem(mMenuViewImpl.getMenuShare());
                showMenuItem(mMenuViewImpl.getMenuComment());
                showMenuItem(mMenuViewImpl.getMenuRepost());

                // Each part is checked for null so a pager item without a comment or status still
                // gets a menu; delete appears only when the commented status is the user's own.
                if (mComment != null && mComment.status != null && mComment.status.isMyMessage()) {
                    showMenuItem(mMenuViewImpl.getMenuDelete());
                }
                break;
            case CommentListAdapter:
                showMenuItem(mMenuViewImpl.getMenuCopy());
                showMenuItem(mMenuViewImpl.getMenuShare());
                showMenuItem(mMenuViewImpl.getMenuInside());
                showMenuItem(mMenuViewImpl.getMenuDelete());
                break;
            case SingleWeiboDetailActivity:
                showMenuItem(mMenuViewImpl.getMenuZan());
                showMenuItem(mMenuViewImpl.getMenuFav());
                showMenuItem(mMenuViewImpl.getMenuCopy());
                showMenuItem(mMenuViewImpl.getMenuComment());
                showMenuItem(mMenuViewImpl.getMenuRepost());
                if (mStatus.isMyMessage()) {
                    showMenuItem(mMenuViewImpl.getMenuDelete());
                }
                if (mStatus.retweeted_status != null) {
                    showMenuItem(mMenuViewImpl.getMenuInside());
                }
                break;
            case DraftboxFragment:
                showMenuItem(mMenuViewImpl.getMenuDelete());
                showMenuItem(mMenuViewImpl.getMenuEdit());
                showMenuItem(mMenuViewImpl.getMenuSend());
                break;
            case OauthActivity:
                showMenuItem(mMenuViewImpl.getMenuFuubo());
                showMenuItem(mMenuViewImpl.getMenuFuuboMeizu());
                break;
            default:
                break;
        }
    }

    /**
     * Sets only the offset mode; whether the menu opens downward or upward is still decided in
     * show from the available height.
     */
    private void controlleTypeLocation() {
        switch (mCallPage) {
            case WeiboDetailListAdapter:
                mTypeLocation = TypeLocation.DOWN_TRANLATION;
                break;
            case WeiboDetailPagerItemFragment:
                mTypeLocation = TypeLocation.DOWN_TRANLATION;
                break;
            case SingleWeiboDetailActivity:
                mTypeLocation = TypeLocation.NO_TRANLATION;
                break;
            case DraftboxFragment:
                mTypeLocation = TypeLocation.DOWN_TRANLATION;
                break;
            case OauthActivity:
                mTypeLocation = TypeLocation.NO_TRANLATION;
                break;
            default:
                break;
        }
    }

    /**
     * Sets this controller as the listener so onClick gets the tap, and records the view for
     * height and animation.
     */
    private void showMenuItem(View itemView) {
        itemView.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(this);
        mItemViewList.add(itemView);
    }

    /**
     * Used when the menu opens below the anchor. Later items start further up and slide down into
     * place.
     */
    private void showDownItemViewAnimation() {
        for (int i = 0; i < mItemViewList.size(); i++) {
            View itemView = mItemViewList.get(i);
            // The offset grows with the square of the position. For example, items 0, 1 and 2
            // start at -1.3, -5.2 and -11.7 px, and each animates back to 0.
            itemView.setTranslationY(-((float) (1.3 * (i + 1) * (i + 1))));
            if (i > 1) {
                itemView.setAlpha(1 / (i - 1));
            }
            itemView.animate().translationY(0).alpha(1).setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }

    /**
     * Mirror of the downward animation for a menu opening above the anchor. Earlier items start
     * further down and slide up.
     */
    private void showUpItemViewAnimation() {
        int itemCount = mItemViewList.size();
        for (int i = 0; i < itemCount; i++) {
            View itemView = mItemViewList.get(i);
            // With 4 items, items 0 to 3 start 20.8, 11.7, 5.2 and 1.3 px below their final
            // position.
            itemView.setTranslationY((float) (1.3 * (itemCount - i) * (itemCount - i)));
            if (i < itemCount - 2) {
                itemView.setAlpha(i / (itemCount - 1));
            }
            itemView.animate().translationY(0).alpha(1).setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }

    /**
     * Checked first so an action that closes the popup some other way does not cause a second
     * dismiss.
     */
    private void dismiss() {
        if (mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
        }
    }

    /**
     * Hands the view to WeiboSnapshot with a transform that fills transparent areas and crops the
     * result; it returns true whatever the snapshot does.
     */
    protected boolean takeSnapShot(View v) {
        WeiboSnapshot.with(mActivity).takeSnapshot(v,
                new WeiboSnapshot.SnapshotTransformation() {
                    @Override
                    public Bitmap transform(Bitmap result) {
                        // A blank bitmap of the same size and config; filling it with the window
                        // background before drawing the snapshot on top leaves no transparent
                        // pixels.
                        Bitmap ret = Bitmap.createBitmap(result.getWidth(), result.getHeight(),
                                result.getConfig());
                        Canvas canvas = new Canvas(ret);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        int color = AppData.getColor(R.color.window_background_color);

                        paint.setColor(color);
                        canvas.drawColor(color);
                        canvas.drawBitmap(result, 0, 0, paint);

                        // The source is no longer needed once drawn into ret, so its pixel memory
                        // is released at once.
                        result.recycle();
                        // trim the bottom pixel row off the snapshot
                        result = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(),
                                ret.getHeight() - CommonUtils.convertDimenToPix(1));
                        // createBitmap with a smaller rectangle gives a separate bitmap here, so
                        // ret can be recycled after the crop.
                        ret.recycle();
                        return result;
                    }
                });
        return true;
    }

    @Override
    public void onClick(View v) {
        // Switches on the tapped item's view id. Every branch falls through to dismiss at the end.
        switch (v.getId()) {
            case R.id.menu_zan:
                AlertDialog.Builder declare = FuuboMaterialDialogBuilder.newBuilder(mActivity);

                // Posts the chosen text as a comment on the current status. The dialog row index
                // maps to the text: 0 and 1 are fixed strings, and 2 is the user's custom text
                // from preferences.
                DialogInterface.OnClickListener declareListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task belongs to the currently selected account, and its target comes
                        // from mStatus.
                        BaseTask task = new CommentTask(CurrentUser.getSelectedUserId());
                        task.setMessage(Message.BasicMessageInfo.fromMessage(mStatus));
                        Map<String, String> value = new HashMap<String, String>();
                        switch (which) {
                            case 0:
                                task.setText(AppData.getString(R.string.dialog_declare_like));
                                if (!value.isEmpty()) {
                                    value.clear();
                                }
                                value.put("declare_text",
                                        AppData.getString(R.string.dialog_declare_like));
                                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_DECLARE_WEIBO, value);
                                break;
                            case 1:
                                task.setText(AppData.getString(R.string.dialog_declare_candle));
                                if (!value.isEmpty()) {
                                    value.clear();
                                }
                                value.put("declare_text",
                                        AppData.getString(R.string.dialog_declare_candle));
                                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_DECLARE_WEIBO, value);
                                break;
                            case 2:
                                // Reads the preference again at tap time rather than using the
                                // customDeclare value captured when the dialog was built.
                                task.setText(PreferenceUtils.getPrefString(
                                        AppData.getString(R.string.pref_key_custom_declare), null));
                                if (!value.isEmpty()) {
                                    value.clear();
                                }
                                value.put(
                                        "declare_text",
                                        PreferenceUtils
                                                .getPrefString(
                                                        AppData.getString(R.string.pref_key_custom_declare),
                                                        null));
                                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_DECLARE_WEIBO, value);
                                break;
                            default:
                                break;
                        }
                        // The task is stored before sending, so it exists in the database while
                        // send runs.
                        task.updateOrSaveToDB();
                        task.send();
                    }
                };

                String customDeclare = PreferenceUtils.getPrefString(
                        AppData.getString(R.string.pref_key_custom_declare), null);

                // The custom text becomes a choice only when the user has set a non-empty one;
                // otherwise only the fixed choices are offered.
                if (!TextUtils.isEmpty(customDeclare)) {
                    String[] declareChoices = AppData.getResources().getStringArray(
                            R.array.declare_choices);
                    // Copies the fixed choices into an array one longer and puts the custom text
                    // in the new last slot.
                    declareChoices = Arrays.copyOf(declareChoices, declareChoices.length + 1);
                    declareChoices[declareChoices.length - 1] = customDeclare;
                    declare.setItems(declareChoices, declareListener);
                } else {
                    declare.setItems(R.array.declare_choices, declareListener);
                }

                declare.show();
                break;
            case R.id.menu_fav:
                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_FAVORITE_WEIBO);
                // Removing a favorite asks for confirmation first; adding one happens at once with
                // no dialog.
                if (mStatus.favorited) {
                    AlertDialog.Builder favBuilder = FuuboMaterialDialogBuilder.newBuilder(mActivity);

                    favBuilder.setMessage(R.string.dialog_delete_favorite)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Favorites.destroy(mStatus.id, mActivity, mStatus,
                                            new Favorites.FavoritesListener() {
                                                @Override
                                                public void onSuccess() {
                                                    // On the main screen the list is only refreshed,
                                                    // since the status stays visible. On the favorites
                                                    // screen the entry at mPosition is removed from
                                                    // whichever fragment adapter type is showing.
                                                    if (mActivity instanceof Fuubo) {
                                                        ((Fuubo) mActivity).getCurFragment().getAdapter()
                                                                .notifyDataSetChanged();
                                                    } else if (mActivity instanceof FavTweetsActivity) {
                                                        FavTweetsActivity activity = (FavTweetsActivity) mActivity;
                                                        if (activity.getFragment() instanceof FavTweetsFragment) {
                                                            ((FavTweetsFragment) activity.getFragment()).getAdapter()
                                                                    .remove(mPosition);
                                                        } else if (activity.getFragment() instanceof FavTweetsRecyclerFragment) {
                                                            ((FavTweetsRecyclerFragment) activity.getFragment()).getAdapter()
                                                                    .remove(mPosition);
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }).setNegativeButton(R.string.cancel, null);
                    favBuilder.show();
                } else {
                    // After adding, only the main screen's adapter is refreshed; other activities
                    // get no list update.
                    Favorites.create(mStatus.id, mActivity, mStatus,
                            new Favorites.FavoritesListener() {
                                @Override
                                public void onSuccess() {
                                    if (mActivity instanceof Fuubo) {
                                        ((Fuubo) mActivity).getCurFragment().getAdapter()
                                                .notifyDataSetChanged();
                                    }
                                }
                            });
                }
                break;
            case R.id.menu_copy:
                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_COPY_WEIBO_TEXT);
                // Status text wins when both are set. The success toast shows even when neither is
                // set and nothing was copied.
                if (mStatus != null) {
                    CommonUtils.clipText(mStatus.text);
                } else if (mComment != null) {
                    CommonUtils.clipText(mComment.text);
                }
                FuuboToast.makeText(mActivity, R.string.sd_toast_copy, FuuboToast.ToastType.SUCCESS, 2000L)
                        .show();
                break;
        
            case R.id.menu_share:
                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_SNAPSHOT_WEIBO);
                // Both checks are needed because takeSnapShot uses mActivity for WeiboSnapshot and
                // the content view as the source.
                if (mActivity != null && mContentView != null) {
                    takeSnapShot(mContentView);
                }
                break;
            case R.id.menu_inside:
                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_VIEW_ORIGIN_WEIBO);
                // Opens the retweeted original for a status, or the commented status for a
                // comment.
                if (mStatus != null) {
                    SingleWeiboDetailActivity.startViewWeibo(mStatus.retweeted_status.getJson());
                } else if (mComment != null) {
                    SingleWeiboDetailActivity.startViewWeibo(mComment.status.getJson());
                }
                break;
            case R.id.menu_delete:
                // A stored draft task means this menu came from the draft list, so delete removes
                // the draft record locally instead of calling the server.
                if (mTask != null) {
                    AlertDialog.Builder builder = FuuboMaterialDialogBuilder.newBuilder(mActivity);

                    builder.setMessage(R.string.dialog_delete_draft)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new TaskDataHelper().delete(mTask);
                                }
                            }).setNegativeButton(R.string.cancel, null);
                    builder.show();
                } else {
                    AlertDialog.Builder builder = FuuboMaterialDialogBuilder.newBuilder(mActivity);

                    builder.setMessage(R.string.dialog_delete_status)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Status takes priority over comment, matching the other
                                    // actions.
                                    if (mStatus != null) {
                                        Statuses.destroy(mStatus.id, mActivity,
                                                new Statuses.OnDeleteListener() {

                                                    @Override
                                                    public void onSuccess() {
                                                        // The list entry is removed only after the server
                                                        // confirms the deletion, and only when a callback
                                                        // was supplied.
                                                        if (mRemovableList != null) {
                                                            mRemovableList.remove(mPosition);
                                                        }
                                                    }
                                                });
                                    } else if (mComment != null) {
                                        Comments.destroy(mComment.id, mActivity,
                                                new Comments.OnDeleteListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        if (mRemovableList != null) {
                                                            mRemovableList.remove(mPosition);

                                                            // The unread comment notification is cleared only on
                                                            // this path, when a removal callback exists.
                                                            NotificationUtils.clearUnreadCmtNotification();
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
                break;
            case R.id.menu_comment:
                if (mStatus != null) {
                    WeiboEditorActivity.startComment(mStatus);
                } else if (mComment != null) {
                    WeiboEditorActivity.startReply(mComment);
                }
                break;
            case R.id.menu_repost:
                if (mStatus != null) {
                    WeiboEditorActivity.startRepost(mStatus);
                } else if (mComment != null) {
                    WeiboEditorActivity.startRepostComment(mComment);
                }
                break;
            case R.id.menu_edit:
                Intent intent = new Intent(mActivity, WeiboEditorActivity.class);
                // The editor gets the draft's id and type as extras to load it.
                intent.putExtra("extra_task_id", mTask.getId());
                intent.putExtra("extra_task_type", mTask.getType());
                mActivity.startActivity(intent);
                break;
            case R.id.menu_send:
                // Uses the application context, so starting the service does not depend on
                // mActivity.
                Context context = AppData.getContext();
                Intent sendintent = new Intent(context, FuuboService.class);
                sendintent.putExtra("extra_task_id", mTask.getId());
                // The service picks the task by the id extra and runs it because of this action
                // string.
                sendintent.setAction("me.imid.TASK_EXECUTE");
                context.startService(sendintent);
                break;
            case R.id.menu_fuubo:
                // Index 0 and index 1 pick which API key the login flow uses before it restarts.
                mOauthActivity.setApiKeyIndex(0);
                mOauthActivity.refreshAndOauth();
                break;
            case R.id.menu_fuubo_meizu:
                mOauthActivity.setApiKeyIndex(1);
                mOauthActivity.refreshAndOauth();
                break;
            default:
                break;
        }
        // Runs after every branch, including ids with no action, so any tap closes the menu.
        dismiss();
    }

    /**
     * Vertical offset applied when the menu drops below the anchor: shift up, no shift, or shift
     * down by the below-margin.
     */
    public static enum TypeLocation {
        UP_TRANSLATION, NO_TRANLATION, DOWN_TRANLATION
    }

    /**
     * Callback that lets the host list drop the entry at the given position after a successful
     * delete.
     */
    public interface RemovableList {
        public void remove(int position);
    }

}
