/*
 * Shows favourited statuses read from a cursor, using two row types: a plain status, and a status
 * with a retweet. Each row gets a TimeLineStatusController, cached in the view's tag. bindView
 * passes the status and the busy flag to that controller, and doBindView passes the data it is
 * given.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import me.imid.common.utils.listview.SlowCursorAdapter;
import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.Favorite;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.controller.IStatusController;
import me.imid.fuubo.ui.controller.TimeLineStatusController;

public class FavTweetsCursorAdapter extends SlowCursorAdapter {
    private ListView mListView;

    /**
     * Starts with a null cursor; rows appear only after a cursor is given to the base class.
     */
    protected FavTweetsCursorAdapter() {
        super(null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Status status = Favorite.fromCursor(cursor).getStatus();
        IStatusController controller = getController(view);
        // The controller decides from mListBusy how much of the row to bind now.
        controller.bind(status, cursor.getPosition(), mListBusy);
    }

    @Override
    public void doBindView(View child, Object data) {
        IStatusController controller = getController(child);
        // The data must be a Status, or this cast throws a ClassCastException.
        controller.doBind((Status) data);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.listitem_timeline, null);
        // Type 0 (no retweet) hides the retweet layout once, when the view is inflated. Because
        // getViewTypeCount is 2, a recycled view is only reused for rows of the same type, so the
        // hidden layout stays correct.
        if (getItemViewType(cursor.getPosition()) == 0) {
            convertView.findViewById(R.id.retweet_layout).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The first call on a view creates a controller and stores it as the view's tag. Later calls
     * return that controller, so the tag must not be set to anything else.
     */
    protected IStatusController getController(View view) {
        IStatusController controller;
        Object tag = view.getTag();
        if (tag != null) {
            controller = (IStatusController) tag;
        } else {
            controller = new TimeLineStatusController(view, mListView);
            view.setTag(controller);
        }
        return controller;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Moves the shared cursor to the given position as a side effect. Code that reads the cursor
     * after this call sees that row.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        Status status = Favorite.fromCursor(cursor).getStatus();
        // A status with a retweeted status is type 1; one without is type 0.
        return status.retweeted_status == null ? 0 : 1;
    }
}
