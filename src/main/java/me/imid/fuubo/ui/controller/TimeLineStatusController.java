/*
 * Fills a timeline row: after the base class resets it, bind sets the post text, user name, source
 * and retweet text, shows the picture icon in no-image mode, and then loads images either from
 * memory only or fully. Tapping the post body opens the detail screen from the status JSON.
 */
package me.imid.fuubo.ui.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.activity.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.view.StatusViewHolder;
import me.imid.fuubo.widget.AvatarImageView;

public class TimeLineStatusController extends StatusControllerImpl {

    public TimeLineStatusController(View contentView, ListView listView) {
        super(contentView, listView);
    }

    public TimeLineStatusController(Context context, StatusViewHolder handler) {
        super(context, handler);
    }

    @Override
    public void bind(Status status, int position, boolean listViewBusy) {
        super.bind(status, position, listViewBusy);

        mStatusView.getText().setText(status.getSpannableText());

        if (mStatusView.getTextUserName() != null && status != null && status.user != null) {
            mStatusView.getTextUserName().setText(status.user.getName());
        }

        mStatusView.getTextFrom().setText(status.getFormattedSource());

        Status originStatus = status.retweeted_status;
        if (originStatus != null) {
            mStatusView.getRetweetText().setText(originStatus.getRetweetText());
        }

        // In no-image mode this icon stands in for the hidden pictures; tapping it opens them
        // through onClick.
        if (mNoImageMode && ((status.containPic()) || (originStatus != null && originStatus.containPic()))) {
            ((ImageView) mStatusView.getIconImage()).setImageDrawable(AppData.getDrawable(R.mipmap.ic_image));
            mStatusView.getIconImage().setVisibility(View.VISIBLE);
        }

        AvatarImageView.setImageText(mStatusView.getImageAvatar(), mStatus.user.screen_name);
        AvatarImageView.setVipType(mStatus, mStatusView.getImageAvatar());

        // While the list is busy only memory-cached images are used and the status is stored on
        // the row under BIND_DATA_TAG; when idle the tag is cleared and doBind loads everything.
        if (listViewBusy) {
            loadAvatar(status, true);
            loadAllImage(status, true);
            mStatusView.getContentView().setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, status);
        } else {
            mStatusView.getContentView().setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, null);
            doBind(status);
        }
    }

    @Override
    protected void onHolderClick(Status status) {
        SingleWeiboDetailActivity.startViewWeibo(status.getJson());
    }
}
