/*
 * Wraps a SmartDrawer whose child layout holds a row of message action buttons, looking them all
 * up once in the constructor and placing the drawer on the left or right from a stored preference.
 * Callers then show or hide single buttons together with their dividers, attach one shared click
 * listener, and enable long-press hints through setColorToast. A long press shows a ColorToast
 * naming the button. For comment, ret and share, an optional BtnLongClickCallback is asked first
 * and can stop that toast by returning true.
 */
package me.imid.fuubo.views;

import android.view.View;
import android.widget.RelativeLayout;

import me.imid.common.utils.PreferenceUtils;
import me.imid.common.views.ColorToast;
import me.imid.common.views.SmartDrawer;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

public class MessageSmartDrawer {

    private SmartDrawer mSmartDrawer;

    private BtnLongClickCallback mBtnLongClickCallback;

    public MessageSmartDrawer(SmartDrawer smartDrawer) {
        mSmartDrawer = smartDrawer;
        // The lookups read smartDrawer.getChildView(), so the drawer's child layout must already
        // exist when this wrapper is built.
        findViews(smartDrawer);
    }

    public SmartDrawer getSmartDrawer() {
        return mSmartDrawer;
    }

    // my views
    private View sd_btn_copy, sd_btn_fav, sd_btn_del, sd_btn_view, sd_btn_comment, sd_btn_ret, sd_btn_zhihu, sd_btn_share, sd_btn_refresh;
    /**
     * Each divider pairs with the button of the same prefix; copy, zhihu and refresh have no
     * divider field.
     */
    private View sd_btn_view_divider, sd_btn_del_divider, sd_btn_fav_divider, sd_btn_comment_divider, sd_btn_ret_divider, sd_btn_share_divider;

    /**
     * Find my views
     */
    private void findViews(SmartDrawer smartDrawer) {
        // findViewById returns null for ids missing from this layout, which is why the comment,
        // ret, share, zhihu and refresh code checks for null; copy, fav, del and view are used
        // unchecked, so the layout must contain them.
        View root = smartDrawer.getChildView();
        sd_btn_copy = root.findViewById(R.id.sd_btn_copy);
        sd_btn_fav = root.findViewById(R.id.sd_btn_fav);
        sd_btn_del = root.findViewById(R.id.sd_btn_del);
        sd_btn_view = root.findViewById(R.id.sd_btn_view);

        sd_btn_refresh = root.findViewById(R.id.sd_btn_refresh);

        sd_btn_view_divider = root.findViewById(R.id.sd_btn_view_divider);
        sd_btn_del_divider = root.findViewById(R.id.sd_btn_del_divider);
        sd_btn_fav_divider = root.findViewById(R.id.sd_btn_fav_divider);

        sd_btn_zhihu = root.findViewById(R.id.sd_btn_zhihu);

        sd_btn_comment = root.findViewById(R.id.sd_btn_comment);
        sd_btn_comment_divider = root.findViewById(R.id.sd_btn_comment_divider);

        sd_btn_ret = root.findViewById(R.id.sd_btn_ret);
        sd_btn_ret_divider = root.findViewById(R.id.sd_btn_ret_divider);

        sd_btn_share = root.findViewById(R.id.sd_btn_share);
        sd_btn_share_divider = root.findViewById(R.id.sd_btn_share_divider);

        //设置SmartDrawer位置规则
        smartDrawer.setChildRule(
                PreferenceUtils.getPrefBoolean(
                        AppData.getString(R.string.pref_key_lefthand), false) ?
                        RelativeLayout.ALIGN_PARENT_LEFT
                        :
                        RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button and its divider take no space and no stray
     * separator is left in the row.
     */
    public void setShowViewBtn(boolean enable) {
        if (enable) {
            sd_btn_view.setVisibility(View.VISIBLE);
            sd_btn_view_divider.setVisibility(View.VISIBLE);
        } else {
            sd_btn_view.setVisibility(View.GONE);
            sd_btn_view_divider.setVisibility(View.GONE);
        }
    }

    public void setShowDelBtn(boolean enable) {
        if (enable) {
            sd_btn_del.setVisibility(View.VISIBLE);
            sd_btn_del_divider.setVisibility(View.VISIBLE);
        } else {
            sd_btn_del.setVisibility(View.GONE);
            sd_btn_del_divider.setVisibility(View.GONE);
        }
    }

    public void setShowFavBtn(boolean enable) {
        if (enable) {
            sd_btn_fav.setVisibility(View.VISIBLE);
            sd_btn_fav_divider.setVisibility(View.VISIBLE);
        } else {
            sd_btn_fav.setVisibility(View.GONE);
            sd_btn_fav_divider.setVisibility(View.GONE);
        }
    }

    public void setShowCommentBtn(boolean enable) {
        // Only the button is null-checked; the divider is assumed to exist whenever the button
        // does.
        if (sd_btn_comment != null) {
            if (enable) {
                sd_btn_comment.setVisibility(View.VISIBLE);
                sd_btn_comment_divider.setVisibility(View.VISIBLE);
            } else {
                sd_btn_comment.setVisibility(View.GONE);
                sd_btn_comment_divider.setVisibility(View.GONE);
            }
        }
    }

    public void setShowRetBtn(boolean enable) {
        if (sd_btn_ret != null) {
            if (enable) {
                sd_btn_ret.setVisibility(View.VISIBLE);
                sd_btn_ret_divider.setVisibility(View.VISIBLE);
            } else {
                sd_btn_ret.setVisibility(View.GONE);
                sd_btn_ret_divider.setVisibility(View.GONE);
            }
        }
    }

    public void setShowShareBtn(boolean enable) {
        if (sd_btn_share != null) {
            if (enable) {
                sd_btn_share.setVisibility(View.VISIBLE);
                sd_btn_share_divider.setVisibility(View.VISIBLE);
            } else {
                sd_btn_share.setVisibility(View.GONE);
                sd_btn_share_divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Long-click listeners are attached only here, so until this is called long presses get no
     * hint at all; share is used without the null check the comment, ret, zhihu and refresh
     * buttons get.
     */
    public void setColorToast(ColorToast colorToast) {
        mColorToast = colorToast;
        sd_btn_copy.setOnLongClickListener(mOnLongClickListener);
        sd_btn_fav.setOnLongClickListener(mOnLongClickListener);
        sd_btn_del.setOnLongClickListener(mOnLongClickListener);
        sd_btn_view.setOnLongClickListener(mOnLongClickListener);

        sd_btn_share.setOnLongClickListener(mOnLongClickListener);

        if (sd_btn_comment != null) {
            sd_btn_comment.setOnLongClickListener(mOnLongClickListener);
        }
        if (sd_btn_ret != null) {
            sd_btn_ret.setOnLongClickListener(mOnLongClickListener);
        }
        if (sd_btn_zhihu != null) {
            sd_btn_zhihu.setOnLongClickListener(mOnLongClickListener);
        }
        if (sd_btn_refresh != null) {
            sd_btn_refresh.setOnLongClickListener(mOnLongClickListener);
        }
    }

    /**
     * One listener serves every button, so the caller must tell them apart by view id.
     */
    public void setBtnOnClickListener(View.OnClickListener onClickListener) {
        if (sd_btn_comment != null) {
            sd_btn_comment.setOnClickListener(onClickListener);
        }
        if (sd_btn_ret != null) {
            sd_btn_ret.setOnClickListener(onClickListener);
        }
        sd_btn_copy.setOnClickListener(onClickListener);
        sd_btn_fav.setOnClickListener(onClickListener);
        sd_btn_del.setOnClickListener(onClickListener);
        sd_btn_view.setOnClickListener(onClickListener);

        sd_btn_share.setOnClickListener(onClickListener);

        if (sd_btn_zhihu != null) {
            sd_btn_zhihu.setOnClickListener(onClickListener);
        }
        if (sd_btn_refresh != null) {
            sd_btn_refresh.setOnClickListener(onClickListener);
        }
    }

    /**
     * Read on every long press, so it can be set or replaced before or after setColorToast.
     */
    public void setBtnLongClickCallback(BtnLongClickCallback btnLongClickCallback) {
        mBtnLongClickCallback = btnLongClickCallback;
    }

    private ColorToast mColorToast;

    /**
     * Shared by all buttons and dispatched on the pressed view's id.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // With no toast set the press is left unconsumed, so the platform may still deliver a
            // normal click on release.
            if (mColorToast == null) return false;

            // An id not listed here shows nothing but still reaches the final return true.
            switch (v.getId()) {
                case R.id.sd_btn_fav:
                    mColorToast.makeText(R.string.sd_btn_fav, 2500L);
                    break;
                case R.id.sd_btn_copy:
                    mColorToast.makeText(R.string.sd_btn_copy, 2500L);
                    break;
                case R.id.sd_btn_del:
                    mColorToast.makeText(R.string.sd_btn_del, 2500L);
                    break;
                case R.id.sd_btn_view:
                    mColorToast.makeText(R.string.sd_btn_view, 2500L);
                    break;
                case R.id.sd_btn_refresh:
                    mColorToast.makeText(R.string.sd_btn_refresh, 2500L);
                    break;
                case R.id.sd_btn_zhihu:
                    mColorToast.makeText(R.string.sd_btn_zhihu, 2500L);
                    break;
                case R.id.sd_btn_comment:
                    // Example: a callback returning true means it handled the press and no toast
                    // appears; a missing callback or a false result shows the comment label, taken
                    // from sd_btn_cmt rather than a string named after the button id.
                    if (mBtnLongClickCallback == null || !mBtnLongClickCallback.sd_btn_cmt_onLongClick()) {
                        mColorToast.makeText(R.string.sd_btn_cmt, 2500L);
                    }
                    break;
                case R.id.sd_btn_ret:
                    // Same rule as the comment button: the ret label shows only when no callback
                    // is set or the callback returns false.
                    if (mBtnLongClickCallback == null || !mBtnLongClickCallback.sd_btn_ret_onLongClick()) {
                        mColorToast.makeText(R.string.sd_btn_ret, 2500L);
                    }
                    break;

                case R.id.sd_btn_share:
                    // Same rule again for share, with the sd_btn_share label as the fallback.
                    if (mBtnLongClickCallback == null || !mBtnLongClickCallback.sd_btn_share_onLongClick()) {
                        mColorToast.makeText(R.string.sd_btn_share, 2500L);
                    }
                    break;
            }

            // Returning true consumes the long press, so the shared click listener is not fired as
            // well.
            return true;
        }
    };

    /**
     * Each method returns true when it has handled the long press itself, which suppresses the
     * default toast; copy, fav, del, view, zhihu and refresh have no hook and always use their
     * fixed label.
     */
    public interface BtnLongClickCallback {
        boolean sd_btn_cmt_onLongClick();

        boolean sd_btn_ret_onLongClick();

        boolean sd_btn_share_onLongClick();
    }
}
