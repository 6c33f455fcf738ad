/*
 * Uniform accessor contract for the widgets of one status row, covering the original post, its
 * retweeted post, the action icons and the repost and comment counters. StatusViewHolder
 * implements it for RecyclerView rows and StatusViewImpl for a plain inflated view, so binding
 * code can fill either through the same calls.
 */
package me.imid.fuubo.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView.ViewHolder口是心非，继承自它的类可以不去声明一个私有的View（view或itemView）
 * 所有此处定义了统一接口，方面ViewHolder能统一walk-around
 *
 */
public interface IStatusView {
    public View getContentView();
    public ImageView getImageAvatar();
    public TextView getText();
    public TextView getTextUserName();
    public View getLayoutThumbnailPic();
    public ImageView getImageThumbnail();
    public View getIconGif();
    public View getLayoutMultiPic();
    /**
     * StatusViewHolder and StatusViewImpl return a nine-slot array whose slots stay null when the
     * layout has no multi-picture grid.
     */
    public ImageView[] getImagesMultiPic();
    public TextView getTextFrom();

    public ImageView getIconComment();
    public ImageView getIconRetweet();
    public ImageView getIconMore();

    // Retweeted status
    public TextView getRetweetText();
    public View getRetweetLayoutThumbnailPic();
    public ImageView getRetweetImageThumbnail();
    public View getRetweetIconGif();
    public View getIconImage();
    public View getRetweetLayoutMultiPic();
    public ImageView[] getRetweetImagesMultiPic();

    // Counter
    public View getRetweetLayoutWeiboCount();
    public TextView getRetweetTextRepostCount();
    public TextView getRetweetTextCommentCount();
    public TextView getRetweetTextStatisticAnd();
    public TextView getTextRepostCount();
    public TextView getTextCommentCount();
    public TextView getTextStatisticAnd();
}
