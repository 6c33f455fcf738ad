/*
 * Binds Status objects into timeline row views for list adapters, with each subclass supplying the
 * holder type through newHolder. bindView first hides every optional part of a possibly recycled
 * row, then fills text, counts, retweet block and badges. Image loading depends on the busy flag:
 * while busy it loads from memory only and tags the row with its status, and when idle it clears
 * that tag and loads fully through doBindView. checkImageMode turns the app display mode into the
 * no-image and big-image flags that control thumbnails and their URL size. Holders live in the
 * view tag and are rebuilt when AppData's list time span changes.
 */
package me.imid.fuubo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.type.StatusPicUrls;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.utils.PicassoImageLoader;

public abstract class StatusAdapterHelper {

    /**
     * True when the display mode is None: thumbnails are never loaded and only the picture icon is
     * shown.
     */
    private boolean mNoImageMode;

    /**
     * True when the display mode is Large; picks the larger thumbnail URL and loader variant.
     */
    private boolean mBigImageMode;

    /**
     * Avatar size read once at class load from the dimension resource, in pixels, and shared by
     * every helper.
     */
    public static final int USER_AVATAR_SIZE =
            (int) AppData.getContext().getResources()
                    .getDimension(R.dimen.timeline_user_avatar_size);

    private Context mContext;

    private ColorToast mColorToast;

    private ListView mListView;

    private Activity mActivity;

    /**
     * Both verification badges are decoded once per helper and the same drawables are reused on
     * every row.
     */
    private BitmapDrawable mVerified;

    private BitmapDrawable mVerifiedBlue;

    public StatusAdapterHelper(Activity activity, ListView listView, ColorToast colorToast) {
        mContext = activity;
        mActivity = activity;
        mColorToast = colorToast;
        mListView = listView;
        // The mode flags are set before any bind can read them.
        checkImageMode();
        Resources res = activity.getResources();
        mVerified = new BitmapDrawable(res,
                GeneralMemoryCache.decodeBitmap(mContext, R.drawable.ic_verified));
        mVerifiedBlue = new BitmapDrawable(res,
                GeneralMemoryCache.decodeBitmap(mContext, R.drawable.ic_verified_blue));
    }

    public void checkImageMode() {
        mBigImageMode = AppData.getDisplayMode().equals(AppData.DisplayMode.Large);
        mNoImageMode = AppData.getDisplayMode().equals(AppData.DisplayMode.None);
    }

    public void bindView(View view, Status status, int position, boolean listBusy) {
        StatusViewHolder holder = getHolder(view);
        holder.setStatus(status);
        holder.position = position;
        // Closing the drawer keeps a recycled row from showing the drawer that was left open on
        // the previous status.
        holder.smartDrawer.close();

        if (holder.image_verified != null) {
            // Cleared first so an unverified user's row never keeps a badge from a recycled view.
            holder.image_verified.setImageDrawable(null);
            // verified_type 0 gets the plain badge; every other type gets the blue one.
            if (status.user.verified) {
                holder.image_verified.setImageDrawable(
                        status.user.verified_type == 0 ? mVerified : mVerifiedBlue);
            }
        }
        // Every optional part starts hidden; the code below and loadImage show only what this
        // status needs, so nothing from a recycled status is left on screen.
        holder.layout_thumbnail_pic.setVisibility(View.GONE);
        holder.thumbnailPic.setVisibility(View.GONE);
        holder.ic_image.setVisibility(View.GONE);
        holder.ic_gif.setVisibility(View.GONE);
        holder.layout_multi_pic.setVisibility(View.GONE);
        holder.retweet_ic_gif.setVisibility(View.GONE);
        holder.retweetLayout.setVisibility(View.GONE);
        holder.retweet_layout_multi_pic.setVisibility(View.GONE);
        holder.layout_retweet_thumbnail_pic.setVisibility(View.GONE);
        holder.retweetThumbnailPic.setVisibility(View.GONE);
        holder.image_fav.setVisibility(View.GONE);

        holder.text.setText(status.getSpannableText());

        if (holder.userName != null) {
            User user = status.user;
            holder.userName.setText(user.getVerifiedName());
        }

        if (holder.getStatus().isFavorited()) {
            holder.image_fav.setVisibility(View.VISIBLE);
        }
        holder.text_cmt.setText(String.valueOf(status.comments_count));
        holder.text_ret.setText(String.valueOf(status.reposts_count));
        holder.text_from.setText(status.getFormattedSource());

        Status retweetedStatus = status.retweeted_status;
        if (retweetedStatus != null) {
            holder.retweetLayout.setVisibility(View.VISIBLE);
            holder.retweetText.setText(retweetedStatus.getRetweetText());
            holder.retweet_count.setText(retweetedStatus.getFormatedCount());
        }

        // In no-image mode the picture icon shows when either the status or its retweet has
        // pictures, in place of thumbnails.
        if (mNoImageMode && ((status.containPic()
                || (retweetedStatus != null && retweetedStatus.containPic())))) {
            holder.ic_image.setVisibility(View.VISIBLE);
        }

        // While the list is busy, images come from memory only and the status is stored under
        // SlowAdapterOnScrollListener's BIND_DATA_TAG. When idle, the tag is cleared and the full
        // load runs right away.
        if (listBusy) {
            loadImage(holder, status, true);
            view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, status);
        } else {
            view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, null);
            doBindView(view, status, listBusy);
        }
    }

    public void doBindView(View child, Object data, boolean listBusy) {
        // Nothing is loaded while the list is still busy; the deferred full load runs only after
        // the busy flag is cleared.
        if (listBusy) {
            return;
        }

        StatusViewHolder holder = getHolder(child);
        Status status = (Status) data;

        loadImage(holder, status, false);
    }

    /**
     * fromMem set to true limits every loader call below to images already in memory.
     */
    private void loadImage(StatusViewHolder holder, Status status, boolean fromMem) {

        if (holder.user_avatar != null) {
            PicassoImageLoader.with(mContext)
                    .loadAvatar(holder.user_avatar, status.user.getAvatarImageUrl(),
                            USER_AVATAR_SIZE, fromMem);
        }

        // A single picture uses the thumbnail view and the GIF marker; several pictures use the
        // multi-picture grid.
        if (!mNoImageMode && status.containPic()) {
            holder.layout_thumbnail_pic.setVisibility(View.VISIBLE);
            if (status.containsMultiPic()) {
                holder.layout_multi_pic.setVisibility(View.VISIBLE);
                loadMultiPicWithPicasso(holder.multiImage, status, fromMem);
            } else {
                holder.thumbnailPic.setVisibility(View.VISIBLE);
                PicassoImageLoader.with(mContext)
                        .loadStatusThumbnail(holder.thumbnailPic,
                                status.getThumbnailImageUrl(mBigImageMode), fromMem, mBigImageMode);
                if (status.containGif()) {
                    holder.ic_gif.setVisibility(View.VISIBLE);
                }
            }
        }

        Status retweetedStatus = status.retweeted_status;
        // A deleted retweet shows no pictures even if it still has picture data.
        if (!mNoImageMode && retweetedStatus != null && !retweetedStatus.isDeleted()
                && retweetedStatus.containPic()) {
            holder.layout_retweet_thumbnail_pic.setVisibility(View.VISIBLE);
            if (retweetedStatus.containsMultiPic()) {
                holder.retweet_layout_multi_pic.setVisibility(View.VISIBLE);
                loadMultiPicWithPicasso(holder.retweet_multiImage, retweetedStatus,
                        fromMem);
            } else {
                holder.retweetThumbnailPic.setVisibility(View.VISIBLE);
                PicassoImageLoader.with(mContext)
                        .loadStatusThumbnail(holder.retweetThumbnailPic,
                                retweetedStatus.getThumbnailImageUrl(mBigImageMode), fromMem,
                                mBigImageMode);
                if (retweetedStatus.containGif()) {
                    holder.retweet_ic_gif.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the first min(list size, view count) image views and hides the rest; e.g. 9 views and
     * 4 URLs load views 0 to 3 and hide 4 to 8. URLs beyond the number of views are not shown.
     */
    private void loadMultiPicWithPicasso(ImageView[] imageViews, Status status,
                                         boolean onlyFromMem) {
        List<StatusPicUrls> statusPicUrls = status.getPic_urls();
        final int size = statusPicUrls.size();
        ImageView iv;
        for (int i = 0; i < imageViews.length; i++) {
            iv = imageViews[i];
            if (i < size) {
                iv.setVisibility(View.VISIBLE);
                PicassoImageLoader.with(mContext)
                        .loadThumbnail(iv, statusPicUrls.get(i).getThumbnail_pic(),
                                onlyFromMem);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The holder is kept in the view's default tag and stamped with the list time span. A missing
     * stamp counts as 0. A new holder is made when there is none or when AppData's span no longer
     * matches; e.g. a span change from 1 to 2 rebuilds the holder of every row on its next bind.
     */
    private StatusViewHolder getHolder(View view) {
        StatusViewHolder holder = (StatusViewHolder) view.getTag();
        Long timespanTag = (Long) view.getTag(R.string.tag_list_timespan);

        long timespan = 0;

        if (timespanTag != null) {
            timespan = timespanTag.longValue();
        }

        long curTimeSpan = AppData.getListTimeSpan();
        if (holder == null || timespan != curTimeSpan) {
            holder = newHolder(view, mActivity, mListView, mColorToast);
            view.setTag(holder);
            view.setTag(R.string.tag_list_timespan, curTimeSpan);
        }
        return holder;
    }

    /**
     * Subclasses choose the concrete holder, which decides what a row click does.
     */
    protected abstract StatusViewHolder newHolder(View view, Activity activity,
                                                  ListView listView, ColorToast colorToast);

}
