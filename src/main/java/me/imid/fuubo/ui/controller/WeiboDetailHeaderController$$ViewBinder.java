/*
 * Looks up each required child view of the detail header layout by id and stores it in the
 * matching field of the header controller. Fields declared narrower than View are cast to that
 * type. unbind clears the same thirteen fields to null.
 */
package me.imid.fuubo.ui.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.imid.fuubo.R;

public class WeiboDetailHeaderController$$ViewBinder<T extends WeiboDetailHeaderController> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so an id missing from the source makes binding fail with a message
   * naming the quoted field. castView converts the found view to the field's declared type, such
   * as TextView or ImageView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_status, "field 'mStatusLayout'");
    target.mStatusLayout = finder.castView(view, R.id.layout_status, "field 'mStatusLayout'");
    view = finder.findRequiredView(source, R.id.text_status, "field 'mTextStatus'");
    target.mTextStatus = finder.castView(view, R.id.text_status, "field 'mTextStatus'");
    view = finder.findRequiredView(source, R.id.thumbnail_pic, "field 'mPic'");
    target.mPic = finder.castView(view, R.id.thumbnail_pic, "field 'mPic'");
    view = finder.findRequiredView(source, R.id.ic_gif, "field 'mIcGif'");
    // mIcGif, mPicLayout, mRetweetLayout, mRetweetPicLayout and mRetweetIcGif are declared as
    // plain View, so the found view is assigned without a cast.
    target.mIcGif = view;
    view = finder.findRequiredView(source, R.id.layout_thumbnail_pic, "field 'mPicLayout'");
    target.mPicLayout = view;
    view = finder.findRequiredView(source, R.id.retweet_layout, "field 'mRetweetLayout'");
    target.mRetweetLayout = view;
    view = finder.findRequiredView(source, R.id.retweet_text_status, "field 'mRetweetTextStatus'");
    target.mRetweetTextStatus = finder.castView(view, R.id.retweet_text_status, "field 'mRetweetTextStatus'");
    view = finder.findRequiredView(source, R.id.retweet_thumbnail_pic, "field 'mRetweetPic'");
    target.mRetweetPic = finder.castView(view, R.id.retweet_thumbnail_pic, "field 'mRetweetPic'");
    view = finder.findRequiredView(source, R.id.layout_retweet_thumbnail_pic, "field 'mRetweetPicLayout'");
    target.mRetweetPicLayout = view;
    view = finder.findRequiredView(source, R.id.retweet_ic_gif, "field 'mRetweetIcGif'");
    target.mRetweetIcGif = view;
    view = finder.findRequiredView(source, R.id.retweet_weibo_repost_count, "field 'mRetweetWeiboRepostCount'");
    target.mRetweetWeiboRepostCount = finder.castView(view, R.id.retweet_weibo_repost_count, "field 'mRetweetWeiboRepostCount'");
    view = finder.findRequiredView(source, R.id.retweet_weibo_comment_count, "field 'mRetweetWeiboCommentCount'");
    target.mRetweetWeiboCommentCount = finder.castView(view, R.id.retweet_weibo_comment_count, "field 'mRetweetWeiboCommentCount'");
    view = finder.findRequiredView(source, R.id.retweet_weibo_and, "field 'mRetweetWeiboAnd'");
    target.mRetweetWeiboAnd = finder.castView(view, R.id.retweet_weibo_and, "field 'mRetweetWeiboAnd'");
  }

  /**
   * Drops the controller's references to the bound views. The multi-picture grids and image arrays
   * that the controller fills itself are not touched here.
   */
  @Override public void unbind(T target) {
    target.mStatusLayout = null;
    target.mTextStatus = null;
    target.mPic = null;
    target.mIcGif = null;
    target.mPicLayout = null;
    target.mRetweetLayout = null;
    target.mRetweetTextStatus = null;
    target.mRetweetPic = null;
    target.mRetweetPicLayout = null;
    target.mRetweetIcGif = null;
    target.mRetweetWeiboRepostCount = null;
    target.mRetweetWeiboCommentCount = null;
    target.mRetweetWeiboAnd = null;
  }
}
