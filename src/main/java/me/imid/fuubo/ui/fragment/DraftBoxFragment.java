/*
 * Lists the current user's drafts and queued posts from a loader cursor, styling each row by task
 * state and opening a menu when a row is tapped. initView builds the adapter and the list,
 * onResume starts loader 0, and the loader callbacks swap cursors into the adapter. For each row
 * the adapter reads a BaseTask, maps its state to a label, colour and icon, adds the trigger time
 * for posts waiting to send and shows a thumbnail when a send task carries a picture.
 */
package me.imid.fuubo.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import me.imid.common.utils.listview.ListViewUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.emoji.SmileyManager;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.task.SendTask;
import me.imid.fuubo.ui.base.CursorAdapterMutiUserFragment;
import me.imid.fuubo.ui.controller.MenuController;
import me.imid.fuubo.ui.utils.FastImageLoader;
import me.imid.fuubo.utils.TimeUtils;
import me.imid.fuubo.vendor.weibo.WeiboErrorCode;

public class DraftBoxFragment extends CursorAdapterMutiUserFragment {

    /**
     * State labels indexed as bindView uses them: 0 sending, 1 draft, 2 send when connected, 3 to
     * send.
     */
    private String[] mStateStrings;
    private ListView mListView;
    private TaskDataHelper mTaskDataHelper;

    /**
     * Set from the cursor each time a row is bound; mLastPosition is the cursor's row count minus
     * one.
     */
    private int mLastPosition;
    private int mCurPosition;

    @Override
    protected CursorAdapter getAdapter() {
        return new DraftAdapter(AppData.getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_draftbox;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mStateStrings = getResources().getStringArray(R.array.state_strings);
        mListView = (ListView) getRootView().findViewById(android.R.id.list);
        mTaskDataHelper = new TaskDataHelper();
        // onLoadFinished and onLoaderReset call changeCursor on this adapter, so it must be set
        // before the loader delivers a cursor.
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(AppData.getColor(R.color.window_background_color));
    }

    public void onResume() {
        super.onResume();
        // initLoader reuses loader 0 if it already exists, so later resumes do not start a fresh
        // query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query is scoped to the current user's id as of when the loader is created.
        return mTaskDataHelper.getCursorLoader(AppData.getContext(), CurrentUser
                .getCurrentFuuboUser().getId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursor = data;
        // changeCursor closes the previous cursor as it swaps in the new one.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursor = null;
        // Drops the cursor so the adapter keeps no reference to data the loader is about to
        // release.
        mAdapter.changeCursor(null);
    }

    private final class DraftAdapter extends CursorAdapter {

        private final int BG_DRAFT = AppData.getColor(R.color.draftbox_draft);
        private final int BG_FAILED = AppData.getColor(R.color.draftbox_failed);
        private final int BG_SENDING = AppData.getColor(R.color.draftbox_sending);
        private final int BG_SWC = AppData.getColor(R.color.draftbox_swc);
        private final int BG_TO = AppData.getColor(R.color.draftbox_to);
        private final int AVATAR_DRAFT = R.mipmap.ic_draft_edit;
        private final int AVATAR_FAILED = R.mipmap.ic_draft_fail;
        private final int AVATAR_SENDING = R.mipmap.ic_draft_sending;
        private final int AVATAR_SWC = R.mipmap.ic_draft_net;
        private final int AVATAR_TO = R.mipmap.ic_draft_to;

        private final String DATE_FORMATTER_TODAY;
        private final String DATE_FORMATTER_TOMORROW;

        private final int IMAGE_SIZE;

        public DraftAdapter(Context context) {
            // Starts with no cursor and no automatic requery; rows appear only once onLoadFinished
            // supplies a cursor.
            super(context, null, false);
            Resources resource = context.getResources();
            DATE_FORMATTER_TODAY = resource.getString(R.string.date_formatter_today);
            DATE_FORMATTER_TOMORROW = resource.getString(R.string.date_formatter_tomorrow);

            // The dimension is converted to pixels and truncated to an int for the thumbnail
            // loader.
            IMAGE_SIZE = (int) resource.getDimension(R.dimen.draftbox_pic_size);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, so the row root's layout params are not resolved against
            // the list.
            return getLayoutInflater().inflate(R.layout.listitem_draft, null);
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            mCurPosition = cursor.getPosition();
            // Copied to a final local so the click listener keeps this row's position while the
            // field changes for later rows.
            final int position = mCurPosition;
            mLastPosition = cursor.getCount() - 1;

            final BaseTask task = BaseTask.fromCursor(cursor);

            View viewState = view.findViewById(R.id.view_state);
            TextView contentText = (TextView) view.findViewById(R.id.text_content);
            TextView weiboStateText = (TextView) view.findViewById(R.id.text_state);
            ImageView weiboPic = (ImageView) view.findViewById(R.id.image_weibopic);

            // A new listener is set on every bind, replacing the one from the view's previous row,
            // so a recycled view always opens the menu for its current task.
            view.findViewById(R.id.holder).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new MenuController(getActivity()).setMenu(getActivity(), position, view,
                            null).setDatas(task, MenuController.CallPage.DraftboxFragment).show(
                            view);
                }
            });

            // Reset on every bind because row views are recycled; only a send task with a picture
            // path shows it again below.
            weiboPic.setVisibility(View.GONE);
            SmileyManager.setText(contentText, task.getText());

            BaseTask.TaskState state = task.getState();
            int stateColor;
            String stateString = "";
            int stateDrawable;
            switch (state) {
                case DRAFT:
                    stateColor = BG_DRAFT;
                    stateString = mStateStrings[1];
                    stateDrawable = AVATAR_DRAFT;
                    break;
                case FAILED:
                    stateColor = BG_FAILED;
                    // Failed rows show the message for the task's stored error code instead of a
                    // fixed label.
                    stateString = WeiboErrorCode.getErrorMessage((task).getErrorCode());
                    stateDrawable = AVATAR_FAILED;
                    break;
                case SENDING:
                    stateColor = BG_SENDING;
                    stateString = mStateStrings[0];
                    stateDrawable = AVATAR_SENDING;
                    break;
                case SEND_WHEN_CONNECTED:
                    stateColor = BG_SWC;
                    stateString = mStateStrings[2];
                    stateDrawable = AVATAR_SWC;
                    break;
                case TO_SEND:
                    stateColor = BG_TO;
                    stateString = mStateStrings[3];
                    stateDrawable = AVATAR_TO;
                    // The trigger time uses the tomorrow pattern if it falls tomorrow and the
                    // today pattern for any other day, and is appended after " · ".
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(task.getTriggerTime());
                    CharSequence text;
                    if (TimeUtils.isCalendarTimeTomorrow(cal)) {
                        text = DateFormat.format(DATE_FORMATTER_TOMORROW, cal);
                    } else {
                        text = DateFormat.format(DATE_FORMATTER_TODAY, cal);
                    }
                    stateString = stateString + " · " + text;
                    break;
                // Any other state keeps an empty label with the draft colour and icon.
                default:
                    stateColor = BG_DRAFT;
                    stateDrawable = AVATAR_DRAFT;
            }
            viewState.setBackgroundResource(stateDrawable);
            weiboStateText.setText(stateString);
            weiboStateText.setTextColor(stateColor);
            // Only a SendTask carries a picture path; other task types never show a thumbnail.
            if (task instanceof SendTask) {
                String picPath = ((SendTask) task).getPicPath();
                if (picPath != null) {
                    weiboPic.setVisibility(View.VISIBLE);
                    FastImageLoader.with(AppData.getContext())
                            .loadSendTaskThumbnailFromFile(weiboPic, IMAGE_SIZE,
                                    picPath);
                }
            }

        }
    }

    public void scrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
    }
}
