/*
 * Shows the results of a user search by name in a pull-to-refresh list. newInstance puts the query
 * into the fragment arguments, initViews reads it back through parseIntent and hooks up the
 * refresh listener, and onCreateView fires that listener once so a search starts as soon as the
 * view exists. getData sends the request through Search.users with a LoadDataHandler, which parses
 * the JSON reply, replaces the adapter contents and drives the spinner and the result toasts. The
 * query in mUsersName is filled only by parseIntent, so a refresh uses whatever name the arguments
 * held.
 */
package me.imid.fuubo.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Observable;

import me.imid.common.data.AppData;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.UsersSearchResult;
import me.imid.fuubo.ui.adapter.UsersSearchListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListFragment;
import me.imid.fuubo.vendor.themes.Themes;
import me.imid.fuubo.vendor.weibo.Search;
import me.imid.fuubo.widget.FuuboToast;
import me.imid.fuubo.widget.LoadingFooter;

public class UsersSearchFragment extends
        BaseFuuboTypeListFragment<UsersSearchResult, ListView> {
    private String mUsersName;
    private LoadingFooter mLoadingFooter = new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Light);

    /**
     * The query is stored under "extra_usersname", the same key parseIntent reads, so the two
     * strings must stay equal.
     */
    public static UsersSearchFragment newInstance(String usersName) {
        UsersSearchFragment usersSearchFragment = new UsersSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_usersname", usersName);
        usersSearchFragment.setArguments(bundle);
        return usersSearchFragment;
    }

    /**
     * The Layout of the SwipeRefreshLayout we used.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * A format string that showToast fills with the number of users found. It is read from
     * resources once, when the class loads.
     */
    private static final String TOAST_NEW_MESSAGE = AppData
            .getString(R.string.search_user_count);
    private static final String TOAST_NO_MESSAGE = AppData.getString(R.string.search_no_user);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_timeline;
    }

    @Override
    protected void initViews(View contentView) {
        parseIntent();
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(Themes.getThemeColorsArray());
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
    }

    /**
     * Override to construct your own ListAdapter.
     *
     * @return The list adapter.
     */
    @Override
    protected BaseFuuboTypeListAdapter<UsersSearchResult> newAdapter() {
        return new UsersSearchListAdapter(getActivity());
    }

    @Override
    protected void initListView(ListView listView) {

    }

    @Override
    protected void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mOnRefreshListener.onRefresh();
        return view;
    }

    private void parseIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUsersName = bundle.getString("extra_usersname");
        }
    }

    /**
     * Picks the toast from the result count: 12 gives a SUCCESS toast with 12 formatted into the
     * count text, 0 gives the no-user text with the NO_MESSAGE type, and a negative size shows an
     * empty NO_MESSAGE toast. Every toast lasts 2000 ms.
     */
    protected void showToast(int size) {
        FuuboToast.ToastType toastType = FuuboToast.ToastType.NO_MESSAGE;
        String message = "";
        if (size > 0) {
            toastType = FuuboToast.ToastType.SUCCESS;
            message = String.format(TOAST_NEW_MESSAGE, size);
        } else if (size == 0) {
            message = String.format(TOAST_NO_MESSAGE);
        }

        FuuboToast.makeText(getActivity(), message, toastType,
                2000L).show();
    }

    protected void showErrorToast(int stringRes) {
        FuuboToast.makeText(getActivity(), stringRes, FuuboToast.ToastType.FAIL,
                2000L).show();
    }

    protected class LoadDataHandler extends
            FuuboBaseAsyncHandler<ArrayList<UsersSearchResult>> {

        @Override
        public ArrayList<UsersSearchResult> parseData(String data)
                throws Exception {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // UsersSearchResult objects rather than untyped maps.
            Type collectionType = new TypeToken<ArrayList<UsersSearchResult>>() {
            }.getType();
            Gson gson = new Gson();
            return gson.fromJson(data, collectionType);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mSwipeRefreshLayout != null) {
                // Posting the call runs it on the UI thread through the layout's message queue
                // rather than directly from this callback.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        public void onPostExecute(ArrayList<UsersSearchResult> result) throws Exception {
            // The list is cleared first, so a null result leaves it empty and shows no toast.
            mAdapter.clear();
            if (result != null) {
                mAdapter.addAll(result);
                mAdapter.notifyDataSetChanged();
                showToast(result.size());
            }
            // The spinner is stopped whether or not a result arrived.
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        protected void onUnCaughtThrowable(Throwable throwable) {
            // A ConnectException shows the no-network text. Any other failure shows the generic
            // refresh-failure text.
            if (throwable instanceof ConnectException) {
                showErrorToast(R.string.toast_no_network);
            } else {
                showErrorToast(R.string.toast_refresh_userinfo_fail);
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Asks for up to 60 users matching name, using the current user's token. If the request cannot
     * be started, the failure is reported at once instead of through the handler.
     */
    protected void getData(String name) {
        try {
            FluentStringsMap params = new FluentStringsMap();
            params.add("access_token", CurrentUser.getCurrentFuuboUser()
                    .getToken());
            params.add("q", name);
            params.add("count", String.valueOf(60));

            Search.users(params, new LoadDataHandler());
        } catch (IOException e) {
            // The IOException is printed, the failure text is shown and the spinner is stopped.
            e.printStackTrace();
            showErrorToast(R.string.toast_refresh_userinfo_fail);
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    /**
     * The same listener serves both the swipe gesture and the first load from onCreateView. Each
     * run starts a new request and sets the footer back to Idle.
     */
    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getData(mUsersName);
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
        }
    };

    /**
     * The Observer callback is ignored, so notifications do not refresh this list.
     */
    @Override
    public void update(Observable observable, Object data) {

    }
}
