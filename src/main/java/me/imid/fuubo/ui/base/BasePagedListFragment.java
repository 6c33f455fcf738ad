/*
 * Drives a paged ListView. When scrolling reaches the end and data rows are present, the page
 * counter advances and the subclass's loadPage is called. Results come back through
 * LoadDataHandler, which parses the body with onParseData, resets the list for page 1, appends
 * later pages and passes the whole list to onUpdateData. The footer state gates loading: no page
 * is requested while it is Loading or TheEnd, and TheEnd is set once curPage reaches maxPage.
 */
package me.imid.fuubo.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ning.http.client.AsyncHandler;
import com.ning.http.client.HttpResponseStatus;

import java.util.ArrayList;
import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.listview.SlowAdapter;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.widget.LoadingFooter;

public abstract class BasePagedListFragment<T> extends BaseV4Fragment {

    @Override
    public abstract int getLayoutId();
    @Override
    public abstract void initView(View contentView);
    public abstract BaseAdapter getAdapter();
    public abstract ArrayList<T> onParseData(String data);
    protected abstract void loadPage(int page) throws Exception;
    public abstract void onUpdateData(int page, List<T> dataList);
    public abstract void onUnCaughtThrowable(Throwable t);

    protected ColorToast mTopToast;
    protected LoadingFooter mLoadingFooter = new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Dark);

    private View mContentView;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private List<T> mDataList = new ArrayList<>();

    /**
     * curPage is the page most recently requested. maxPage defaults to 1, so unless setMaxPage
     * raises it, the first finished load sets the footer to TheEnd.
     */
    private int curPage = 1;
    private int maxPage = 1;

    protected class LoadDataHandler extends FuuboBaseAsyncHandler<ArrayList<T>> {
        @Override
        public void onPostExecute(ArrayList<T> objs) throws Exception {
            // Page 1 replaces the list. A null result there still clears the old rows and passes
            // null to onUpdateData, and onLoadFinish is not run.
            if (curPage == 1) {
                mDataList.clear();
                if (objs == null) {
                    onUpdateData(curPage, null);
                    mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
                    return;
                }
            }
            if (objs != null) {
                mDataList.addAll(objs);
            }
            onUpdateData(curPage, mDataList);
            onLoadFinish();
        }

        @Override
        protected void onUnCaughtThrowable(Throwable t) {
            // curPage never drops below 1; a failed request for page 3 sets it back to 2, so the
            // next scroll asks for page 3 again.
            if (curPage > 1) {
                curPage--;
            }
            mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
            BasePagedListFragment.this.onUnCaughtThrowable(t);
        }

        @Override
        public AsyncHandler.STATE onStatusReceived(HttpResponseStatus httpResponseStatus) throws Exception {
            return super.onStatusReceived(httpResponseStatus);
        }

        @Override
        public ArrayList<T> parseData(String body) throws Exception {
            return onParseData(body);
        }
    }

    public void setMaxPage(int max) {
        this.maxPage = max;
    }

    public ListView getListView() {
        return (ListView) mContentView.findViewById(R.id.listview);
    }

    public ColorToast getTopToast() {
        return (ColorToast) mContentView.findViewById(R.id.toast_top);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(getLayoutId(), null);
        initView(mContentView);
        mListView = getListView();
        mAdapter = getAdapter();
        mTopToast = getTopToast();
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.setAdapter(mAdapter);
        // Shows mDataList at once, tagged with page -1. The list is a fragment field, so it
        // outlives a recreated view.
        onUpdateData(-1, mDataList);
        mListView.setOnScrollListener(new SlowAdapterOnScrollListener((SlowAdapter)mAdapter) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading ||
                        mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // Fires when the last row is visible, the list is not empty and it holds more than
                // header and footer rows. For example, 20 data rows plus the footer give a total
                // of 21; with first visible 15 and 6 visible the sum is 21, which triggers a load.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
                    // The footer switches to Loading before the request, so later scroll events
                    // return early.
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    curPage++;
                    onLoadPage(curPage);
                }
            }
        });
        return mContentView;
    }

    private void onLoadPage(int page) {
        try {
            loadPage(page);
        } catch (Exception e) {
            e.printStackTrace();
            // The footer is reset so scrolling can retry. curPage is moved back before the failed
            // page.
            curPage--;
            mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
            onUnCaughtThrowable(e);
        }
    }

    private void onLoadFinish() {
        // With maxPage 3, finishing page 3 sets TheEnd and stops scroll loading, while finishing
        // page 2 leaves the footer Idle.
        if (curPage >= maxPage) {
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        } else {
            mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
        }
    }
}
