/*
 * Shows one Weibo status as a header card, with a comment or repost list below it, and fetches
 * both from the network while the list itself is fed from the local message store. The status
 * comes in as JSON in the arguments. refreshStatus fetches a fresh copy and pushes it into the
 * header, both statistics bars, the hosting activity and the local table named by DataSource.
 * getData fetches a page of comments or reposts and GetDataHandler writes it into
 * MessageDataHelper, whose CursorLoader then delivers rows to the adapter. The shared flag
 * mShowComment picks both the network call and the loader whose results are accepted, and reaching
 * the bottom of the list requests older rows.
 */
package me.imid.fuubo.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.ArrayList;

import me.imid.common.data.AppData;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.MentionDataHelper;
import me.imid.fuubo.dao.MessageDataHelper;
import me.imid.fuubo.dao.StatusDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.Comment;
import me.imid.fuubo.type.Message;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.ui.adapter.WeiboDetailListAdapter;
import me.imid.fuubo.ui.base.BaseWeiboDetailActivity;
import me.imid.fuubo.ui.controller.WeiboDetailHeaderController;
import me.imid.fuubo.utils.weibosnapshot.WeiboSnapshot;
import me.imid.fuubo.vendor.weibo.Comments;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.LoadingFooter;

public class WeiboDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    /**
     * Passed four times as the border values for the header snapshot.
     */
    private static final int CARD_BG_GRAY_BOUND_WIDTH = 8;

    public static final String EXTRA_STATUS_JSON = "extra_status_json";

    /**
     * Page size sent as the "count" parameter on every comment or repost request.
     */
    private static final int COUNT = 20;

    public static final String EXTRA_SINGLE_PAGE = "extra_single_page";

    public static final String EXTRA_DATA_TYPE = "extra_data_type";

    /**
     * Two loader ids, one per mode; onLoadFinished drops cursors from whichever id does not match
     * mShowComment.
     */
    private final int LOADER_ID_COMMENT = 0;

    private final int LOADER_ID_REPOST = 1;

    private ListView mListView;
    private WeiboDetailListAdapter mAdapter;
    private Status mStatus;
    private boolean mSinglePage;

    private BaseWeiboDetailActivity mActivity;

    private WeiboDetailHeaderController mWeiboDetailHeaderController;
    /**
     * Built with the application context when the field is set, so it exists before any view;
     * onCreateView appends its view as the list footer.
     */
    private LoadingFooter mLoadingFooter = new LoadingFooter(AppData.getContext(),
            LoadingFooter.Theme.Light);

    private boolean mShowComment = true;

    public boolean isShowComment() {
        return mShowComment;
    }

    /**
     * Resets the footer to Idle, so a list that hit TheEnd can page again. Picking the mode
     * already shown refetches the first page. Switching restarts the loader for the new mode, and
     * reposts are fetched from the network only the first time they are shown; switching back to
     * comments reloads from the store without a fetch.
     */
    public void setShowComment(boolean showComment) {
        mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
        if (mShowComment == showComment) {
            getData(false);
        } else {
            mShowComment = showComment;
            LoaderManager loaderManager = getLoaderManager();
            if (showComment) {
                loaderManager.restartLoader(LOADER_ID_COMMENT, null, this);
            } else {
                loaderManager.restartLoader(LOADER_ID_REPOST, null, this);
                if (!mIsRepostLoaded) {
                    getData(false);
                    mIsRepostLoaded = true;
                }
            }
        }
    }

    /**
     * Guards that make load() and the first repost view fetch only once; GetDataHandler clears
     * mIsCommentLoaded on any failed fetch so a later load() tries again.
     */
    private boolean mIsCommentLoaded = false;
    private boolean mIsRepostLoaded = false;
    private boolean mIsStatusRefreshed = false;

    private MessageDataHelper mMessageDataHelper = new MessageDataHelper();
    /**
     * Latest cursor for the current mode, or null after a loader reset; getData reads its last row
     * to page backwards.
     */
    protected Cursor mCursor;
    private TextView mTextRetweetCount;
    private TextView mTextCommentCount;
    private TextView mTextRetweetCountFloat;
    private TextView mTextCommentCountFloat;
    private View mIconComment;
    private View mIconRetweet;
    private View mIconCommentFloat;
    private View mIconRetweetFloat;
    private ColorToast mTopToast;
    /**
     * Chooses which local table refreshStatus updates; None means neither.
     */
    private DataSource mDataType;
    /**
     * Second copy of the statistics bar in the fragment layout, shown over the list once the card
     * scrolls away.
     */
    private View mWeiboDetailFlotingHeaderStatistic;
    private View mWeiboDetailHeaderStatistic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup holder = (ViewGroup) inflater
                .inflate(R.layout.fragment_weibodetail, container, false);
        // Must run first: every later step dereferences mStatus.
        parseArguments(getArguments());
        initStatisticLayout(inflater, holder);

        // mListView and mTopToast have to exist before the adapter is built from them.
        findViews(holder);

        mAdapter = new WeiboDetailListAdapter(getActivity(), mListView, mTopToast);
        // Footer and headers are added before setAdapter, which ListView on older platform
        // versions requires. The headers go in as card then statistics bar, so the list always has
        // two headers and one footer.
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.addHeaderView(mWeiboDetailHeaderController.getView());
        mListView.addHeaderView(mWeiboDetailHeaderStatistic);
        mListView.setAdapter(mAdapter);
        setStatus(mStatus);
        mListView.setOnScrollListener(new SlowAdapterOnScrollListener(mAdapter) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mActivity.closeDrawer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // firstVisibleItem is 0 only while the card row is on screen; from 1 on, the
                // in-list bar is at or past the top, so the floating copy replaces it.
                mWeiboDetailFlotingHeaderStatistic
                        .setVisibility(firstVisibleItem >= 1 ? View.VISIBLE : View.GONE);
                // No new page while one is in flight or after an empty page marked the end.
                if (mLoadingFooter.getState() == me.imid.common.views.LoadingFooter.State.Loading
                        || mLoadingFooter.getState() == me.imid.common.views.LoadingFooter.State.TheEnd) {
                    return;
                }
                //到底后加载更多
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount()
                                + mListView.getFooterViewsCount()) {
                    // Example: two headers plus one footer make 3 rows with no messages, which is
                    // excluded; with 20 messages totalItemCount is 23, and first visible 15 plus 8
                    // visible reaches 23, so the next page is requested.
                    mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Loading);
                    getData(true);
                }
            }
        });
        // In single-page mode the first fetch starts here; otherwise load() has to be called from
        // outside.
        if (mSinglePage) {
            load();
        }
        // mShowComment starts true, so the comment loader is the one started.
        getLoaderManager().restartLoader(LOADER_ID_COMMENT, null, this);
        return holder;
    }

    /**
     * Builds two identical statistics bars, one as a list header and one floating, found by the
     * same ids and both clicking into onClick. Comments are marked selected on both to match the
     * default mode.
     */
    private void initStatisticLayout(LayoutInflater inflater, ViewGroup holder) {
        mWeiboDetailHeaderController = new WeiboDetailHeaderController(getActivity());
        mWeiboDetailHeaderStatistic = inflater
                .inflate(R.layout.listheader_weibodetail_statistic, null);
        mWeiboDetailFlotingHeaderStatistic = holder.findViewById(R.id.layout_statistic);
        mTextRetweetCount = (TextView) mWeiboDetailHeaderStatistic
                .findViewById(R.id.text_retweet_count);
        mTextCommentCount = (TextView) mWeiboDetailHeaderStatistic
                .findViewById(R.id.text_comment_count);
        mIconComment = mWeiboDetailHeaderStatistic.findViewById(R.id.image_comment);
        mIconRetweet = mWeiboDetailHeaderStatistic.findViewById(R.id.image_retweet);
        mTextRetweetCount.setOnClickListener(this);
        mTextCommentCount.setOnClickListener(this);
        mTextCommentCount.setSelected(true);
        mIconComment.setSelected(true);

        mTextRetweetCountFloat = (TextView) mWeiboDetailFlotingHeaderStatistic
                .findViewById(R.id.text_retweet_count);
        mTextCommentCountFloat = (TextView) mWeiboDetailFlotingHeaderStatistic
                .findViewById(R.id.text_comment_count);
        mIconCommentFloat = mWeiboDetailFlotingHeaderStatistic.findViewById(R.id.image_comment);
        mIconRetweetFloat = mWeiboDetailFlotingHeaderStatistic.findViewById(R.id.image_retweet);
        mTextRetweetCountFloat.setOnClickListener(this);
        mTextCommentCountFloat.setOnClickListener(this);
        mTextCommentCountFloat.setSelected(true);
        mIconCommentFloat.setSelected(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseWeiboDetailActivity) activity;
    }

    public void scrollToMessageTop() {
    }

    /**
     * Each step runs at most once per fragment, except the header image, which is loaded on every
     * call.
     */
    public void load() {
        mWeiboDetailHeaderController.loadImage();
        if (!mIsCommentLoaded) {
            getData(false);
            mIsCommentLoaded = true;
        }
        if (!mIsStatusRefreshed) {
            refreshStatus();
            mIsStatusRefreshed = true;
        }
    }

    /**
     * Unlike load(), always refreshes the status and refetches the first page of the current mode.
     */
    public void reload() {
        refreshStatus();
        getData(false);
    }

    public void getWeiboSnapshot() {
        // Does nothing until a status, an attached activity and a header view all exist.
        if (mStatus != null && getActivity() != null
                && mWeiboDetailHeaderController.getView() != null) {
            WeiboSnapshot.with(getActivity()).takeSnapshot(
                    mWeiboDetailHeaderController.getView(), true, new int[] {
                    CARD_BG_GRAY_BOUND_WIDTH, CARD_BG_GRAY_BOUND_WIDTH,
                    CARD_BG_GRAY_BOUND_WIDTH, CARD_BG_GRAY_BOUND_WIDTH });
        }
    }

    private void findViews(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        mTopToast = (ColorToast) view.findViewById(R.id.toast_top);
    }

    /**
     * status must be non-null, since its counts are read straight away for both bars.
     */
    private void setStatus(Status status) {
        mStatus = status;
        mWeiboDetailHeaderController.setStatus(status, false);

        mTextCommentCount.setText(String.valueOf(mStatus.comments_count));
        mTextRetweetCount.setText(String.valueOf(mStatus.reposts_count));
        mTextCommentCountFloat.setText(String.valueOf(mStatus.comments_count));
        mTextRetweetCountFloat.setText(String.valueOf(mStatus.reposts_count));
    }

    /**
     * Shows the activity's loading image, then fetches the status by id with the current token.
     */
    private void refreshStatus() {
        if (mActivity != null) {
            mActivity.showLoadingImage();
        }
        try {
            Statuses.show(
                    CurrentUser.getToken(),
                    mStatus.id,
                    new FuuboBaseAsyncHandler<Status>() {

                        @Override
                        public Status parseData(String data) throws Exception {
                            Status result = Status.fromJson(data);
                            // The fetched status keeps the favorited value of the local copy, not
                            // the server's.
                            result.setFavorited(mStatus.favorited);
                            return result;
                        }

                        @Override
                        public void onPostExecute(Status result) throws Exception {
                            mActivity.hideLoadingImage();
                            if (result != null) {
                                // Writes the fresh status back only to the table it came from.
                                if (mDataType == DataSource.StatusDB) {
                                    new StatusDataHelper().update(result);
                                } else if (mDataType == DataSource.MentionDB) {
                                    new MentionDataHelper().update(result);
                                }
                                // The result replaces mStatus and is passed on to the activity
                                // only while the fragment is still attached.
                                mStatus = result;
                                setStatus(mStatus);
                                if (getActivity() != null) {
                                    ((BaseWeiboDetailActivity)getActivity()).setStatus(mStatus);
                                }
                            }

                        }

                        @Override
                        protected void onUnCaughtThrowable(Throwable t) {
                            // Errors are told apart by their text: either marker means the status
                            // is gone, so it gets a longer red notice and is deleted from both the
                            // status and mention stores. Any other error shows the generic refresh
                            // failure.
                            if (t != null
                                    && (t.toString().contains("target weibo does not exist!") || t
                                            .toString().contains("20101"))) {
                                mTopToast.makeText(R.string.wb_detail_target_not_exist,
                                        ColorToast.ToastColor.RED, 4000);
                                new StatusDataHelper().delete(mStatus);
                                new MentionDataHelper().delete(mStatus);
                            } else {
                                mTopToast.makeText(R.string.wb_detail_refresh_fail,
                                        ColorToast.ToastColor.RED, 2500);
                            }
                        }
                    });
        } catch (IOException e) {
            // Only reached when the request cannot be started; the loading image is hidden and no
            // notice is shown.
            mActivity.hideLoadingImage();
        }
    }

    /**
     * Request parameters are the token, the status id and COUNT; results reach the list only
     * through the store and the loader.
     */
    private void getData(boolean loadingFromBottom) {
        FluentStringsMap params = new FluentStringsMap()
                .add("access_token", CurrentUser.getToken())
                .add("id", String.valueOf(mStatus.id))
                .add("count", String.valueOf(COUNT));
        try {
            // Paging asks for rows below the last cursor row: if its id is 5000, max_id is 4999,
            // so that row is not returned again.
            if (loadingFromBottom && mCursor != null && mCursor.getCount() != 0
                    && mCursor.moveToLast()) {
                Message lastMessage = Message.fromCursor(mCursor, Message.class);
                params.add("max_id", String.valueOf(lastMessage.id - 1));
            }
            // The handler is given the mode at call time, so a reply that arrives after a switch
            // is still parsed as the type that was requested.
            if (mShowComment) {
                Comments.show(params, new GetDataHandler(mShowComment, loadingFromBottom));
            } else {
                Statuses.repostTimeLine(params, new GetDataHandler(mShowComment, loadingFromBottom));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parseArguments(Bundle bundle) {
        // Arguments are required; a missing bundle or status JSON fails here.
        String json = bundle.getString(EXTRA_STATUS_JSON);
        mStatus = Status.fromJson(json);
        mSinglePage = bundle.getBoolean(EXTRA_SINGLE_PAGE);
        mDataType = (DataSource) bundle.getSerializable(EXTRA_DATA_TYPE);
        // Older callers may omit the data type, so None is the default.
        if (mDataType == null) {
            mDataType = DataSource.None;
        }
    }

    /**
     * Packs the status JSON, single-page flag and data source into the arguments that
     * parseArguments reads back.
     */
    public static WeiboDetailFragment newInstance(String json, boolean singlePage,
            DataSource dataType) {
        WeiboDetailFragment weiboDetailFragment = new WeiboDetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_STATUS_JSON, json);
        args.putBoolean(EXTRA_SINGLE_PAGE, singlePage);
        args.putSerializable(EXTRA_DATA_TYPE, dataType);
        weiboDetailFragment.setArguments(args);
        return weiboDetailFragment;
    }

    /**
     * Handles one page request for a fixed mode and direction, parsing, caching and storing the
     * page.
     */
    private class GetDataHandler extends FuuboBaseAsyncHandler<ArrayList<? extends Message>> {

        private boolean loadingFromBottom;
        private boolean showComment;

        public GetDataHandler(boolean showComment, boolean loadingFromBottom) {
            this.loadingFromBottom = loadingFromBottom;
            this.showComment = showComment;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only first-page loads show the activity's loading image; paging relies on the
            // footer.
            if (!loadingFromBottom) {
                mActivity.showLoadingImage();
            }
        }

        @Override
        public ArrayList<? extends Message> parseData(String data) throws Exception {
            Gson gson = new Gson();
            ArrayList<? extends Message> result;
            if (showComment) {
                // Comments and reposts come back under different JSON wrappers, so the captured
                // mode picks the class to parse.
                result = gson.fromJson(data, Comment.CommentRequestData.class).comments;
            } else {
                result = gson.fromJson(data, Status.RepostRequestData.class).reposts;
            }
            // A first-page load clears the message cache before the new page is added, and tells
            // bulkInsert whether this is a first page.
            if (!loadingFromBottom) {
                Message.clearCache();
            }
            Message.addMessageToCache(result);
            mMessageDataHelper.bulkInsert(result, !loadingFromBottom);
            return result;
        }

        @Override
        public void onPostExecute(ArrayList<? extends Message> result) throws Exception {
            // An empty page sets TheEnd, which stops onScroll from paging until setShowComment
            // resets the footer.
            if (result.isEmpty()) {
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
            } else {
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
            }
            if (!loadingFromBottom) {
                mActivity.hideLoadingImage();
            }
        }

        @Override
        protected void onUnCaughtThrowable(Throwable t) {
            mTopToast.makeText(R.string.wb_detail_refresh_fail,
                    ColorToast.ToastColor.RED, 2500);
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
            mIsCommentLoaded = false;
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Example: after switching to reposts, a late cursor from the comment loader arrives and
        // is ignored here.
        if (loader.getId() != (mShowComment ? LOADER_ID_COMMENT : LOADER_ID_REPOST)) {
            return;
        }
        mCursor = data;
        mAdapter.changeCursor(data,
                mShowComment ? MessageDataHelper.MessageType.COMMENT
                        : MessageDataHelper.MessageType.REPOST);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the cursor for either loader id, so getData stops paging from stale rows.
        mCursor = null;
        mAdapter.changeCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        MessageDataHelper.MessageType type;
        if (id == LOADER_ID_COMMENT) {
            type = MessageDataHelper.MessageType.COMMENT;
        } else {
            type = MessageDataHelper.MessageType.REPOST;
        }
        long targetId = mStatus.id;
        if (type == MessageDataHelper.MessageType.REPOST && mStatus.retweeted_status != null) {
            targetId = mStatus.retweeted_status.id;
        }
        return mMessageDataHelper.getCursorLoader(AppData.getContext(), targetId, type);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_comment_count:
                setShowComment(true);
                mTextCommentCount.setSelected(true);
                mTextRetweetCount.setSelected(false);
                mIconComment.setSelected(true);
                mIconRetweet.setSelected(false);
                mTextCommentCountFloat.setSelected(true);
                mTextRetweetCountFloat.setSelected(false);
                mIconCommentFloat.setSelected(true);
                mIconRetweetFloat.setSelected(false);
                break;

            case R.id.text_retweet_count:
                setShowComment(false);
                mTextCommentCount.setSelected(false);
                mTextRetweetCount.setSelected(true);
                mIconComment.setSelected(false);
                mIconRetweet.setSelected(true);
                mTextCommentCountFloat.setSelected(false);
                mTextRetweetCountFloat.setSelected(true);
                mIconCommentFloat.setSelected(false);
                mIconRetweetFloat.setSelected(true);
                break;

            default:
                break;
        }
    }

    /**
     * Repaints the header and both statistics bars with a status supplied from outside, without
     * any fetch.
     */
    public void resetController(Status status) {
        setStatus(status);
    }

    /**
     * Which local table the shown status was read from, and so which one refreshStatus keeps in
     * step.
     */
    public static enum DataSource {
        StatusDB,
        MentionDB,
        None;
    }
}
