/*
 * Shows a paged list of statuses for one topic, whose name comes from the fragment arguments.
 * Pulling to refresh reloads page 1, and scrolling to the bottom loads the next page. Both paths
 * call getData, which sends the query with a LoadDataHandler carrying the refreshFromTop flag; the
 * handler parses the reply, fills the adapter, then calls onLoadFinish and showToast. The scroll
 * listener, the refresh listener and the handler share the page counter and the loading footer's
 * state. While the footer is Loading or TheEnd, no further page is requested.
 */
package me.imid.fuubo.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Observable;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.adapter.TopicListAdapter;
import me.imid.fuubo.vendor.themes.Themes;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.FuuboToast;
import me.imid.fuubo.widget.LoadingFooter;

public class BaseTopicFragment extends BaseFuuboTypeListFragment<Status, ListView> {

	private static final String TOAST_NEW_MESSAGE = AppData.getString(R.string.toast_new_message);
	private static final String TOAST_LOAD_MESSAGE = AppData.getString(R.string.toast_load_message);
	private static final String TOAST_NO_MESSAGE = AppData.getString(R.string.toast_no_message);
	private static final String TOAST_NO_NEW_MESSAGE = AppData.getString(R.string.toast_no_new_message);
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * The footer is built when the field is initialised, using the application context, and is
	 * added to the list in initListView.
	 */
	private LoadingFooter mLoadingFooter = new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Light);

	protected String mTopicName;
	/**
	 * The last page number requested: a refresh resets it to 1, each bottom-scroll load raises it
	 * by one, and a failed page load lowers it again.
	 */
	private int page;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_timeline;
	}

	@Override
	protected void initViews(View contentView) {
		// The topic name is read here because every request sends it as the q parameter.
		parseIntent();
		mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeColors(Themes.getThemeColorsArray());
		mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
	}

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Setting the footer back to Idle after a refresh lets a list that had reached TheEnd
			// load more pages again.
			page = 1;
			getData(true, mTopicName, String.valueOf(1));
			mLoadingFooter.setState(LoadingFooter.State.Idle);
		}
	};

	@Override
	protected void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A load starts only when no load is running, the end was not reached, and the last item
		// is visible. The list must also hold more than its headers and footers; with 0 headers, 1
		// footer and no statuses, totalItemCount is 1, which equals 0 + 1, so nothing loads.
		if (mLoadingFooter.getState() != LoadingFooter.State.Loading
				&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd
				&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
				&& totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
			mLoadingFooter.setState(LoadingFooter.State.Loading);
			// The counter goes up before the request and is lowered again if the request fails.
			getData(false, mTopicName, String.valueOf(++page));
		}

	}

	@Override
	protected BaseFuuboTypeListAdapter<Status> newAdapter() {
		return new TopicListAdapter(getActivity(), mListView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View holder = super.onCreateView(inflater, container, savedInstanceState);
		// The first load of the topic is started here, through the same path as a pull-to-refresh.
		mOnRefreshListener.onRefresh();
		return holder;
	}

	@Override
	protected void initListView(ListView listView) {
		mListView.addFooterView(mLoadingFooter.getView());
	}

	private void parseIntent() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// With no arguments, or no "extra_topicname" key, mTopicName stays null.
			mTopicName = bundle.getString("extra_topicname");
		}
	}

	/**
	 * The page parameter hides the field of the same name, which is why the field is reached as
	 * this.page below.
	 */
	protected void getData(final boolean refreshFromTop, final String topicName, final String page) {
		try {
			FluentStringsMap params = new FluentStringsMap();
			params.add("access_token", CurrentUser.getCurrentFuuboUser().getToken());
			params.add("q", topicName);
			// Each request asks for 20 statuses per page.
			params.add("count", String.valueOf(20));
			params.add("page", page);
			Statuses.topicTimeLine(params, new LoadDataHandler(refreshFromTop));
		} catch (IOException e) {
			e.printStackTrace();
			// Only a next-page load raised the counter beforehand, so only that case rolls it
			// back.
			if (!refreshFromTop) {
				this.page--;
			}
			onLoadFinish(refreshFromTop);
		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	/**
	 * For a page load, 0 new statuses sets the footer to TheEnd, which stops scroll loading until
	 * the next refresh; otherwise the footer returns to Idle with the 3000 delay argument.
	 */
	protected void onLoadFinish(boolean refreshFromTop, int insertCount) {
		if (refreshFromTop) {
			mSwipeRefreshLayout.setRefreshing(false);
		} else {
			if (insertCount == 0) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
			}
		}

	}

	/**
	 * This variant has no count and never marks the end; it is used when a request could not be
	 * sent.
	 */
	protected void onLoadFinish(boolean refreshFromTop) {
		if (refreshFromTop) {
			mSwipeRefreshLayout.setRefreshing(false);
		} else {
			mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
		}
	}

	protected void showErrorToast(int stringRes) {
		FuuboToast.makeText(getActivity(), stringRes, FuuboToast.ToastType.FAIL, 2000).show();
	}

	/**
	 * The message and toast type depend on direction and size; for example, a refresh that returns
	 * 5 statuses formats TOAST_NEW_MESSAGE with 5 and uses SUCCESS, while 0 uses
	 * TOAST_NO_NEW_MESSAGE with the NO_MESSAGE type.
	 */
	protected void showToast(final boolean refreshFromTop, final int size) {
		String message;
		FuuboToast.ToastType toastType = FuuboToast.ToastType.NO_MESSAGE;
		if (refreshFromTop) {
			if (size > 0) {
				toastType = FuuboToast.ToastType.SUCCESS;
				message = String.format(TOAST_NEW_MESSAGE, size);
			} else {
				message = TOAST_NO_NEW_MESSAGE;
			}
		} else {
			if (size > 0) {
				toastType = FuuboToast.ToastType.SUCCESS;
				message = String.format(TOAST_LOAD_MESSAGE, size);
			} else {
				message = TOAST_NO_MESSAGE;
			}
		}
		if (refreshFromTop) {
			FuuboToast.makeText(getActivity(), message, toastType, 2000).show();
		} else {
			// A page load shows a plain Toast, and only while the fragment is attached to an
			// activity.
			if (getActivity() != null)
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One handler is made per request, so each reply remembers whether it belongs to a refresh or
	 * to a page load.
	 */
	protected class LoadDataHandler extends FuuboBaseAsyncHandler<ArrayList<Status>> {
		protected boolean refreshFromTop;
		protected int insertCount;

		public LoadDataHandler(final boolean refreshFromTop) {
			this.refreshFromTop = refreshFromTop;
		}

		@Override
		public ArrayList<Status> parseData(String data) throws Exception {
			// The JSON reply is parsed into a StatusRequestData wrapper, and only its statuses
			// list is returned.
			return new Gson().fromJson(data, Status.StatusRequestData.class).statuses;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (refreshFromTop) {
				// The spinner is started through the layout's message queue instead of by a direct
				// call.
				mSwipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
					}
				});
			}
		}

		@Override
		public void onPostExecute(ArrayList<Status> result) throws Exception {
			// A null result leaves the adapter, the spinner and the footer as they were.
			if (result != null) {
				if (refreshFromTop) {
					// A refresh replaces the list contents, while a page load appends to them.
					mAdapter.clear();
				}
				mAdapter.addAll(result);
				insertCount = result.size();
				onLoadFinish(refreshFromTop, insertCount);
				if (!refreshFromTop) {
					showToast(refreshFromTop, insertCount);
				} else {
					// After a refresh, a toast appears only when nothing came back; it is delayed
					// by 200 ms and skipped if the fragment's view is gone.
					if (insertCount == 0 && getView() != null) {
						getView().postDelayed(new Runnable() {
							@Override
							public void run() {
								showToast(refreshFromTop, insertCount);
							}
						}, 200L);
					}
				}
			}
		}

		@Override
		protected void onUnCaughtThrowable(Throwable t) {
			if (refreshFromTop) {
				mSwipeRefreshLayout.setRefreshing(false);
			} else {
				// This undoes the increment made in onScroll, so a retry asks for the same page.
				page--;
				mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
			}
			if (t instanceof ConnectException) {
				showErrorToast(R.string.toast_no_network);
			}
			// A WeiboException sets the footer to TheEnd, which blocks scroll loading until a
			// refresh sets it back to Idle.
			if (t instanceof WeiboException) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}
		}
	}

}
