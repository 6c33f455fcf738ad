/*
 * Binds the buttons in a SmartDrawer's child view, shows or hides each one together with its
 * divider, and routes their clicks and long presses. A single caller-supplied View.OnClickListener
 * receives every button click and must tell them apart by view id. Long presses show a hint
 * through a ColorToast and are wired only by setColorToast; for the fav, comment, ret and share
 * buttons an optional BtnLongClickCallback is asked first. Construction reads the left-hand
 * preference and aligns the drawer child to that side.
 */
package me.imid.fuubo.widget;

import android.view.View;
import android.widget.RelativeLayout;

import me.imid.common.utils.PreferenceUtils;
import me.imid.common.views.ColorToast;
import me.imid.common.views.SmartDrawer;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

public class SmartDrawerController {
    private SmartDrawer mSmartDrawer;
    /**
     * The comment, ret, zhihu and refresh buttons are null-checked wherever they are used; share
     * and declare only in their visibility setters; the remaining buttons are used without checks.
     */
    private View sd_btn_comment_divider;
    private View sd_btn_comment;
    private View sd_btn_copy;
    private View sd_btn_fav_divider;
    private View sd_btn_fav;
    private View sd_btn_del_divider;
    private View sd_btn_del;
    private View sd_btn_view_divider;
    private View sd_btn_view;
    private View sd_btn_ret_divider;
    private View sd_btn_ret;
    private View sd_btn_share_divider;
    private View sd_btn_share;
    /**
     * Bound to the view with id sd_btn_like_divider; setShowDeclareBtn toggles that view together
     * with the declare button.
     */
    private View sd_btn_declare_divider;
    private View sd_btn_declare;
    private View sd_btn_zhihu;
    private View sd_btn_refresh;
    private ColorToast mColorToast;
    private BtnLongClickCallback mBtnLongClickCallback;

    /**
     * Each method runs on a long press of its button; returning true suppresses the default hint
     * toast, and returning false lets it show.
     */
    public interface BtnLongClickCallback{
        boolean sd_btn_cmt_onLongClick();
        boolean sd_btn_fav_onLongClick();
        boolean sd_btn_ret_onLongClick();
        boolean sd_btn_share_onLongClick();
    }

    public SmartDrawerController(SmartDrawer smartDrawer) {
        mSmartDrawer = smartDrawer;
        findViews(smartDrawer);
    }

    public SmartDrawer getSmartDrawer() {
        return mSmartDrawer;
    }

    private void findViews(SmartDrawer smartDrawer) {
        // Every button is looked up in the drawer's child view, so an id absent from that layout
        // leaves the matching field null.
        View view = smartDrawer.getChildView();
        sd_btn_copy = view.findViewById(R.id.sd_btn_copy);
        sd_btn_fav = view.findViewById(R.id.sd_btn_fav);
        sd_btn_del = view.findViewById(R.id.sd_btn_del);
        sd_btn_view = view.findViewById(R.id.sd_btn_view);
        sd_btn_refresh = view.findViewById(R.id.sd_btn_refresh);

        sd_btn_view_divider = view.findViewById(R.id.sd_btn_view_divider);
        sd_btn_del_divider = view.findViewById(R.id.sd_btn_del_divider);
        sd_btn_fav_divider = view.findViewById(R.id.sd_btn_fav_divider);

        sd_btn_zhihu = view.findViewById(R.id.sd_btn_zhihu);

        sd_btn_comment = view.findViewById(R.id.sd_btn_comment);
        sd_btn_comment_divider = view.findViewById(R.id.sd_btn_comment_divider);

        sd_btn_ret = view.findViewById(R.id.sd_btn_ret);
        sd_btn_ret_divider = view.findViewById(R.id.sd_btn_ret_divider);

        sd_btn_share = view.findViewById(R.id.sd_btn_share);
        sd_btn_share_divider = view.findViewById(R.id.sd_btn_share_divider);

        sd_btn_declare = view.findViewById(R.id.sd_btn_declare);
        sd_btn_declare_divider = view.findViewById(R.id.sd_btn_like_divider);

        // Defaults to false, so without a stored preference the drawer child is aligned to the
        // parent's right edge.
        boolean lefthand = PreferenceUtils.getPrefBoolean(AppData.getString(R.string.pref_key_lefthand), false);
        smartDrawer.setChildRule(lefthand ? RelativeLayout.ALIGN_PARENT_LEFT
                : RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * The button and its divider always change together, so a hidden button leaves no stray
     * separator; the other visibility setters follow the same pattern.
     */
    public void setShowViewBtn(boolean mShowViewBtn) {
        if (mShowViewBtn) {
            sd_btn_view.setVisibility(View.VISIBLE);
            sd_btn_view_divider.setVisibility(View.VISIBLE);
        } else {
            sd_btn_view.setVisibility(View.GONE);
            sd_btn_view_divider.setVisibility(View.GONE);
        }
    }

    public void setShowDelBtn(boolean mShowDelBtn) {
        if (mShowDelBtn) {
            sd_btn_del.setVisibility(View.VISIBLE);
            sd_btn_del_divider.setVisibility(View.VISIBLE);
        } else {
            sd_btn_del.setVisibility(View.GONE);
            sd_btn_del_divider.setVisibility(View.GONE);
        }
    }

    public void setShowFavBtn(boolean mShowFavBtn) {
        if (mShowFavBtn) {
            sd_btn_fav.setVisibility(View.VISIBLE);
            sd_btn_fav_divider.setVisibility(View.VISIBLE);
        } else {
            sd_btn_fav.setVisibility(View.GONE);
            sd_btn_fav_divider.setVisibility(View.GONE);
        }
    }

    public void setShowCommentBtn(boolean mShowCommentBtn) {
        // Only the button is checked for null; its divider is expected to be present whenever the
        // button is.
        if(sd_btn_comment != null){
            if (mShowCommentBtn) {
                sd_btn_comment.setVisibility(View.VISIBLE);
                sd_btn_comment_divider.setVisibility(View.VISIBLE);
            } else {
                sd_btn_comment.setVisibility(View.GONE);
                sd_btn_comment_divider.setVisibility(View.GONE);
            }
        }
    }

    public void setShowRetBtn(boolean mShowRetBtn) {
        if(sd_btn_ret != null) {
            if (mShowRetBtn) {
                sd_btn_ret.setVisibility(View.VISIBLE);
                sd_btn_ret_divider.setVisibility(View.VISIBLE);
            } else {
                sd_btn_ret.setVisibility(View.GONE);
                sd_btn_ret_divider.setVisibility(View.GONE);
            }
        }
    }

    public void setShowShareBtn(boolean show) {
        if (sd_btn_share != null) {
            if (show) {
                sd_btn_share.setVisibility(View.VISIBLE);
                sd_btn_share_divider.setVisibility(View.VISIBLE);
            } else {
                sd_btn_share.setVisibility(View.GONE);
                sd_btn_share_divider.setVisibility(View.GONE);
            }
        }
    }

    public void setShowDeclareBtn(boolean show) {
        if (sd_btn_declare != null) {
            if (show) {
                sd_btn_declare.setVisibility(View.VISIBLE);
                sd_btn_declare_divider.setVisibility(View.VISIBLE);
            } else {
                sd_btn_declare.setVisibility(View.GONE);
                sd_btn_declare_divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The only place that attaches the long-click listener; until it runs, long presses on these
     * buttons give no hint. The listener field is set by its initializer before the constructor
     * body runs, so it is not null here. Passing null keeps the listeners attached but makes them
     * report presses as unhandled.
     */
    public void setColorToast(ColorToast colorToast) {
        mColorToast = colorToast;
        sd_btn_copy.setOnLongClickListener(mOnLongClickListener);
        sd_btn_fav.setOnLongClickListener(mOnLongClickListener);
        sd_btn_del.setOnLongClickListener(mOnLongClickListener);
        sd_btn_view.setOnLongClickListener(mOnLongClickListener);
        sd_btn_share.setOnLongClickListener(mOnLongClickListener);
        sd_btn_declare.setOnLongClickListener(mOnLongClickListener);
        if (sd_btn_comment != null) {
            sd_btn_comment.setOnLongClickListener(mOnLongClickListener);
        }
        if (sd_btn_ret != null) {
            sd_btn_ret.setOnLongClickListener(mOnLongClickListener);
        }
        if(sd_btn_zhihu != null){
            sd_btn_zhihu.setOnLongClickListener(mOnLongClickListener);
        }
        if(sd_btn_refresh != null){
            sd_btn_refresh.setOnLongClickListener(mOnLongClickListener);
        }
    }

    /**
     * The same listener serves every button, so it has to branch on view.getId() to tell them
     * apart.
     */
    public void setBtnOnClickListener(View.OnClickListener listener) {
        if(sd_btn_comment != null) {
            sd_btn_comment.setOnClickListener(listener);
        }
        if (sd_btn_ret != null) {
            sd_btn_ret.setOnClickListener(listener);
        }
        sd_btn_copy.setOnClickListener(listener);
        sd_btn_fav.setOnClickListener(listener);
        sd_btn_del.setOnClickListener(listener);
        sd_btn_view.setOnClickListener(listener);
        sd_btn_share.setOnClickListener(listener);
        sd_btn_declare.setOnClickListener(listener);
        if(sd_btn_zhihu != null){
            sd_btn_zhihu.setOnClickListener(listener);
        }
        if(sd_btn_refresh != null){
            sd_btn_refresh.setOnClickListener(listener);
        }
    }

    /**
     * One listener shared by all buttons, dispatching on the pressed view's id.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Without a toast the long press is reported as not handled.
            if (mColorToast == null)
                return false;

            switch (view.getId()) {

                case R.id.sd_btn_copy:
                    mColorToast.makeText(R.string.sd_btn_copy, 2500L);
                    break;
                case R.id.sd_btn_fav:
                    // The callback runs first; the default hint shows only when no callback is set
                    // or it returns false. The comment, ret and share cases below work the same
                    // way.
                    if(mBtnLongClickCallback == null ||
                            !mBtnLongClickCallback.sd_btn_fav_onLongClick()){
                        mColorToast.makeText(R.string.sd_btn_fav, 2500L);
                    }
                    break;
                case R.id.sd_btn_del:
                    mColorToast.makeText(R.string.sd_btn_del, 2500L);
                    break;
                case R.id.sd_btn_comment:
                    if(mBtnLongClickCallback == null ||
                            !mBtnLongClickCallback.sd_btn_cmt_onLongClick()) {
                        mColorToast.makeText(R.string.sd_btn_cmt, 2500L);
                    }
                    break;
                case R.id.sd_btn_ret:
                    if(mBtnLongClickCallback == null ||
                            !mBtnLongClickCallback.sd_btn_ret_onLongClick()) {
                        mColorToast.makeText(R.string.sd_btn_ret, 2500L);
                    }
                    break;
                case R.id.sd_btn_view:
                    mColorToast.makeText(R.string.sd_btn_view, 2500L);
                    break;
                case R.id.sd_btn_share:
                    if(mBtnLongClickCallback == null ||
                            !mBtnLongClickCallback.sd_btn_share_onLongClick()) {
                        mColorToast.makeText(R.string.sd_btn_share, 2500L);
                    }
                    break;

                case R.id.sd_btn_declare:
                    // The declare hint uses a duration of 4000, against 2500 for every other hint.
                    mColorToast.makeText(R.string.sd_btn_declare, 4000L);
                    break;

                case R.id.sd_btn_zhihu:
                    mColorToast.makeText(R.string.sd_btn_zhihu, 2500L);
                    break;

                case R.id.sd_btn_refresh:
                    mColorToast.makeText(R.string.sd_btn_refresh, 2500L);
                    break;

                default:
                    break;
            }

            // Every press that gets past the toast check counts as handled, whether a hint showed,
            // a callback took over or the id matched no case.
            return true;
        }
    };

    public void setBtnLongClickCallback(BtnLongClickCallback btnLongClickCallback) {
        mBtnLongClickCallback = btnLongClickCallback;
    }
}
