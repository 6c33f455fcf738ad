/*
 * Topic list fragment built on the base topic screen. The factory stores the topic name in the
 * arguments under extra_topicname, and the list's bottom padding is extended by the transparent
 * navigation bar height.
 */
package me.imid.fuubo.ui.fragment;

import android.os.Bundle;
import android.widget.ListView;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.BaseTopicFragment;

public class TopicFragment extends BaseTopicFragment {

    public static TopicFragment newInstance(String topic_name) {
        final TopicFragment fragment = new TopicFragment();
        final Bundle args = new Bundle();
        args.putString("extra_topicname", topic_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initListView(ListView listView) {
        super.initListView(listView);
        int left = listView.getPaddingLeft();
        int top = listView.getPaddingTop();
        int right = listView.getPaddingRight();
        int bottom = listView.getPaddingBottom();
        // The existing padding is kept and only the bottom grows. The application context stands
        // in when the fragment has no activity yet.
        listView.setPadding(left, top, right,
                bottom + CommonUtils.getTransparentNavigationBarHeight(getActivity() == null ? AppData.getContext()
                        : getActivity()));
    }
}
