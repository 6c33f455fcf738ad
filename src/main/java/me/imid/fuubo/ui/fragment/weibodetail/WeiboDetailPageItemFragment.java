/*
 * Shows one page of a weibo detail pager: a list of either the comments or the reposts of a single
 * status. newInstance packs the status JSON, the element class and the page index into arguments,
 * and onCreateView unpacks them and starts a network fetch. The same method then starts a cursor
 * loader over the local message table. GetDataHandler parses each response, writes it through
 * MessageDataHelper and drives the loading footer and the refresh callbacks; onLoadFinished then
 * hands the new cursor to the adapter. Scrolling near the end pages further back using the oldest
 * cursor row, and the pager host drives header height, scroll alignment and scroll-bar visibility
 * through the interface methods.
 */
package me.imid.fuubo.ui.fragment.weibodetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.DebugLog;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.MessageDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.activity.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.base.BaseFuuboTypeCursorListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeCursorListFragment;
import me.imid.fuubo.ui.controller.MenuController;
import me.imid.fuubo.ui.utils.FastImageLoader;
import me.imid.fuubo.vendor.weibo.Comments;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.AvatarImageView;
import me.imid.fuubo.widget.FuuboToast;
import me.imid.fuubo.widget.LoadingFooter;

import moe.melrivio.parallaxheaderviewpager.base.OnItemRefreshListener;
import moe.melrivio.parallaxheaderviewpager.base.ParallaxPagerItemFragmentBase;
import moe.melrivio.parallaxheaderviewpager.base.RefreshableItemFragmentBase;
import moe.melrivio.parallaxheaderviewpager.base.ScrollTabHolder;
import moe.melrivio.parallaxheaderviewpager.view.TouchForwardingView;

/**
 * Weibo type cursor list fragment
 */
public class WeiboDetailPageItemFragment<T extends Message> extends
        BaseFuuboTypeCursorListFragment<T, ListView> implements
        LoaderManager.LoaderCallbacks<Cursor>,
        ParallaxPagerItemFragmentBase, RefreshableItemFragmentBase {

    private ScrollTabHolder mScrollTabHolder;
    /**
     * Page index inside the pager; -1 means not yet parsed and is rejected by parseArguments.
     */
    private int mPosition = -1;

    private OnItemRefreshListener mItemRefreshListener;

    // View stuff
    private LoadingFooter mLoadingFooter = new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Light);

    /**
     * Either Comment.class or Status.class; it selects the API call, the parse target, the loader
     * message type and the row type read from the cursor.
     */
    private Class<T> mTypeClass;
    // Data

    private MessageDataHelper mMessageDataHelper = new MessageDataHelper();
    /**
     * Latest cursor from the loader, kept so getData can read the oldest loaded row when paging.
     */
    private Cursor mCursor;

    /**
     * Avatar size in pixels, read once from resources and shared by every row bind.
     */
    private static final int USER_AVATAR_SIZE = AppData.getDimensionPixelSize(R.dimen.wb_detail_user_avatar_size);

    private TouchForwardingView mHeaderView;
    private LinearLayout.LayoutParams mHeaderLayoutParams;
    private View mHeaderTouchDelegateView;
    private SingleWeiboDetailActivity mActivity;

    /**
     * The status travels as JSON rather than as an object so it can sit in the argument bundle,
     * and Status.fromJson rebuilds it in parseArguments.
     */
    public static <T extends Message> WeiboDetailPageItemFragment newInstance(Status status, Class<T> typeClass, int position) {
        WeiboDetailPageItemFragment<T> weiboDetailFragment = new WeiboDetailPageItemFragment<>();
        Bundle args = new Bundle(3);
        args.putString("extra_status_json", status.getJson());
        args.putSerializable("extra_class_type", typeClass);
        args.putInt("extra_item_index", position);
        weiboDetailFragment.setArguments(args);
        return weiboDetailFragment;
    }

    /**
     * Maps the element class to the loader's message type: Comment gives COMMENT and Status gives
     * REPOST. Any other class throws.
     */
    private static MessageDataHelper.MessageType getMessageType(Class classType) {
        MessageDataHelper.MessageType messageType;
        if (classType == Comment.class) {
            messageType = MessageDataHelper.MessageType.COMMENT;
        } else if (classType == Status.class) {
            messageType = MessageDataHelper.MessageType.REPOST;
        } else throw new IllegalArgumentException("Unsupported message type");
        return messageType;
    }

    /**
     * A plain load is always a top refresh (loadingFromBottom false), which clears the message
     * cache in parseData.
     */
    public void load() {
        getData(false);
    }

    private Status mStatus;

    @SuppressLint("WrongViewCast")
    private void parseArguments(Bundle bundle) {

        if (bundle == null) {
            throw new IllegalArgumentException(
                    "Arguments are needed to start this fragment");
        }

        final String rawStatus = bundle.getString("extra_status_json");

        mStatus = Status.fromJson(rawStatus);
        mTypeClass = (Class<T>) bundle.getSerializable("extra_class_type");
        // A missing index falls back to -1, and the check below then throws.
        mPosition = bundle.getInt("extra_item_index", -1);

        if (-1 == mPosition) {
            throw new IllegalArgumentException("Invalid item index " + -1);
        }
        // Starts the footer in Idle, so the first onScroll that reaches the end can trigger
        // paging.
        mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
    }

    private void initData() {
        load();
    }

    private void onRefreshStart() {
        if (mItemRefreshListener != null) mItemRefreshListener.onRefreshStart(mPosition);
    }

    private void onRefreshComplete() {
        if (mItemRefreshListener != null) mItemRefreshListener.onRefreshComplete(mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are parsed here rather than in onCreate, and before initData, because getData
        // reads mStatus and mTypeClass.
        parseArguments(getArguments());
        initData();
        // Loader id 1 is restarted so onCreateLoader runs again with the freshly parsed type and
        // status.
        getLoaderManager().restartLoader(1, null, this);
        mActivity = (SingleWeiboDetailActivity) getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pageritem_weibodetail;
    }

    @Override
    protected void initViews(View contentView) {

    }

    @Override
    protected BaseFuuboTypeCursorListAdapter<T> newAdapter(Context context) {
        return new WeiboDetailTypeCursorAdapter(context);
    }

    @Override
    protected void initListView(ListView listView) {
        // The footer goes in first, so the list holds one footer and one header, and onScroll
        // counts both when it decides whether any data rows exist.
        listView.addFooterView(mLoadingFooter.getView());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        mHeaderView = new TouchForwardingView(getActivity());
        // The spacer starts at height 0; updateHeaderHeight later grows it to the pager's header
        // height, so list content starts below the shared header.
        mHeaderLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        linearLayout.addView(mHeaderView, mHeaderLayoutParams);
        listView.addHeaderView(linearLayout);
        int left = listView.getPaddingLeft();
        int top = listView.getPaddingTop();
        int right = listView.getPaddingRight();
        int bottom = listView.getPaddingBottom();
        // Extra bottom padding equal to the transparent navigation bar height keeps the last rows
        // and the footer from sitting under that bar.
        listView.setPadding(left,
                top,
                right,
                bottom + CommonUtils.getTransparentNavigationBarHeight((getActivity() == null ?
                        AppData.getContext() : getActivity())));
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
        // Scroll events go to the pager with this page's index, so the pager can move the shared
        // header.
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount, mPosition);
        }
        // Pages only when the footer is neither Loading nor TheEnd and the last item is visible.
        // It also requires rows beyond the header and footer: with one header and one footer, a
        // total of 2 means no data rows and no paging. The footer is set to Loading before getData
        // so later scroll events cannot start a second request.
        if (mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.Loading && mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.TheEnd &&
                firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Loading);
            getData(true);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder holder) {
        mScrollTabHolder = holder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount,
                         int pagePosition) {

    }

    @Override
    public void updateHeaderHeight(int headerHeight) {
        // Does nothing until initListView has created the spacer.
        if (mHeaderLayoutParams != null) {
            mHeaderLayoutParams.height = headerHeight;
            mHeaderView.setLayoutParams(mHeaderLayoutParams);

            if (mHeaderTouchDelegateView != null) {
                // Touches on the spacer are forwarded to the header view set by setHeaderDelegate,
                // so the header stays interactive through the list.
                mHeaderView.setTouchEventDelegate(new TouchForwardingView.TouchEventDelegate(mHeaderTouchDelegateView));
            }
        }
    }

    @Override
    public void setHeaderDelegate(View headerDelegate) {
        mHeaderTouchDelegateView = headerDelegate;
    }

    @Override
    public void onSettleAfterSelected() {
        if (mListView != null) {
            mListView.setVerticalScrollBarEnabled(true);
        }
    }

    @Override
    public void onAboutToScrollOffScreen() {
        if (mListView != null) {
            mListView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // Position 0 is the header spacer, so position 1 is the first data row. It is placed
        // scrollHeight pixels from the top whenever the header is partly collapsed or the spacer
        // is still showing. Example: scrollHeight 300 and headerHeight 500 put row 1 at y=300 with
        // the scroll bar hidden.
        if (mListView != null && (headerHeight != scrollHeight || mListView.getFirstVisiblePosition() < 1)) {
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setSelectionFromTop(1, scrollHeight);
        }
    }

    private void getData(final boolean loadingFromBottom) {
        // Every request asks for 20 items for this status id, with the current user's token.
        FluentStringsMap params = new FluentStringsMap()
                .add("access_token", CurrentUser.getToken())
                .add("id", String.valueOf(mStatus.id))
                .add("count", String.valueOf(20));
        try {
            // When paging, max_id is one below the last cursor row's id, so the oldest item
            // already shown is not fetched again. Example: a last row id of 1000 sends max_id 999.
            // A refresh sends no max_id and fetches the newest page.
            if (loadingFromBottom && mCursor != null && mCursor.getCount() != 0) {
                if (mCursor.moveToLast()) {
                    Message message = Message.fromCursor(mCursor, Message.class);
                    params.add("max_id", String.valueOf(message.id - 1));
                }
            }
            // showComment is computed once and passed to the handler, so the request and the
            // parsing always agree on the element type.
            boolean showComment = mTypeClass.equals(Comment.class);
            if (showComment) {
                Comments.show(params, new GetDataHandler(showComment, loadingFromBottom));
            } else if (mTypeClass.equals(Status.class)) {
                Statuses.repostTimeLine(params, new GetDataHandler(showComment, loadingFromBottom));
            } else {
                throw new IllegalArgumentException("Unsupported message type");
            }
        } catch (IOException e) {
            // I/O failures are logged here and the footer returns to Idle. No handler callback is
            // created for them.
            DebugLog.e(e.toString());
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
        }
    }

    /**
     * Each request gets its own handler carrying the type and direction, and these two flags
     * decide the parsing, the cache handling and the UI steps for that request.
     */
    private class GetDataHandler
            extends FuuboBaseAsyncHandler<ArrayList<? extends Message>> {

        private boolean loadingFromBottom;
        private boolean showComment;

        public GetDataHandler(boolean mShowComment, boolean loadingFromBottom) {
            this.loadingFromBottom = loadingFromBottom;
            showComment = mShowComment;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only a top refresh shows the activity's loading image and signals refresh start;
            // bottom paging relies on the footer alone.
            if (!loadingFromBottom) {
                if (mActivity != null) {
                    mActivity.showLoadingImage();
                }
                WeiboDetailPageItemFragment.this.onRefreshStart();
            }
        }

        @Override
        public ArrayList<? extends Message> parseData(String responseBody) throws Exception {
            ArrayList<? extends Message> datas;
            if (showComment) {
                // The JSON wrapper type depends on showComment: comments are read from
                // CommentRequestData and reposts from RepostRequestData.
                datas = JSON.parseObject(responseBody, Comment.CommentRequestData.class).comments;
            } else {
                datas = JSON.parseObject(responseBody, Status.RepostRequestData.class).reposts;
            }
            // The message cache is cleared only on a refresh, so paging appends to what is already
            // cached.
            if (!loadingFromBottom) {
                Message.clearCache();
            }
            Message.addMessageToCache(datas);
            // Stores the page under this status id, and the last argument is true only for a
            // refresh. The loader then picks up the rows and calls onLoadFinished.
            mMessageDataHelper.bulkInsert(datas, mStatus.id, !loadingFromBottom);
            return datas;
        }

        @Override
        public void onPostExecute(ArrayList<? extends Message> responseData) throws Exception {
            // An empty page marks the end, which stops further paging in onScroll. A non-empty
            // page returns the footer to Idle with a 3000 ms argument.
            if (responseData.isEmpty()) {
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
            } else {
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000L);
            }
            if (!responseData.isEmpty()) {
                if (showComment) {
                    Comment comment = (Comment) responseData.get(0);
                } else {
                    Status status = (Status) responseData.get(0);
                    // For reposts, the first item's retweeted_status is published, passing along
                    // the original status carried inside the response.
                    Status.publishStatus(status.retweeted_status);
                }
            }
            // Refresh start and complete are paired: both fire only when loadingFromBottom is
            // false.
            if (!loadingFromBottom) {
                if (mActivity != null) {
                    mActivity.hideLoadingImage();
                }
                WeiboDetailPageItemFragment.this.onRefreshComplete();
            }
        }

        @Override
        protected void onUnCaughtThrowable(Throwable throwable) {
            // On failure the footer returns to Idle so scrolling can retry. A refresh also closes
            // its loading image and completion callback, and a toast shows only while the fragment
            // is attached to an activity.
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
            if (!loadingFromBottom) {
                if (mActivity != null) {
                    mActivity.hideLoadingImage();
                }
                WeiboDetailPageItemFragment.this.onRefreshComplete();
            }
            if (getActivity() != null) {
                FuuboToast.makeText(getActivity(), R.string.wb_detail_refresh_fail,
                        FuuboToast.ToastType.FAIL, 2000L).show();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        MessageDataHelper.MessageType messageType = getMessageType(mTypeClass);
        long targetId = mStatus.id;
        // For reposts of a status that is itself a retweet, the loader targets the retweeted
        // status's id as well as this status's id. Comments always use this status's id for both.
        if (messageType == MessageDataHelper.MessageType.REPOST && mStatus.retweeted_status != null) {
            targetId = mStatus.retweeted_status.id;
        }
        return mMessageDataHelper.getCursorLoader(AppData.getContext(), mStatus.id, targetId, messageType);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is kept alongside the adapter so getData can read the last row for paging.
        mCursor = data;
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the cursor makes the next getData(true) skip max_id.
        mCursor = null;
        mAdapter.changeCursor(null);
    }

    @Override
    public void setOnRefreshCompleteListener(OnItemRefreshListener itemRefreshListener) {
        mItemRefreshListener = itemRefreshListener;
    }

    class WeiboDetailTypeCursorAdapter
            extends BaseFuuboTypeCursorListAdapter<T> {

        public WeiboDetailTypeCursorAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Rows are inflated with no parent; bindView builds the holder lazily on first bind.
            return WeiboDetailPageItemFragment.this.mInflater.inflate(R.layout.listitem_wb_detail_message, null);
        }

        @SuppressLint("WrongViewCast")
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the row as the fragment's element class, so message.user and getSpannableText
            // come from a Comment or a Status.
            final Message message = Message.fromCursor(cursor, mTypeClass);

            // The holder is cached in the view tag, so recycled rows skip the ButterKnife lookups.
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                holder = new Holder(view);
                view.setTag(holder);
            }

            holder.message = message;

            final User user = message.user;
            holder.user_name.setText(user.getName());
            holder.user_name.setTextColor(AppData.getColor(R.color.weibodetail_comment_name));
            holder.user_name.setLinkTextColor(AppData.getColor(R.color.weibodetail_comment_name));

            holder.text_message.setText(message.getSpannableText());
            holder.text_message.setTextColor(AppData.getColor(R.color.weibodetail_comment));
            holder.text_message.setLinkTextColor(AppData.getColor(R.color.weibodetail_comment));

            holder.text_from.setText(message.getFormattedSource());
            holder.text_from.setTextColor(AppData.getColor(R.color.weibodetail_comment_source));

            AvatarImageView.setImageText(holder.user_avatar,
                    message.user.screen_name);

            // User is scrolling.
            if (mListBusy) {
                // While the list is busy, the avatar call passes true and the message is stored
                // under BIND_DATA_TAG so the full bind can run later. When the list is idle the
                // tag is cleared and doBindView runs at once.
                FastImageLoader.with(mContext).loadTimelineAvatar(holder.user_avatar,
                        message.user, USER_AVATAR_SIZE, true);
                // Save message object as tag.
                view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, message);
            } else {
                // Reset data tag.
                view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, null);
                doBindView(view, message);
            }
        }

        @SuppressLint("WrongViewCast")
        @Override
        public void doBindView(View child, Object data) {
            // Load the avatar bitmap once the list is idle.
            if (!mListBusy) {
                // Rebuilds the holder when the tag is empty, so this method also works on a view
                // that bindView never tagged.
                Holder holder = (Holder) child.getTag();
                if (holder == null) {
                    holder = new Holder(child);
                    child.setTag(holder);
                }
                final Message message = (Message) data;

                // The same avatar call as the busy path in bindView, but with false as the last
                // argument.
                FastImageLoader.with(mContext).loadTimelineAvatar(holder.user_avatar,
                        message.user, USER_AVATAR_SIZE, false);
            }
        }

        /**
         * Its fields are filled by ButterKnife.bind, and the message field is set anew on every
         * bindView so the click handlers act on the current row.
         */
        protected class Holder {

            public Message message;

            @Bind(R.id.user_avatar)
            public AvatarImageView user_avatar;

            @Bind(R.id.text_message)
            public TextView text_message;
            @Bind(R.id.user_name)
            public TextView user_name;
            @Bind(R.id.text_from)
            public TextView text_from;

            private final View mContentView;

            public Holder(View contentView) {
                mContentView = contentView;
                ButterKnife.bind(this, mContentView);
                MovementMethod m = LinkMovementMethod.getInstance();
                // LinkMovementMethod makes spans in the message text clickable.
                text_message.setMovementMethod(m);
            }

            @OnClick(R.id.holder)
            void holderClicked() {
                // Opens the item menu for the row's type: Status and Comment each pass their own
                // type to setDatas, and any other type opens nothing. The removal callback only
                // calls notifyDataSetChanged, and the location argument is unused.
                if (message instanceof Status) {
                    new MenuController(mContext)
                            .setMenu(mContext, -1, mContentView, new MenuController.RemovableList() {
                                @Override
                                public void remove(int location) {
                                    WeiboDetailTypeCursorAdapter.this.notifyDataSetChanged();
                                }
                            })
                            .setDatas((Status) message, MenuController.CallPage.WeiboDetailPagerItemFragment)
                            .show(mContentView);
                } else if (message instanceof Comment) {
                    new MenuController(mContext)
                            .setMenu(mContext, -1, mContentView, new MenuController.RemovableList() {
                                @Override
                                public void remove(int location) {
                                    WeiboDetailTypeCursorAdapter.this.notifyDataSetChanged();
                                }
                            })
                            .setDatas((Comment) message, MenuController.CallPage.WeiboDetailPagerItemFragment)
                            .show(mContentView);
                }
            }

            @OnClick(R.id.user_avatar)
            void viewUser() {
                // Assumes the adapter context is an Activity, which holds when the adapter is
                // built from the fragment's activity.
                UserInfoActivity.startViewUserInfo((Activity) mContext, message.user);
            }
        }
    }
}
