/*
 * Binds a timeline status (a post that may carry a retweeted post) onto an IStatusView and handles
 * taps and long presses on that view. Either constructor sets up mStatusView, reads the no-image
 * flag from the hosting activity, and then registers this object as click and long-click listener
 * on the view's parts. bind stores the status and position, hides every picture view, recolors the
 * texts and fills the repost and comment counts; doBind then loads the pictures and avatar. The
 * click handlers read mStatus, so they always act on whichever status was bound last.
 */
package me.imid.fuubo.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.type.weibo.StatusPicUrls;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.activity.WeiboEditorActivity;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;
import me.imid.fuubo.ui.utils.FastImageLoader;
import me.imid.fuubo.ui.view.IStatusView;
import me.imid.fuubo.ui.view.StatusViewHolder;
import me.imid.fuubo.ui.view.StatusViewImpl;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;
import me.imid.fuubo.widget.EmptyView;

/**
 * Abstract only because the tap on the post body is left to subclasses through onHolderClick; the
 * instance is its own listener for every child view wired in init.
 */
public abstract class StatusControllerImpl implements View.OnClickListener, View.OnLongClickListener, IStatusController {

    /**
     * Read once when the class loads and filled by String.format with an int count in
     * setWeiboCount and setRetweetWeiboCount.
     */
    protected static final String REPOST_FORMATTER = AppData.getString(R.string.timeline_repost_formatter);
    protected static final String COMMENT_FORMATTER = AppData.getString(R.string.timeline_comment_formatter);
    /**
     * Pixel size handed to the image loader for every avatar.
     */
    public static final int USER_AVATAR_SIZE = AppData.getDimensionPixelSize(R.dimen.timeline_user_avatar_size);

    protected Context mContext;
    protected Activity mActivity;
    protected IStatusView mStatusView;
    /**
     * Set only by checkImageMode and stays false when the context is not a BaseFuuboActivity; when
     * true, loadAllImage loads no pictures at all.
     */
    protected boolean mNoImageMode;
    /**
     * Status from the latest bind or doBind; the click handlers dereference it, so a click before
     * any bind would fail.
     */
    protected Status mStatus;
    /**
     * List position from bind, handed to the menu so that removing a post removes the matching
     * adapter row.
     */
    protected int mPosition;
    /**
     * Set only by this constructor; stays null when the controller is built from a
     * StatusViewHolder.
     */
    protected ListView mListView;

    /**
     * The view wrapper comes from the overridable newStatusView, and the context must be an
     * Activity or the cast below throws ClassCastException.
     */
    public StatusControllerImpl(View contentView, ListView listView) {
        mListView = listView;
        mContext = contentView.getContext();
        mActivity = (Activity) mContext;
        mStatusView = newStatusView(contentView);
        checkImageMode();
        init();
    }


    /**
     * Reuses an existing holder as the view instead of wrapping a content view.
     */
    public StatusControllerImpl(Context context, StatusViewHolder handler) {
        mContext = context;
        mActivity = (Activity) mContext;
        mStatusView = handler;
        checkImageMode();
        init();
    }

    /**
     * Contexts that are not a BaseFuuboActivity leave mNoImageMode unchanged.
     */
    public void checkImageMode() {
        if (mContext instanceof BaseFuuboActivity && mContext != null) {
            BaseFuuboActivity baseSDActivity = (BaseFuuboActivity) mContext;
            mNoImageMode = baseSDActivity.isNoImageMode();
        }
    }

    /**
     * Runs once per controller; bind does not register listeners again, so the same listeners
     * serve every status bound later to this recycled view.
     */
    private void init() {
        mStatusView.getIconRetweet().setImageDrawable(AppData.getDrawable(R.mipmap.ic_retweet_fuubo));
        mStatusView.getIconComment().setImageDrawable(AppData.getDrawable(R.mipmap.ic_comment_fuubo));
        mStatusView.getIconMore().setImageDrawable(AppData.getDrawable(R.mipmap.ic_more_fuubo));

        // Picture groups backed by EmptyView are skipped, so their image arrays are never walked.
        if (!(mStatusView.getLayoutMultiPic() instanceof EmptyView)) {
            for (ImageView iv : mStatusView.getImagesMultiPic()) {
                iv.setOnClickListener(this);
            }
        }

        if (!(mStatusView.getRetweetLayoutMultiPic() instanceof EmptyView)) {
            for (ImageView iv : mStatusView.getRetweetImagesMultiPic()) {
                iv.setOnClickListener(this);
            }
        }

        // Some layouts have no avatar view, which is why loadAvatar and bind check for null as
        // well.
        if (mStatusView.getImageAvatar() != null) {
            mStatusView.getImageAvatar().setOnClickListener(this);
        }

        mStatusView.getImageThumbnail().setOnClickListener(this);
        mStatusView.getRetweetImageThumbnail().setOnClickListener(this);
        mStatusView.getIconImage().setOnClickListener(this);
        // Retweet and comment get both long-click and click; a long press on them targets the
        // original post in onLongClick.
        mStatusView.getIconRetweet().setOnLongClickListener(this);
        mStatusView.getIconComment().setOnLongClickListener(this);
        mStatusView.getContentView().setOnLongClickListener(this);
        mStatusView.getIconComment().setOnClickListener(this);
        mStatusView.getIconRetweet().setOnClickListener(this);
        mStatusView.getIconMore().setOnClickListener(this);
        mStatusView.getContentView().setOnClickListener(this);
    }

    /**
     * The view is recycled across rows, so every picture part is hidden here and loadAllImage only
     * has to show what the new status has. The retweet count padding is zeroed because
     * loadAllImage adds it back only for a retweet with pictures. No images load here; subclasses
     * choose between doBind and memory-only loads.
     */
    @Override
    public void bind(Status status, int position, boolean listViewBusy) {
        mStatus = status;
        mPosition = position;

        mStatusView.getLayoutThumbnailPic().setVisibility(View.GONE);
        mStatusView.getImageThumbnail().setVisibility(View.GONE);
        mStatusView.getIconImage().setVisibility(View.GONE);
        mStatusView.getIconGif().setVisibility(View.GONE);
        mStatusView.getLayoutMultiPic().setVisibility(View.GONE);

        mStatusView.getRetweetIconGif().setVisibility(View.GONE);
        mStatusView.getRetweetLayoutMultiPic().setVisibility(View.GONE);
        mStatusView.getRetweetLayoutThumbnailPic().setVisibility(View.GONE);
        mStatusView.getRetweetImageThumbnail().setVisibility(View.GONE);
        mStatusView.getRetweetLayoutWeiboCount().setPadding(0, 0, 0, 0);

        mStatusView.getText().setTextColor(AppData.getColor(R.color.timeline_text_color_status));
        mStatusView.getRetweetText().setTextColor(AppData.getColor(R.color.timeline_text_color_retweet));
        mStatusView.getTextFrom().setTextColor(AppData.getColor(R.color.timeline_text_color_source));

        mStatusView.getTextCommentCount().setTextColor(AppData.getColor(R.color.timeline_text_color_count));
        mStatusView.getTextRepostCount().setTextColor(AppData.getColor(R.color.timeline_text_color_count));
        mStatusView.getRetweetTextCommentCount().setTextColor(AppData.getColor(R.color.timeline_text_color_count));
        mStatusView.getRetweetTextRepostCount().setTextColor(AppData.getColor(R.color.timeline_text_color_count));
        if (mStatusView.getTextUserName() != null) {
            mStatusView.getTextUserName().setTextColor(AppData.getColor(R.color.timeline_text_color));
        }

        setWeiboCount();
        setRetweetWeiboCount();
    }

    @Override
    public void doBind(Status status) {
        mStatus = status;
        loadAllImage(status, false);
        loadAvatar(status, false);
    }

    /**
     * Called only by the content-view constructor; override it to supply a different IStatusView.
     */
    public IStatusView newStatusView(View convertView) {
        return new StatusViewImpl(convertView);
    }

    /**
     * Draws status.user's avatar at USER_AVATAR_SIZE, and does nothing in layouts without an
     * avatar view.
     */
    protected void loadAvatar(Status status, boolean onlyFromMem) {
        if (mStatusView.getImageAvatar() != null) {
            FastImageLoader.with(mContext).loadTimelineAvatar(mStatusView.getImageAvatar(), status.user, USER_AVATAR_SIZE, onlyFromMem);
        }
    }

    /**
     * For the post and then for its retweet, shows the picture frame and either the multi-picture
     * grid or one middle-size thumbnail with a gif badge when needed. No-image mode skips both,
     * and a deleted retweet is skipped. Views are only ever made visible here, so bind must run
     * first or a previous row's pictures stay on screen.
     */
    protected void loadAllImage(Status status, boolean onlyFromMem) {
        if (!mNoImageMode) {
            if (status.containPic()) {
                mStatusView.getLayoutThumbnailPic().setVisibility(View.VISIBLE);
                if (status.containsMultiPic()) {
                    mStatusView.getLayoutMultiPic().setVisibility(View.VISIBLE);
                    loadMultiPic(mStatusView.getImagesMultiPic(), status, onlyFromMem);
                } else {
                    mStatusView.getImageThumbnail().setVisibility(View.VISIBLE);
                    FastImageLoader.with(mContext).loadTimelineSingleThumbnail(mStatusView.getImageThumbnail(), status.getBmiddlePic(), onlyFromMem);
                    if (status.containGif()) {
                        mStatusView.getIconGif().setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        Status retweet = status.retweeted_status;
        if (!mNoImageMode && retweet != null && !retweet.isDeleted()) {
            if (retweet.containPic()) {
                // Gives the retweet count row top space below the picture block; bind zeroes it
                // again for the next status.
                mStatusView.getRetweetLayoutWeiboCount().setPadding(0, CommonUtils.convertDimenToPix(AppData.getResources().getDimension(R.dimen.retweet_weibo_count_padding_top)), 0, 0);
                mStatusView.getRetweetLayoutThumbnailPic().setVisibility(View.VISIBLE);
                if (retweet.containsMultiPic()) {
                    mStatusView.getRetweetLayoutMultiPic().setVisibility(View.VISIBLE);
                    loadMultiPic(mStatusView.getRetweetImagesMultiPic(), retweet, onlyFromMem);
                } else {
                    mStatusView.getRetweetImageThumbnail().setVisibility(View.VISIBLE);
                    FastImageLoader.with(mContext).loadTimelineSingleThumbnail(mStatusView.getRetweetImageThumbnail(), retweet.getBmiddlePic(), onlyFromMem);
                    if (retweet.containGif()) {
                        mStatusView.getRetweetIconGif().setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Shows one ImageView per picture URL and hides the rest: with 3 URLs and 9 views, indexes 0
     * to 2 load and 3 to 8 are GONE. URLs beyond the number of views are not shown.
     */
    private void loadMultiPic(ImageView[] imageViews, Status status, boolean onlyFromMem) {
        List<StatusPicUrls> urls = status.getPic_urls();
        int picCount = urls.size();
        for (int i = 0; i < imageViews.length; i++) {
            ImageView iv = imageViews[i];
            if (i < picCount) {
                iv.setVisibility(View.VISIBLE);
                FastImageLoader.with(mContext).loadTimelineMultiThumbnail(iv, urls.get(i).getBmiddle_pic(), onlyFromMem);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each count label shows only when its count is nonzero, and the connector between them only
     * when both are: 5 reposts and 0 comments show the repost label with 5 and hide the comment
     * label and connector.
     */
    protected void setWeiboCount() {
        if (mStatus.getRepostsCount() != 0 && mStatus.getCommentsCount() != 0) {
            mStatusView.getTextStatisticAnd().setVisibility(View.VISIBLE);
        } else {
            mStatusView.getTextStatisticAnd().setVisibility(View.GONE);
        }
        if (mStatus.getRepostsCount() == 0) {
            mStatusView.getTextRepostCount().setVisibility(View.GONE);
        } else {
            mStatusView.getTextRepostCount().setVisibility(View.VISIBLE);
            mStatusView.getTextRepostCount().setText(String.format(REPOST_FORMATTER, mStatus.getRepostsCount()));
        }
        if (mStatus.getCommentsCount() == 0) {
            mStatusView.getTextCommentCount().setVisibility(View.GONE);
        } else {
            mStatusView.getTextCommentCount().setVisibility(View.VISIBLE);
            mStatusView.getTextCommentCount().setText(String.format(COMMENT_FORMATTER, mStatus.getCommentsCount()));
        }
    }

    /**
     * Same rules for the retweeted post; with no retweet these labels are left as they were.
     */
    protected void setRetweetWeiboCount() {
        if (mStatus.retweeted_status != null) {
            if (mStatus.retweeted_status.getRepostsCount() != 0 && mStatus.retweeted_status.getCommentsCount() != 0) {
                mStatusView.getRetweetTextStatisticAnd().setVisibility(View.VISIBLE);
            } else {
                mStatusView.getRetweetTextStatisticAnd().setVisibility(View.GONE);
            }
            if (mStatus.retweeted_status.getRepostsCount() == 0) {
                mStatusView.getRetweetTextRepostCount().setVisibility(View.GONE);
            } else {
                mStatusView.getRetweetTextRepostCount().setVisibility(View.VISIBLE);
                mStatusView.getRetweetTextRepostCount().setText(String.format(REPOST_FORMATTER, mStatus.retweeted_status.getRepostsCount()));
            }
            if (mStatus.retweeted_status.getCommentsCount() == 0) {
                mStatusView.getRetweetTextCommentCount().setVisibility(View.GONE);
            } else {
                mStatusView.getRetweetTextCommentCount().setVisibility(View.VISIBLE);
                mStatusView.getRetweetTextCommentCount().setText(String.format(COMMENT_FORMATTER, mStatus.retweeted_status.getCommentsCount()));
            }
        }
    }

    /**
     * The menu is anchored on the holder view for mPosition; its remove callback deletes that row
     * from the current fragment's adapter, but only when the activity is Fuubo.
     */
    protected MenuController newMenuController() {
        return new MenuController(mActivity).setMenu(mActivity, mPosition, mStatusView.getContentView().findViewById(R.id.holder), new MenuController.RemovableList() {
            @Override
            public void remove(int position) {
                if (mActivity instanceof Fuubo) {
                    Fuubo fuubo = (Fuubo) mActivity;
                    fuubo.getCurFragment().getAdapter().remove(position);
                }
            }
        });
    }

    /**
     * Decides what tapping the post body does; onClick calls it with mStatus.
     */
    protected abstract void onHolderClick(Status status);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.holder:
                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_VIEW_WEIBO_DETAIL);
                onHolderClick(mStatus);
                break;
            // A single thumbnail opens the viewer on a one-element list built from thumbnail_pic,
            // at index 0.
            case R.id.thumbnail_pic:
                ArrayList<StatusPicUrls> pic_urls = new ArrayList<StatusPicUrls>(1);
                pic_urls.add(new StatusPicUrls(mStatus.thumbnail_pic));
                BaseMixViewImageActivity.startViewImage(pic_urls, 0);
                break;
            case R.id.retweet_thumbnail_pic:
                Status retweeted = mStatus.retweeted_status;
                if (retweeted != null) {
                    ArrayList<StatusPicUrls> rePicUrls = new ArrayList<StatusPicUrls>(1);
                    rePicUrls.add(new StatusPicUrls(retweeted.thumbnail_pic));
                    BaseMixViewImageActivity.startViewImage(rePicUrls, 0);
                }
                break;
            case R.id.user_avatar:
                UserInfoActivity.startViewUserInfo(mActivity, mStatus.user);
                break;
            case R.id.comment:
                WeiboEditorActivity.startComment(mStatus);
                break;
            case R.id.more:
                newMenuController().setDatas(mStatus, MenuController.CallPage.StatusViewImpl).show(mStatusView.getIconMore());
                break;
            // The picture icon opens the retweet's pictures whenever a retweet exists, otherwise
            // the post's own, starting at the first.
            case R.id.ic_image:
                if (mStatus.retweeted_status == null) {
                    ArrayList<StatusPicUrls> urls = mStatus.getPic_urls();
                    BaseMixViewImageActivity.startViewImage(urls, 0);
                } else {
                    ArrayList<StatusPicUrls> urls = mStatus.retweeted_status.getPic_urls();
                    BaseMixViewImageActivity.startViewImage(urls, 0);
                }
                break;
            case R.id.retweet:
                WeiboEditorActivity.startRepost(mStatus);
                break;
            // Grid images have no case of their own, so they are matched by identity; the array
            // index is also the index into pic_urls, matching how loadMultiPic assigned them. The
            // retweet grid is searched only when a retweet exists.
            default:
                for (int i = 0; i < mStatusView.getImagesMultiPic().length; i++) {
                    if (view == mStatusView.getImagesMultiPic()[i]) {
                        ArrayList<StatusPicUrls> urls = mStatus.getPic_urls();
                        BaseMixViewImageActivity.startViewImage(urls, i);
                        return;
                    }
                }
                if (mStatus.retweeted_status != null) {
                    for (int i = 0; i < mStatusView.getRetweetImagesMultiPic().length; i++) {
                        if (view == mStatusView.getRetweetImagesMultiPic()[i]) {
                            ArrayList<StatusPicUrls> urls = mStatus.retweeted_status.getPic_urls();
                            BaseMixViewImageActivity.startViewImage(urls, i);
                            return;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.comment:
                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_COMMENT_ORIGIN_WEIBO);
                if (mStatus.retweeted_status != null) {
                    WeiboEditorActivity.startComment(mStatus.retweeted_status);
                    Toast.makeText(mContext, R.string.sd_toast_cmt_origin_status, Toast.LENGTH_SHORT).show();
                    return true;
                }
                break;
            case R.id.retweet:
                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_REPOST_ORIGIN_WEIBO);
                if (mStatus.retweeted_status != null) {
                    WeiboEditorActivity.startRepost(mStatus.retweeted_status);
                    Toast.makeText(mContext, R.string.sd_toast_ret_origin_status, Toast.LENGTH_SHORT).show();
                    return true;
                }
                break;
        }
        return false;
    }

}
