/*
 * Holds the widgets of one status row for a RecyclerView adapter, resolving them all once in the
 * constructor so every later bind of the recycled row reuses those lookups. The row covers the
 * original post, an optional retweeted post, action icons and repost and comment counters, exposed
 * through IStatusView so binding code can treat it like StatusViewImpl. The two picture grids are
 * handled specially: when a grid layout is present its nine image slots are filled from it,
 * otherwise an EmptyView is used for the grid and the slot array stays all null. Getters return
 * the cached references and never create views.
 */
package me.imid.fuubo.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.widget.EmptyView;

public class StatusViewHolder extends RecyclerView.ViewHolder implements IStatusView {
    /**
     * Nine slots for the original post's picture grid, filled from imageView1 to imageView9 only
     * when layout_multi_pic exists; otherwise every slot is null.
     */
    private final ImageView[] mStatusImages = new ImageView[9];
    /**
     * Same nine-slot scheme for the retweeted post's grid, filled from retweet_layout_multi_pic.
     */
    private final ImageView[] mRetweetStatusImages = new ImageView[9];

    private final ImageView mImageUserAvatar;
    private final TextView mTextStatus;
    private final TextView mTextUserName;
    private final View mLayoutThumnailPic;
    private final ImageView mImageThumnailPic;
    private final TextView mTextFrom;
    private final ImageView mImageBtnComment;
    private final ImageView mImageBtnRetweet;
    private final ImageView mImageBtnMore;
    private final View mLayoutRetweetWeiboCount;
    private final TextView mTextRetweetWeiboRepostCount;
    private final TextView mTextRetweetWeiboCommentCount;
    private final TextView mTextRetweetWeiboAnd;
    private final TextView mTextWeiboRepostCount;
    private final TextView mTextWeiboCommentCount;
    private final TextView mTextWeiboAnd;
    private final View mViewIcGif;
    private final View mViewIcImage;
    /**
     * Never null: set either to the inflated grid or to a new EmptyView.
     */
    private final View mLayoutMulticPic;
    private final TextView mTextRetweetStatus;
    private final View mLayoutRetweetThumnailPic;
    private final ImageView mImageRetweetThumnailPic;
    private final View mViewRetweetIcGif;
    private final View mLayoutRetweetMultiPic;

    /**
     * super(itemView) must run first; it stores the row in the inherited itemView field that
     * getContentView returns.
     */
    public StatusViewHolder(View itemView) {
        super(itemView);

        // The mark line is recoloured here, once per holder rather than on every bind; the call is
        // made on the lookup result directly, so the row layout must contain mark_line or
        // construction throws a NullPointerException.
        itemView.findViewById(R.id.mark_line).setBackgroundColor(AppData.getColor(R.color.timeline_markline));
        // These plain lookups return null for any id the layout lacks, and the matching getter
        // then returns null.
        mImageUserAvatar = (ImageView) itemView.findViewById(R.id.user_avatar);
        mTextStatus = (TextView) itemView.findViewById(R.id.text_status);
        mTextUserName = (TextView) itemView.findViewById(R.id.user_name);
        mLayoutThumnailPic = itemView.findViewById(R.id.layout_thumbnail_pic);
        mImageThumnailPic = (ImageView) itemView.findViewById(R.id.thumbnail_pic);
        mTextFrom = (TextView) itemView.findViewById(R.id.text_from);
        mImageBtnComment = (ImageView) itemView.findViewById(R.id.comment);
        mImageBtnRetweet = (ImageView) itemView.findViewById(R.id.retweet);
        mImageBtnMore = (ImageView) itemView.findViewById(R.id.more);
        mLayoutRetweetWeiboCount = itemView.findViewById(R.id.retweet_weibo_count);
        mTextRetweetWeiboRepostCount = (TextView) itemView.findViewById(R.id.retweet_weibo_repost_count);
        mTextRetweetWeiboCommentCount = (TextView) itemView.findViewById(R.id.retweet_weibo_comment_count);
        mTextRetweetWeiboAnd = (TextView) itemView.findViewById(R.id.retweet_weibo_and);
        mTextWeiboRepostCount = (TextView) itemView.findViewById(R.id.weibo_repost_count);
        mTextWeiboCommentCount = (TextView) itemView.findViewById(R.id.weibo_comment_count);
        mTextWeiboAnd = (TextView) itemView.findViewById(R.id.weibo_and);
        mViewIcGif = itemView.findViewById(R.id.ic_gif);
        mViewIcImage = itemView.findViewById(R.id.ic_image);

        View layoutOriginMulticPic = itemView.findViewById(R.id.layout_multi_pic);
        // When the row has no grid, an EmptyView built from the row's context is used so
        // getLayoutMultiPic still returns a view that callers can hide or show without a null
        // check.
        if (layoutOriginMulticPic == null) {
            mLayoutMulticPic = new EmptyView(itemView.getContext());
        } else {
            mLayoutMulticPic = layoutOriginMulticPic;
            // Slots are looked up inside the grid, not the whole row, because both grids use the
            // same ids imageView1 to imageView9; searching from itemView would return the first
            // match, which could belong to the other grid.
            mStatusImages[0] = (ImageView) mLayoutMulticPic.findViewById(R.id.imageView1);
            mStatusImages[1] = (ImageView) mLayoutMulticPic.findViewById(R.id.imageView2);
            mStatusImages[2] = (ImageView) mLayoutMulticPic.findViewById(R.id.imageView3);
            mStatusImages[3] = (ImageView) mLayoutMulticPic.findViewById(R.id.imageView4);
            mStatusImages[4] = (ImageView) mLayoutMulticPic.findViewById(R.id.imageView5);
            mStatusImages[5] = (ImageView) mLayoutMulticPic.findViewById(R.id.imageView6);
            mStatusImages[6] = (ImageView) mLayoutMulticPic.findViewById(R.id.imageView7);
            mStatusImages[7] = (ImageView) mLayoutMulticPic.findViewById(R.id.imageView8);
            mStatusImages[8] = (ImageView) mLayoutMulticPic.findViewById(R.id.imageView9);
        }

        // This Ref of Retweeted Status
        mTextRetweetStatus = (TextView) itemView.findViewById(R.id.retweet_text_status);
        // The retweet lookups repeat the original-post pattern against retweet_ ids, and the grid
        // below gets the same EmptyView handling.
        mLayoutRetweetThumnailPic = itemView.findViewById(R.id.layout_retweet_thumbnail_pic);
        mImageRetweetThumnailPic = (ImageView) itemView.findViewById(R.id.retweet_thumbnail_pic);
        mViewRetweetIcGif = itemView.findViewById(R.id.retweet_ic_gif);
        View layoutRetweetMulticPic = itemView.findViewById(R.id.retweet_layout_multi_pic);
        if (layoutRetweetMulticPic == null) {
            mLayoutRetweetMultiPic = new EmptyView(itemView.getContext());
        } else {
            mLayoutRetweetMultiPic = layoutRetweetMulticPic;
            mRetweetStatusImages[0] = (ImageView) mLayoutRetweetMultiPic.findViewById(R.id.imageView1);
            mRetweetStatusImages[1] = (ImageView) mLayoutRetweetMultiPic.findViewById(R.id.imageView2);
            mRetweetStatusImages[2] = (ImageView) mLayoutRetweetMultiPic.findViewById(R.id.imageView3);
            mRetweetStatusImages[3] = (ImageView) mLayoutRetweetMultiPic.findViewById(R.id.imageView4);
            mRetweetStatusImages[4] = (ImageView) mLayoutRetweetMultiPic.findViewById(R.id.imageView5);
            mRetweetStatusImages[5] = (ImageView) mLayoutRetweetMultiPic.findViewById(R.id.imageView6);
            mRetweetStatusImages[6] = (ImageView) mLayoutRetweetMultiPic.findViewById(R.id.imageView7);
            mRetweetStatusImages[7] = (ImageView) mLayoutRetweetMultiPic.findViewById(R.id.imageView8);
            mRetweetStatusImages[8] = (ImageView) mLayoutRetweetMultiPic.findViewById(R.id.imageView9);
        }
    }

    @Override
    public View getContentView() {
        // itemView is the field set by the RecyclerView.ViewHolder constructor, so the whole row
        // is returned.
        return itemView;
    }

    @Override
    public ImageView getImageAvatar() {
        return mImageUserAvatar;
    }

    @Override
    public TextView getText() {
        return mTextStatus;
    }

    @Override
    public TextView getTextUserName() {
        return mTextUserName;
    }

    @Override
    public View getLayoutThumbnailPic() {
        return mLayoutThumnailPic;
    }

    @Override
    public ImageView getImageThumbnail() {
        return mImageThumnailPic;
    }

    @Override
    public View getIconGif() {
        return mViewIcGif;
    }

    @Override
    public View getLayoutMultiPic() {
        return mLayoutMulticPic;
    }

    @Override
    public ImageView[] getImagesMultiPic() {
        // The same array instance is returned on every call, so a caller writing into its slots
        // changes what later callers see.
        return mStatusImages;
    }

    @Override
    public TextView getTextFrom() {
        return mTextFrom;
    }

    @Override
    public ImageView getIconComment() {
        return mImageBtnComment;
    }

    @Override
    public ImageView getIconRetweet() {
        return mImageBtnRetweet;
    }

    @Override
    public ImageView getIconMore() {
        return mImageBtnMore;
    }

    @Override
    public TextView getRetweetText() {
        return mTextRetweetStatus;
    }

    @Override
    public View getRetweetLayoutThumbnailPic() {
        return mLayoutRetweetThumnailPic;
    }

    @Override
    public ImageView getRetweetImageThumbnail() {
        return mImageRetweetThumnailPic;
    }

    @Override
    public View getRetweetIconGif() {
        return mViewRetweetIcGif;
    }

    @Override
    public View getIconImage() {
        // ic_image is resolved with the original post's views in the constructor even though the
        // interface lists this accessor among the retweet ones.
        return mViewIcImage;
    }

    @Override
    public View getRetweetLayoutMultiPic() {
        return mLayoutRetweetMultiPic;
    }

    @Override
    public ImageView[] getRetweetImagesMultiPic() {
        // Slots are all null when the row has no retweet grid; check each before use.
        return mRetweetStatusImages;
    }

    @Override
    public View getRetweetLayoutWeiboCount() {
        // The repost, comment and joining counter texts are looked up from the whole row, not from
        // inside this container.
        return mLayoutRetweetWeiboCount;
    }

    @Override
    public TextView getRetweetTextRepostCount() {
        return mTextRetweetWeiboRepostCount;
    }

    @Override
    public TextView getRetweetTextCommentCount() {
        return mTextRetweetWeiboCommentCount;
    }

    @Override
    public TextView getRetweetTextStatisticAnd() {
        return mTextRetweetWeiboAnd;
    }

    @Override
    public TextView getTextRepostCount() {
        return mTextWeiboRepostCount;
    }

    @Override
    public TextView getTextCommentCount() {
        return mTextWeiboCommentCount;
    }

    @Override
    public TextView getTextStatisticAnd() {
        return mTextWeiboAnd;
    }
}
