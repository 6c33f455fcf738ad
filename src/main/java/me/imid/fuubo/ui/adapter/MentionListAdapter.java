/*
 * Feeds timeline rows for a list of Status items, inflating listitem_timeline and leaving all row
 * filling to a StatusAdapterHelper. The helper is created with a holder whose click opens the
 * status detail screen. The inherited mListBusy flag is passed on each bind, so images load fully
 * or are deferred depending on scroll state.
 */
package me.imid.fuubo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.ui.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.base.BaseTimeLineAdapter;

public class MentionListAdapter extends BaseTimeLineAdapter<Status> {

    private LayoutInflater mInflater;

    private StatusAdapterHelper mStatusAdapterHelper;

    public MentionListAdapter(Context context, ListView listView, ColorToast colorToast) {
        mInflater = LayoutInflater.from(context);
        // The context is cast to Activity, so the adapter must be built from an Activity;
        // newHolder gives the helper TimelineStatusViewHolder rows.
        mStatusAdapterHelper =
                new StatusAdapterHelper((Activity) context, listView, colorToast) {

                    @Override
                    protected StatusViewHolder newHolder(View view, Activity activity,
                                                         ListView listView, ColorToast colorToast) {
                        return new TimelineStatusViewHolder(view, activity, listView, colorToast);
                    }

                };
    }

    /**
     * Has the helper read the display mode again, e.g. after a settings change, so later binds use
     * it.
     */
    public void checkImageMode() {
        mStatusAdapterHelper.checkImageMode();
    }

    public void bindView(View view, int position) {
        Status data = getItem(position);
        // The position and the busy flag go to the helper, which decides whether images are loaded
        // now or deferred.
        mStatusAdapterHelper.bindView(view, data, position, mListBusy);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Recycled rows are reused as they are; only new rows are inflated, and bindView then
            // resets every part it fills.
            convertView = mInflater.inflate(R.layout.listitem_timeline, null);
        }

        bindView(convertView, position);

        return convertView;
    }

    /**
     * Finishes a deferred bind, with data being the Status of that row; the helper does nothing
     * while mListBusy is still set.
     */
    public void doBindView(View child, Object data) {
        mStatusAdapterHelper.doBindView(child, data, mListBusy);
    }

    private class TimelineStatusViewHolder extends StatusViewHolder {

        public TimelineStatusViewHolder(View view, Activity activity, ListView listView,
                                        ColorToast colorToast) {
            super(view, activity, listView, colorToast);
        }

        @Override
        protected void onHolderClick() {
            super.onHolderClick();
            // After the base click handling, opens the detail screen from the status's JSON.
            SingleWeiboDetailActivity.startViewWeibo(getStatus().getJson());
        }

    }
}
