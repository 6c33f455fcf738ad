/*
 * Caches the widgets of one status view that is not managed as a RecyclerView holder, exposing
 * them through IStatusView so the binding code used with StatusViewHolder can fill it too. All
 * lookups happen once in the constructor against the given view, which getContentView returns
 * unchanged. The original post and the retweeted post may each have a picture grid; a present grid
 * fills a nine-slot image array from its own children, while a missing one is replaced by an
 * EmptyView and leaves its array all null. Lookups of other ids return null when the layout lacks
 * them.
 */
package me.imid.fuubo.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.widget.EmptyView;

public class StatusViewImpl implements IStatusView {
    private final View contentView;
    private final ImageView user_avatar;
    private final TextView text;
    private final TextView userName;
    private final View layout_thumbnail_pic;
    private final ImageView thumbnailPic;
    private final TextView text_from;
    private final View ic_image;
    private final ImageView comment;
    private final ImageView retweet;
    private final ImageView more;
    private final View retweet_weibo_count;
    private final TextView retweet_weibo_repost_count;
    private final TextView retweet_weibo_comment_count;
    private final TextView retweet_weibo_and;
    private final TextView weibo_repost_count;
    private final TextView weibo_comment_count;
    private final TextView weibo_and;
    private final View ic_gif;
    private final View layout_multi_pic;
    /**
     * Nine slots for imageView1 to imageView9 of the original grid; every slot stays null when
     * layout_multi_pic is absent.
     */
    private final ImageView[] multiImage = new ImageView[9];
    private final View retweetLayout;
    private final TextView retweetText;
    private final View layout_retweet_thumbnail_pic;
    private final ImageView retweetThumbnailPic;
    private final View retweet_ic_gif;
    private final View retweet_layout_multi_pic;
    /**
     * Nine slots for the retweeted post's grid, following the same null rule tied to
     * retweet_layout_multi_pic.
     */
    private final ImageView[] retweet_multiImage = new ImageView[9];

    public StatusViewImpl(View view) {
        // contentView is stored first so the mark line lookup below can run against it.
        contentView = view;

        // The colour is applied directly to the lookup result, so the layout must include
        // mark_line or the constructor throws a NullPointerException.
        contentView.findViewById(R.id.mark_line).setBackgroundColor(AppData.getColor(R.color.timeline_markline));
        user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
        text = (TextView) view.findViewById(R.id.text_status);
        userName = (TextView) view.findViewById(R.id.user_name);
        layout_thumbnail_pic = view.findViewById(R.id.layout_thumbnail_pic);
        thumbnailPic = (ImageView) view.findViewById(R.id.thumbnail_pic);
        text_from = (TextView) view.findViewById(R.id.text_from);
        ic_image = view.findViewById(R.id.ic_image);
        comment = (ImageView) view.findViewById(R.id.comment);
        retweet = (ImageView) view.findViewById(R.id.retweet);
        more = (ImageView) view.findViewById(R.id.more);
        retweet_weibo_count = view.findViewById(R.id.retweet_weibo_count);
        retweet_weibo_repost_count = (TextView) view.findViewById(R.id.retweet_weibo_repost_count);
        retweet_weibo_comment_count = (TextView) view.findViewById(R.id.retweet_weibo_comment_count);
        retweet_weibo_and = (TextView) view.findViewById(R.id.retweet_weibo_and);
        weibo_repost_count = (TextView) view.findViewById(R.id.weibo_repost_count);
        weibo_comment_count = (TextView) view.findViewById(R.id.weibo_comment_count);
        weibo_and = (TextView) view.findViewById(R.id.weibo_and);
        ic_gif = view.findViewById(R.id.ic_gif);

        View origin_multi_pic = view.findViewById(R.id.layout_multi_pic);
        // An EmptyView from the view's context keeps layout_multi_pic non-null, letting callers
        // toggle the grid's visibility without checking whether the layout had one.
        if (origin_multi_pic == null) {
            layout_multi_pic = new EmptyView(view.getContext());
        } else {
            layout_multi_pic = origin_multi_pic;
            // Searching inside the grid rather than the whole view matters because the retweet
            // grid reuses the ids imageView1 to imageView9, and a whole-view search would return
            // whichever match comes first.
            multiImage[0] = (ImageView) layout_multi_pic.findViewById(R.id.imageView1);
            multiImage[1] = (ImageView) layout_multi_pic.findViewById(R.id.imageView2);
            multiImage[2] = (ImageView) layout_multi_pic.findViewById(R.id.imageView3);
            multiImage[3] = (ImageView) layout_multi_pic.findViewById(R.id.imageView4);
            multiImage[4] = (ImageView) layout_multi_pic.findViewById(R.id.imageView5);
            multiImage[5] = (ImageView) layout_multi_pic.findViewById(R.id.imageView6);
            multiImage[6] = (ImageView) layout_multi_pic.findViewById(R.id.imageView7);
            multiImage[7] = (ImageView) layout_multi_pic.findViewById(R.id.imageView8);
            multiImage[8] = (ImageView) layout_multi_pic.findViewById(R.id.imageView9);
        }


        // Retweet Part
        retweetLayout = view.findViewById(R.id.retweet_layout);
        // Retweet lookups mirror the original-post ones against retweet_ ids, and the grid below
        // gets the same EmptyView handling.
        retweetText = (TextView) view.findViewById(R.id.retweet_text_status);
        layout_retweet_thumbnail_pic = view.findViewById(R.id.layout_retweet_thumbnail_pic);
        retweetThumbnailPic = (ImageView) view.findViewById(R.id.retweet_thumbnail_pic);
        retweet_ic_gif = view.findViewById(R.id.retweet_ic_gif);
        View retweet_multi_pic = view.findViewById(R.id.retweet_layout_multi_pic);
        if (retweet_multi_pic == null) {
            retweet_layout_multi_pic = new EmptyView(view.getContext());
        } else {
            retweet_layout_multi_pic = retweet_multi_pic;
            retweet_multiImage[0] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView1);
            retweet_multiImage[1] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView2);
            retweet_multiImage[2] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView3);
            retweet_multiImage[3] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView4);
            retweet_multiImage[4] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView5);
            retweet_multiImage[5] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView6);
            retweet_multiImage[6] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView7);
            retweet_multiImage[7] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView8);
            retweet_multiImage[8] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView9);
        }
    }

    @Override
    public View getContentView() {
        // Returns the exact view passed to the constructor.
        return contentView;
    }

    @Override
    public ImageView getImageAvatar() {
        return user_avatar;
    }

    @Override
    public TextView getText() {
        return text;
    }

    @Override
    public TextView getTextUserName() {
        return userName;
    }

    @Override
    public View getLayoutThumbnailPic() {
        return layout_thumbnail_pic;
    }

    @Override
    public ImageView getImageThumbnail() {
        return thumbnailPic;
    }

    @Override
    public View getIconGif() {
        return ic_gif;
    }

    @Override
    public View getLayoutMultiPic() {
        return layout_multi_pic;
    }

    @Override
    public ImageView[] getImagesMultiPic() {
        // The same array is returned each time and its slots may be null, so check each entry
        // before loading an image into it.
        return multiImage;
    }

    @Override
    public TextView getTextFrom() {
        return text_from;
    }

    @Override
    public ImageView getIconComment() {
        return comment;
    }

    @Override
    public ImageView getIconRetweet() {
        return retweet;
    }

    @Override
    public ImageView getIconMore() {
        return more;
    }

    @Override
    public TextView getRetweetText() {
        return retweetText;
    }

    @Override
    public View getRetweetLayoutThumbnailPic() {
        return layout_retweet_thumbnail_pic;
    }

    @Override
    public ImageView getRetweetImageThumbnail() {
        return retweetThumbnailPic;
    }

    @Override
    public View getRetweetIconGif() {
        return retweet_ic_gif;
    }

    @Override
    public View getIconImage() {
        // ic_image is resolved with the original post's views even though the interface groups
        // this accessor with the retweet ones.
        return ic_image;
    }

    @Override
    public View getRetweetLayoutMultiPic() {
        return retweet_layout_multi_pic;
    }

    @Override
    public ImageView[] getRetweetImagesMultiPic() {
        // All slots are null when the view had no retweet grid.
        return retweet_multiImage;
    }

    @Override
    public View getRetweetLayoutWeiboCount() {
        // The counter texts below are looked up from the whole view, not from inside this
        // container.
        return retweet_weibo_count;
    }

    @Override
    public TextView getRetweetTextRepostCount() {
        return retweet_weibo_repost_count;
    }

    @Override
    public TextView getRetweetTextCommentCount() {
        return retweet_weibo_comment_count;
    }

    @Override
    public TextView getRetweetTextStatisticAnd() {
        return retweet_weibo_and;
    }

    @Override
    public TextView getTextRepostCount() {
        return weibo_repost_count;
    }

    @Override
    public TextView getTextCommentCount() {
        return weibo_comment_count;
    }

    @Override
    public TextView getTextStatisticAnd() {
        return weibo_and;
    }
}
