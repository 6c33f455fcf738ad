/*
 * Uses the timeline adapter unchanged for lists of topic statuses.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.widget.ListView;

public class TopicListAdapter extends TimeLineListAdapter {

    public TopicListAdapter(Context context, ListView listView) {
        super(context, listView);
    }
}
