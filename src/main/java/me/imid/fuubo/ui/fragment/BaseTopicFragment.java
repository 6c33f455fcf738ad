/*
 * Shows a paged list of Weibo statuses for one topic name, taken from the fragment arguments, with
 * pull-down refresh and loading of more pages when the user scrolls to the bottom. Creating the
 * view wires up the list, adapter, footer and action bar tap, then starts the first load through
 * the same pull-down listener a user gesture would trigger. Both refresh and scroll loading call
 * getData, which builds the request and passes a LoadDataHandler to the topic timeline call. The
 * handler fills the adapter and reports back through onLoadFinish and the toast methods. The page
 * field is the shared state: a refresh resets it to 1, each scroll load increments it, and a
 * failed scroll load decrements it.
 */
package me.imid.fuubo.ui.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;

import me.imid.common.data.AppData;
import me.imid.common.utils.ActionBarUtils;
import me.imid.common.utils.listview.ListViewUtils;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.views.ColorToast;
import me.imid.common.views.PullToRefreshListView;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.ui.adapter.TopicListAdapter;
import me.imid.fuubo.ui.base.BaseFragment;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.LoadingFooter;

public class BaseTopicFragment extends BaseFragment {
    /**
     * Number of statuses asked for per page, sent as the "count" parameter.
     */
    private static final int COUNT = 20;
    private LoadingFooter mLoadingFooter;
    /**
     * These toast texts are resolved once, when the class loads; the new-message and load-message
     * texts are format strings that take the inserted count.
     */
    private static final String TOAST_NEW_MESSAGE = AppData.getString(R.string.toast_new_message);
    private static final String TOAST_LOAD_MESSAGE = AppData.getString(R.string.toast_load_message);
    private static final String TOAST_NO_MESSAGE = AppData.getString(R.string.toast_no_message);
    private static final String TOAST_NO_NEW_MESSAGE = AppData.getString(R.string.toast_no_new_message);
    public static final String EXTRA_TOPICNAME = "extra_topicname";

    private PullToRefreshListView mListView;
    private TopicListAdapter mAdapter;

    private ColorToast mColorToast;

    /**
     * Last page number requested; a failed scroll load steps it back so the next scroll asks for
     * the same page again.
     */
    private int page;

    protected String mTopicName;

    protected ActionBar mActionBar;

    public BaseTopicFragment() {
        // The footer is built in the constructor so it already exists when onCreateView adds it to
        // the list.
        mLoadingFooter = new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View holder = inflater.inflate(R.layout.fragment_topic, container, false);
        // Must run first, because the adapter and the listeners below use mListView and
        // mColorToast.
        findViews(holder);
        // Must run before the first refresh at the end of this method, so that mTopicName is set
        // when the request is built.
        parseIntent();
        initActionbar();
        //设置点击Actionbar时的快速到顶事件
        ActionBarUtils.findActionBarContainer(getActivity()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewUtils.smoothScrollListViewToTop(mListView);
            }
        });
        mAdapter = new TopicListAdapter(getActivity(), mListView, mColorToast);
        mListView.setAdapter(mAdapter);
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.setIndicatorRes(R.drawable.pullheader_indicator3);
        mListView.getMajorTextView().setTextColor(AppData.getColor(R.color.classE));
        mListView.setOnScrollListener(new SlowAdapterOnScrollListener(mAdapter) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll loading fires only when the footer is neither Loading nor TheEnd, the
                // last row is visible, and the list holds rows besides headers and footers. For
                // example, with one header, one footer and no statuses, totalItemCount is 2, which
                // equals the header and footer count, so nothing loads.
                if (mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.Loading
                        && mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.TheEnd
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
                    // The page number advances before the request is sent and is rolled back if
                    // the request fails.
                    page++;
                    // Setting Loading before the request stops the repeated onScroll callbacks
                    // during the fetch from sending another request.
                    mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Loading);
                    getData(false, mTopicName, String.valueOf(page));
                }
            }
        });
        mListView.setPullDownStateListener(mPullDownStateListener);
        // The initial load calls the refresh listener directly, which shows the refreshing
        // indicator and fetches page 1.
        mPullDownStateListener.onRefresh(mListView);
        return holder;
    }

    private void findViews(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.topic_list);
        mColorToast = (ColorToast) view.findViewById(R.id.toast_top);
    }

    /**
     * With no arguments, mTopicName stays null.
     */
    private void parseIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTopicName = bundle.getString(EXTRA_TOPICNAME);
        }
    }

    /**
     * Empty hook, called during onCreateView before the adapter is created; a subclass can
     * override it to set up its action bar.
     */
    protected void initActionbar() {

    }

    /**
     * Sends the current user's token, the topic as "q", COUNT and the page. The handler is bound
     * to refreshFromTop so the response goes to the right list end. If the call throws IOException
     * at once, a scroll load undoes its page increment, and the count-less onLoadFinish resets the
     * indicator or footer.
     */
    protected void getData(boolean refreshFromTop, String topicName, String page) {
        try {
            FluentStringsMap paramsMap = new FluentStringsMap();
            paramsMap.add("access_token", CurrentUser.getCurrentFuuboUser().getToken());
            paramsMap.add("q", topicName);
            paramsMap.add("count", String.valueOf(COUNT));
            paramsMap.add("page", page);
            Statuses.topicTimeLine(paramsMap, new LoadDataHandler(refreshFromTop));
        } catch (IOException e) {
            e.printStackTrace();
            if (!refreshFromTop) {
                this.page--;
            }
            onLoadFinish(refreshFromTop);
        }
    }

    /**
     * On success, a refresh only stops the pull indicator. A scroll load that returned zero
     * statuses sets the footer to TheEnd, which blocks further scroll loads. Otherwise the footer
     * goes back to Idle, with 3000 passed as the second argument.
     */
    protected void onLoadFinish(boolean refreshFromTop, int addCount) {
        if (refreshFromTop) {
            mListView.setRefreshing(false);
        } else {
            if (addCount == 0) {
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
            } else {
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
            }
        }
    }

    /**
     * Failure variant: with no count, the footer never reaches TheEnd, so a later scroll can
     * retry.
     */
    protected void onLoadFinish(boolean refreshFromTop) {
        if (refreshFromTop) {
            mListView.setRefreshing(false);
        } else {
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
        }
    }

    protected void showErrorToast(int textRes) {
        mColorToast.makeText(textRes, ColorToast.ToastColor.RED, 2500);
    }

    /**
     * Text and colour follow the direction and the count. When statuses were added, the toast is
     * green and shows the count; otherwise it is black with a "none" text. For example, a refresh
     * that adds 5 shows TOAST_NEW_MESSAGE formatted with 5 in green. Refresh results go to the
     * in-layout ColorToast. Scroll results use a platform Toast, which is skipped once the
     * fragment has no activity.
     */
    protected void showToast(boolean refreshFromTop, int insertCount) {
        String text;
        ColorToast.ToastColor color = ColorToast.ToastColor.BLACK;
        if (refreshFromTop) {
            if (insertCount > 0) {
                color = ColorToast.ToastColor.GREEN;
                text = String.format(TOAST_NEW_MESSAGE, insertCount);
            } else {
                text = TOAST_NO_NEW_MESSAGE;
            }
        } else {
            if (insertCount > 0) {
                color = ColorToast.ToastColor.GREEN;
                text = String.format(TOAST_LOAD_MESSAGE, insertCount);
            } else {
                text = TOAST_NO_MESSAGE;
            }
        }
        if (refreshFromTop) {
            mColorToast.makeText(text, color, 2500);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The listener ignores a pull while a refresh is running, so only one refresh request is in
     * flight. Resetting the footer to Idle lets a list that had reached TheEnd scroll-load again.
     */
    protected PullToRefreshListView.PullDownStateListener mPullDownStateListener = new PullToRefreshListView.PullDownStateListener() {

        @Override
        public void onRefresh(PullToRefreshListView listView) {
            if (!mListView.isRefreshing()) {
                mListView.setRefreshing(true);
                // Page 1 is loaded here, so scrolling continues from page 2
                page = 1;
                getData(true, mTopicName, String.valueOf(1));
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
            }
        }
    };

    public TopicListAdapter getAdapter() {
        return mAdapter;
    }

    protected class LoadDataHandler extends FuuboBaseAsyncHandler<ArrayList<Status>> {
        protected boolean refreshFromTop;
        protected int insertCount;

        public LoadDataHandler(boolean refreshFromTop) {
            this.refreshFromTop = refreshFromTop;
        }

        @Override
        public ArrayList parseData(String data) throws Exception {
            // Gson maps the response body onto StatusRequestData, and only its statuses list is
            // kept.
            Status.StatusRequestData requestData = new Gson().fromJson(data, Status.StatusRequestData.class);
            return requestData.statuses;
        }

        @Override
        public void onPostExecute(final ArrayList result) throws Exception {
            // A null list leaves the adapter untouched and skips onLoadFinish and the toasts.
            if (result != null) {
                if (refreshFromTop) {
                    // A refresh replaces the list contents, while a scroll load appends to them.
                    mAdapter.clear();
                }
                mAdapter.addAll(result);
                insertCount = result.size();
                onLoadFinish(refreshFromTop, insertCount);
                // A scroll load always toasts. A refresh toasts only when it returned nothing, 200
                // ms later, and only if the fragment view still exists; the delayed task reads the
                // insertCount field.
                if (!refreshFromTop) {
                    showToast(refreshFromTop, insertCount);
                } else if (insertCount == 0 && getView() != null) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToast(refreshFromTop, insertCount);
                        }
                    }, 200);
                }
            }
        }

        @Override
        protected void onUnCaughtThrowable(Throwable throwable) {
            // Mirrors the catch in getData: a scroll failure rolls back the page and idles the
            // footer. A ConnectException also shows a red no-network toast.
            if (refreshFromTop) {
                mListView.setRefreshing(false);
            } else {
                page--;
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
            }
            if (throwable instanceof ConnectException) {
                showErrorToast(R.string.toast_no_network);
            }
            if (throwable instanceof WeiboException) {
                // A Weibo API error stops further loading from the footer
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
            }
        }
    }
}
