/*
 * Builds the header shown above a single post's detail list. It inflates a layout, binds its
 * views, then fills in the post's text, the reposted post with its repost and comment counts, and
 * the pictures of either. setStatus inflates one multi-picture grid, chosen by whether the post
 * has a repost, before reset and loadImage fill it; resetStatus reuses whatever grid an earlier
 * setStatus created. Taps on the repost area open that post in a detail activity, and taps on any
 * picture open an image viewer at the tapped picture.
 */
package me.imid.fuubo.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.type.weibo.StatusPicUrls;
import me.imid.fuubo.ui.activity.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;
import me.imid.fuubo.ui.utils.FastImageLoader;

/**
 * Serves as the click listener for its own picture views and repost area, and dispatches in
 * onClick by view id or identity.
 */
public class WeiboDetailHeaderController implements View.OnClickListener {
    /**
     * Read once from resources when the class loads, then filled with a count through
     * String.format in reset.
     */
    private static String REPOST_FORMATTER = AppData.getString(R.string.timeline_repost_formatter);

    private static String COMMENT_FORMATTER = AppData.getString(R.string.timeline_comment_formatter);

    @Bind(R.id.layout_status) LinearLayout mStatusLayout;
    @Bind(R.id.text_status) TextView mTextStatus;

    @Bind(R.id.thumbnail_pic) ImageView mPic;
    @Bind(R.id.ic_gif) View mIcGif;
    @Bind(R.id.layout_thumbnail_pic) View mPicLayout;
    /**
     * Set only by initMultiPicLayouts, and only when the post has no reposted post; otherwise it
     * stays null.
     */
    public View layout_multi_pic; //3x3, 2x4; InflateLater

    @Bind(R.id.retweet_layout) View mRetweetLayout;
    @Bind(R.id.retweet_text_status) TextView mRetweetTextStatus;

    @Bind(R.id.retweet_thumbnail_pic) ImageView mRetweetPic;
    @Bind(R.id.layout_retweet_thumbnail_pic) View mRetweetPicLayout;
    /**
     * Set only by initMultiPicLayouts when the post has a reposted post.
     */
    public View retweet_layout_multi_pic; //3x3, 2x4; InflateLater
    @Bind(R.id.retweet_ic_gif) View mRetweetIcGif;

    @Bind(R.id.retweet_weibo_repost_count) TextView mRetweetWeiboRepostCount;
    @Bind(R.id.retweet_weibo_comment_count) TextView mRetweetWeiboCommentCount;
    @Bind(R.id.retweet_weibo_and) TextView mRetweetWeiboAnd;

    /**
     * The same nine ids are looked up inside whichever grid was inflated, so both grids share
     * them. Their length must equal the image arrays' length, nine.
     */
    private static int[] sMultiImageIds = {
            (R.id.imageView1),
            (R.id.imageView2),
            (R.id.imageView3),
            (R.id.imageView4),
            (R.id.imageView5),
            (R.id.imageView6),
            (R.id.imageView7),
            (R.id.imageView8),
            (R.id.imageView9)
    };
    /**
     * Filled in id order by initMultiPicLayouts. loadMultiPic hides slots beyond the post's
     * picture count.
     */
    public ImageView[] multiImage = new ImageView[9]; //pic
    public ImageView[] retweet_multiImage = new ImageView[9]; //pic

    private View mContentView;
    private Status mStatus;
    private Activity activity;

    /**
     * The context is cast to Activity, so it must be one. The layout is inflated without a parent,
     * and getView hands it to the caller to attach.
     */
    public WeiboDetailHeaderController(Context context) {
        activity = (Activity) context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.listheader_weibodetail, null);
        findViews(mContentView);
    }

    /**
     * Passes true, so pictures start loading as soon as the controller is built.
     */
    public WeiboDetailHeaderController(Context context, Status status) {
        this(context);
        setStatus(status, true);
    }

    /**
     * Binding must come first, because every following line uses bound fields. The left padding
     * grows by a third of the action bar height; for example, a 168 px bar adds 56 px.
     */
    private void findViews(View holder) {
        ButterKnife.bind(this, holder);
        mContentView.setBackgroundColor(AppData.getColor(R.color.weibodetail_header_background));
        mTextStatus.setLinkTextColor(AppData.getColor(R.color.white90));
        mRetweetTextStatus.setLinkTextColor(AppData.getColor(R.color.white90));

        mPic.setOnClickListener(this);

        // The repost section stays hidden until reset finds a reposted post.
        mRetweetLayout.setVisibility(View.GONE);
        mRetweetLayout.setOnClickListener(this);

        mRetweetPic.setOnClickListener(this);

        holder.setPadding(holder.getPaddingLeft() + (int)(CommonUtils.getActionBarHeight(AppData.getContext()) / 3.0f),
                holder.getPaddingTop(), holder.getPaddingRight(), holder.getPaddingBottom());

        // LinkMovementMethod lets link spans in the status text respond to taps; one shared
        // instance serves both text views.
        MovementMethod movementMethod = LinkMovementMethod.getInstance();
        mTextStatus.setMovementMethod(movementMethod);
        mRetweetTextStatus.setMovementMethod(movementMethod);
    }

    /**
     * Inflates only one grid: the post's own grid when there is no repost, otherwise the repost's
     * grid. A picture count divisible by four, such as 4 or 8, selects the 4x2 stub; 5 or 9
     * selects 3x3. A null list also selects 3x3, while an empty list selects 4x2 because 0 % 4 is
     * 0.
     */
    private void initMultiPicLayouts() {
        if (mStatus.retweeted_status == null) {
            if (mStatus.getPic_urls() != null && mStatus.getPic_urls().size() % 4 == 0) {
                layout_multi_pic = ((ViewStub) mContentView.findViewById(R.id.layout_multi_pic_4x2_stub)).inflate();
            } else {
                layout_multi_pic = ((ViewStub) mContentView.findViewById(R.id.layout_multi_pic_3x3_stub)).inflate();
            }
            // Guards the loop below, which indexes sMultiImageIds with the image array's indexes.
            if (sMultiImageIds.length != multiImage.length) {
                throw new IllegalArgumentException("Unmatched length of imageview array and id array");
            }
            // Each of the nine image views is found inside the inflated grid and sends its clicks
            // to onClick. There, the view's identity, not its shared id, tells which slot was
            // tapped.
            for (int i = 0; i < multiImage.length; i++) {
                multiImage[i] = (ImageView) layout_multi_pic.findViewById(sMultiImageIds[i]);
                multiImage[i].setOnClickListener(this);
            }

        } else {
            if (mStatus.retweeted_status.getPic_urls() != null && mStatus.retweeted_status.getPic_urls().size() % 4 == 0) {
                retweet_layout_multi_pic = ((ViewStub) mContentView.findViewById(R.id.retweet_layout_multi_pic_4x2_stub)).inflate();
            } else {
                retweet_layout_multi_pic = ((ViewStub) mContentView.findViewById(R.id.retweet_layout_multi_pic_3x3_stub)).inflate();
            }
            if (sMultiImageIds.length != retweet_multiImage.length) {
                throw new IllegalArgumentException("Unmatched length of imageview array and id array");
            }
            for (int i = 0; i < retweet_multiImage.length; i++) {
                retweet_multiImage[i] = (ImageView) retweet_layout_multi_pic.findViewById(sMultiImageIds[i]);
                retweet_multiImage[i].setOnClickListener(this);
            }
        }
    }

    public View getView() {
        return mContentView;
    }

    /**
     * mStatus must be assigned before initMultiPicLayouts, which reads it to decide which grid to
     * inflate.
     */
    public void setStatus(Status weibo, boolean loadImage) {
        mStatus = weibo;
        initMultiPicLayouts();
        reset(loadImage);
    }

    /**
     * Swaps in a post without inflating a grid, relying on the grid fields left by an earlier
     * setStatus.
     */
    public void resetStatus(Status weibo, boolean loadImage) {
        mStatus = weibo;
        reset(loadImage);
    }

    /**
     * The status text is set even for a deleted post or one without a user. The early return after
     * that leaves the repost section and pictures as they were.
     */
    public void reset(boolean loadImage) {
        if (mStatus == null) {
            return;
        }
        mTextStatus.setText(mStatus.getSpannableText());

        if (mStatus.isDeleted() || mStatus.user == null) {
            return;
        }

        Status retweetStatus = mStatus.getRetweetedStatus();

        if (retweetStatus != null) {
            mRetweetLayout.setVisibility(View.VISIBLE);
            mRetweetTextStatus.setText(retweetStatus.getRetweetText());

            // The separator appears only when both counts are non-zero. For example, with 3
            // reposts and 0 comments, only the repost count is shown, without the separator.
            if (retweetStatus.getRepostsCount() == 0 || retweetStatus.getCommentsCount() == 0) {
                mRetweetWeiboAnd.setVisibility(View.GONE);
            } else {
                mRetweetWeiboAnd.setVisibility(View.VISIBLE);
            }

            if (retweetStatus.getRepostsCount() == 0) {
                mRetweetWeiboRepostCount.setVisibility(View.GONE);
            } else {
                mRetweetWeiboRepostCount.setVisibility(View.VISIBLE);
                mRetweetWeiboRepostCount.setText(
                        String.format(REPOST_FORMATTER,
                                retweetStatus.getRepostsCount()));
            }

            if (retweetStatus.getCommentsCount() == 0) {
                mRetweetWeiboCommentCount.setVisibility(View.GONE);
            } else {
                mRetweetWeiboCommentCount.setVisibility(View.VISIBLE);
                mRetweetWeiboCommentCount.setText(
                        String.format(COMMENT_FORMATTER,
                                retweetStatus.getCommentsCount()));
            }
        }

        // With false, only text and counts are refreshed; pictures can be loaded later by calling
        // loadImage.
        if (loadImage) {
            loadImage();
        }

    }

    /**
     * Handles the post's own pictures first, then the reposted post's, skipping a deleted repost.
     * Visibility is changed only when pictures exist. A single picture loads its bmiddle URL into
     * one view and shows the GIF marker when containGif is true.
     */
    public void loadImage() {
        if (mStatus == null) {
            return;
        }

        if (mStatus.containPic()) {
            mPicLayout.setVisibility(View.VISIBLE);
            if (mStatus.containsMultiPic()) {
                // Uses the grid that setStatus inflated through initMultiPicLayouts.
                layout_multi_pic.setVisibility(View.VISIBLE);
                loadMultiPic(multiImage, mStatus);
            } else {
                layout_multi_pic.setVisibility(View.GONE);
                mPic.setVisibility(View.VISIBLE);
                boolean isGif = mStatus.containGif();
                FastImageLoader.with(activity).loadTimelineSingleThumbnail(mPic, mStatus.getBmiddlePic(), false);
                if (isGif) {
                    mIcGif.setVisibility(View.VISIBLE);
                } else {
                    mIcGif.setVisibility(View.GONE);
                }
            }
        }

        Status retweetStatus = mStatus.getRetweetedStatus();
        if (retweetStatus != null && !retweetStatus.isDeleted() && retweetStatus.containPic()) {
            mRetweetPicLayout.setVisibility(View.VISIBLE);
            if (retweetStatus.containsMultiPic()) {
                retweet_layout_multi_pic.setVisibility(View.VISIBLE);
                loadMultiPic(retweet_multiImage, retweetStatus);
            } else {
                retweet_layout_multi_pic.setVisibility(View.GONE);
                mRetweetPic.setVisibility(View.VISIBLE);
                boolean isGif = retweetStatus.containGif();
                FastImageLoader.with(activity).loadTimelineSingleThumbnail(mRetweetPic, retweetStatus.getBmiddlePic(), false);

                if (isGif) {
                    mRetweetIcGif.setVisibility(View.VISIBLE);
                } else {
                    mRetweetIcGif.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows and loads the first urlCount slots and hides the rest. For example, with 5 URLs and 9
     * views, slots 0 to 4 load their bmiddle URLs and slots 5 to 8 are gone. URLs past the ninth
     * are not shown.
     */
    private void loadMultiPic(ImageView[] multiImageViews, Status displayStatus) {
        ArrayList<StatusPicUrls> pic_urls = displayStatus.getPic_urls();
        int urlCount = pic_urls.size();
        for (int ii = 0; ii < multiImageViews.length; ii++) {
            ImageView imageView = multiImageViews[ii];
            if (ii < urlCount) {
                imageView.setVisibility(View.VISIBLE);
                FastImageLoader.with(activity).loadTimelineMultiThumbnail(imageView, pic_urls.get(ii).getBmiddle_pic(), false);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades only the status layout, so the rest of the header keeps full opacity.
     */
    public void alpha(float ratio) {
        mStatusLayout.setAlpha(ratio);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retweet_layout: {
                Intent intent = new Intent(AppData.getContext(), SingleWeiboDetailActivity.class);
                // The reposted post travels as its JSON under the key extra_status_json.
                intent.putExtra("extra_status_json", mStatus.retweeted_status.getJson());
                AppData.startActivity(intent);
                break;
            }

            // A single picture is wrapped in a one-element list built from thumbnail_pic, so the
            // viewer opens at index 0.
            case R.id.thumbnail_pic: {
                ArrayList<StatusPicUrls> pic_urls = new ArrayList<StatusPicUrls>(1);
                pic_urls.add(new StatusPicUrls(mStatus.thumbnail_pic));
                BaseMixViewImageActivity.startViewImage(pic_urls, 0);
                break;
            }

            case R.id.retweet_thumbnail_pic:{
                ArrayList<StatusPicUrls> pic_urls = new ArrayList<StatusPicUrls>(1);
                pic_urls.add(new StatusPicUrls(mStatus.retweeted_status.thumbnail_pic));
                BaseMixViewImageActivity.startViewImage(pic_urls, 0);
                break;
            }

            // The grid views carry the shared imageView1 to imageView9 ids, so they reach this
            // branch. Identity against each array decides which post's list opens and at which
            // index.
            default: {
                for (int ii = 0; ii < multiImage.length; ii++) {
                    if (v == multiImage[ii]) {
                        ArrayList<StatusPicUrls> pics = mStatus.getPic_urls();
                        BaseMixViewImageActivity.startViewImage(pics, ii);
                        return;
                    }
                }

                for (int ii = 0; ii < retweet_multiImage.length; ii++) {
                    if (v == retweet_multiImage[ii]) {
                        ArrayList<StatusPicUrls> pics = mStatus.retweeted_status.getPic_urls();
                        BaseMixViewImageActivity.startViewImage(pics, ii);
                        return;
                    }
                }

                // Clicks from any other view are ignored.
                return;
            }
        }
    }
}
