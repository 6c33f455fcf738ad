/*
 * Shows one user's Weibo timeline as a list page inside a parallax header pager. onCreateView
 * reads the uid or screen name from the arguments and starts a top refresh. getData builds the
 * query and hands the reply to LoadDataHandler, which parses it, replaces or appends statuses, and
 * then sets the footer or the refresh indicator through onLoadFinish. Scrolling to the end asks
 * for older statuses. The pager drives the header spacer, scroll forwarding and refresh listener
 * through the interface callbacks, and mRequestEnable decides whether top refreshes run and
 * whether replies are shown.
 */
package me.imid.fuubo.ui.fragment.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.Observable;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.adapter.UserInfoTimelineListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListFragment;
import me.imid.fuubo.ui.controller.IStatusController;
import me.imid.fuubo.ui.controller.MenuController;
import me.imid.fuubo.ui.controller.UserInfoStatusController;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.vendor.weibo.WeiboErrorCode;
import me.imid.fuubo.widget.LoadingFooter;

import moe.melrivio.parallaxheaderviewpager.base.OnItemRefreshListener;
import moe.melrivio.parallaxheaderviewpager.base.ParallaxPagerItemFragmentBase;
import moe.melrivio.parallaxheaderviewpager.base.RefreshableItemFragmentBase;
import moe.melrivio.parallaxheaderviewpager.base.ScrollTabHolder;
import moe.melrivio.parallaxheaderviewpager.view.TouchForwardingView;

public class UserInfoItemTimelineFragment extends
		BaseFuuboTypeListFragment<Status, ListView> implements
		ParallaxPagerItemFragmentBase, RefreshableItemFragmentBase {
	/**
	 * Layout params of the spacer header. They are null until initListView runs, which is why
	 * updateHeaderHeight checks for null before resizing.
	 */
	private LinearLayout.LayoutParams mHeaderLayoutParams;

	/**
	 * Empty spacer at the top of the list that sits under the pager's shared header. Once
	 * mHeaderTouchDelegateView is set, its touches are forwarded to that view.
	 */
	private TouchForwardingView mHeaderView;
	private View mHeaderTouchDelegateView;

	// LoadingFooter used for loading more data.
	private LoadingFooter mLoadingFooter = new LoadingFooter(
			AppData.getContext(), LoadingFooter.Theme.Light);

	/**
	 * Told when a top refresh starts and completes, always with page index 0. Bottom loads report
	 * progress through the footer instead.
	 */
	private OnItemRefreshListener mItemRefreshListener;

	private ScrollTabHolder mScrollTabHolder;

    /**
     * Banner created in initListView and kept GONE until the API reports error code 20145.
     */
    private View mLayoutUserAccountFrozen;

    // Handles the user timeline response.
	private class LoadDataHandler
			extends
			FuuboBaseAsyncHandler<Status.StatusRequestData> {
		/**
		 * Stays 0 when mRequestEnable is false, so a bottom load whose reply is discarded marks
		 * the footer TheEnd.
		 */
		protected int insertCount;
		protected boolean refreshFromTop;

		public LoadDataHandler(boolean refreshFromTop) {
			this.refreshFromTop = refreshFromTop;
		}

		@Override
		public Status.StatusRequestData parseData(String content) throws Exception {
			return JSON.parseObject(content,
					Status.StatusRequestData.class);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (refreshFromTop && mItemRefreshListener != null) {
				mItemRefreshListener.onRefreshStart(0);
			}
		}

		@Override
		public void onPostExecute(
				Status.StatusRequestData jsonResult) throws Exception {
			if (jsonResult != null) {
                // Publishes the author of the first status. An empty page skips this, because
                // get(0) would throw.
                if (jsonResult.statuses.size() > 0)
                    User.publishUserInfo(jsonResult.statuses.get(0).user);

				if (refreshFromTop) {
					// A top refresh replaces the list, even while disabled. A page of 15 statuses
					// is under 20, so the footer becomes TheEnd and onScroll stops loading more.
					mAdapter.clear();
					if(mRequestEnable && jsonResult.statuses.size() < 20)
						mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
				}

				if (mRequestEnable) {
					mAdapter.addAll(jsonResult.statuses);
					mAdapter.notifyDataSetChanged();
					insertCount = jsonResult.statuses.size();
				}

				// A null parse result goes to the overload that never marks the end, so the user
				// can retry by scrolling.
				onLoadFinish(refreshFromTop, insertCount);
			} else {
				onLoadFinish(refreshFromTop);
			}
		}
		/**
		 * Runs for any uncaught failure. The error code is read from the throwable's string form.
		 * Whatever the code, the top indicator or the footer is reset afterwards so that loading
		 * can be tried again.
		 */
		@Override
		protected void onUnCaughtThrowable(Throwable throwable) {
			// 20145: the user's account is frozen
			if(throwable != null
					&& throwable.toString() != null
					&& 20145 == WeiboErrorCode
					.retrieveErrorCode(throwable.toString())){
                indicateUserAccountFrozen();
            }
			if(refreshFromTop)
				hideRefreshingIndicator();
			else 
				mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
		}
	}

    /**
     * -1 means no uid was given, so getData falls back to mRequestScreenName.
     */
    private long mRequestUid = -1;
    private String mRequestScreenName;
    private boolean mRequestEnable = true;
	/**
	 * Stores the uid and screen name under the keys that parseArguments reads back. Pass -1 as the
	 * uid to select the user by screen name alone.
	 */
	public static UserInfoItemTimelineFragment newInstance(long uid, String screenName) {
        final Bundle args = new Bundle(2);
        args.putLong("extra_request_uid", uid);
        args.putString("extra_request_screenname", screenName);
		UserInfoItemTimelineFragment fragment = new UserInfoItemTimelineFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A top refresh passes 0 for both ids and asks for 40 statuses. A bottom load passes maxId and
	 * asks for 20. An IOException from sending the request ends the load without a count.
	 */
	private void getData(boolean refreshFromTop, long sinceId, long maxId) {
		try {
			// Get request query args.
			FluentStringsMap reqArgs = new FluentStringsMap();
			reqArgs.add("access_token", CurrentUser.getCurrentFuuboUser()
					.getToken());
			reqArgs.add("since_id", String.valueOf(sinceId));
			reqArgs.add("max_id", String.valueOf(maxId));
			reqArgs.add("count",
					refreshFromTop ? String.valueOf(40) : String.valueOf(20));
            // uid wins over screen_name. If neither is usable, no request is sent and no finish
            // callback runs, so the footer or indicator keeps whatever state the caller set.
            if(mRequestUid != -1)
			    reqArgs.add("uid", String.valueOf(mRequestUid));
            else
                if(!TextUtils.isEmpty(mRequestScreenName))
                    reqArgs.add("screen_name", mRequestScreenName);
                else
                    return;
			// Get data from remote.
			Statuses.userTimeLine(reqArgs, new LoadDataHandler(refreshFromTop));
		} catch (IOException e) {
            onLoadFinish(refreshFromTop);
		}
		}

	private void hideRefreshingIndicator() {
		if (mItemRefreshListener != null) {
			mItemRefreshListener.onRefreshComplete(0);
		}
	}

	/**
	 * Relies on initListView having created mLayoutUserAccountFrozen first.
	 */
	private void indicateUserAccountFrozen() {
        mLayoutUserAccountFrozen.setVisibility(View.VISIBLE);
        ((ImageView) mLayoutUserAccountFrozen.findViewById(R.id.icon)).setImageDrawable(AppData.getDrawable(R.mipmap.toast_none_fuubo));
    }

    /**
     * For a bottom load, 0 inserted statuses means no older ones exist, so the footer shows
     * TheEnd. Any other count returns the footer to Idle so the next scroll can load again.
     */
    protected void onLoadFinish(boolean refreshFromTop, int insertCount) {
		if (refreshFromTop) {
			hideRefreshingIndicator();
		} else {
			if (insertCount == 0) {
				mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
			} else {
				mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
			}
		}
	}

    protected void onLoadFinish(boolean refreshFromTop) {
        if(refreshFromTop)
            hideRefreshingIndicator();
        else
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle , 3000);
    }

    /**
     * Throws if there are no arguments, or if there is neither a uid nor a screen name. An empty
     * screen name passes here, but getData then sends nothing.
     */
    private void parseArguments(Bundle arguments) {
        if(arguments == null)
            throw new IllegalStateException(
                    "should initial this fragment with specific arguments");
        mRequestUid = arguments.getLong("extra_request_uid", -1);
        mRequestScreenName = arguments.getString("extra_request_screenname");

        if(-1 == mRequestUid && mRequestScreenName == null )
            throw new IllegalStateException(
                    "should initial this fragment with specific arguments");

    }

    /**
     * Disabling empties the list, and responses that arrive while disabled are discarded. The page's
     * view, and so its adapter, may not exist yet; the flag still holds for its first refresh.
     */
    public void setRequestEnable(boolean enable) {
        mRequestEnable = enable;
        if(!mRequestEnable && mAdapter != null) {
            mAdapter.clear();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Must run before refreshFromTop, because getData reads the parsed uid and screen name.
        parseArguments(getArguments());
        View contentView = super.onCreateView(inflater, container,
				savedInstanceState);
        refreshFromTop();
		return contentView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_userinfo_timeline;
	}

	@Override
	protected void initViews(View contentView) {
	}

	@Override
	protected BaseFuuboTypeListAdapter<Status> newAdapter() {
		return new UserInfoTimelineListAdapter(getActivity(), mListView){
			@Override
			protected IStatusController newController(View convertView, ListView listView) {
				return new UserInfoStatusController(convertView, listView){
					@Override
					protected MenuController newMenuController() {
						MenuController controller = super.newMenuController();
						controller.setRemovableList(new MenuController.RemovableList() {
							@Override
							public void remove(int position) {
								// Lets the status menu delete the row at this position straight
								// from the adapter.
								mAdapter.remove(position);
							}
						});
						return controller;
					}
				};
			}
		};
	}

	@Override
	protected void initListView(ListView listView) {
		// Footer holds the LoadingFooter, whose state onScroll checks before requesting more.
		listView.addFooterView(mLoadingFooter.getView());

		LinearLayout headerContainer = new LinearLayout(getActivity());
		headerContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		headerContainer.setOrientation(LinearLayout.VERTICAL);

		mHeaderView = new TouchForwardingView(getActivity());
		// Starts at height 0; updateHeaderHeight later sets it to the pager header's height.
		mHeaderLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);
		headerContainer.addView(mHeaderView, mHeaderLayoutParams);

		// The spacer container is header position 0 and the frozen banner is position 1.
		// adjustScroll targets position 1 for this reason.
		listView.addHeaderView(headerContainer);

        View headerUserFrozen = mInflater.inflate(R.layout.listheader_user_account_frozen, null);
        mLayoutUserAccountFrozen = headerUserFrozen.findViewById(R.id.layout_user_account_frozen);
        mLayoutUserAccountFrozen.setVisibility(View.GONE);
        listView.addHeaderView(headerUserFrozen);

		// Compute navigation bar's height and append to the bottom of the
		// ListView.
		// So the last Weibo's status message can be viewed from the topmost.
		int left = listView.getPaddingLeft();
		int top = listView.getPaddingTop();
		int right = listView.getPaddingRight();
		int bottom = listView.getPaddingBottom();
		listView.setPadding(left, top, right, CommonUtils
				.getTransparentNavigationBarHeight(getActivity()==null ? AppData.getContext() : getActivity()) + bottom);
	}

	@Override
	protected void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null) {
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, 0);
		}

		// Loads more only when the footer is neither Loading nor TheEnd, the last row is visible,
		// and the list holds statuses. With 2 headers and 1 footer, a total of 3 means no statuses
		// yet. With a total of 23, a first visible item of 18 and 5 visible rows reach the end and
		// trigger a load.
		if (mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.Loading
				&& mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.TheEnd
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != 0
				&& totalItemCount != mListView.getHeaderViewsCount()
						+ mListView.getFooterViewsCount()) {
			mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Loading);
			// Subtracting 1 keeps the last loaded status out of the reply; for a last id of 1000,
			// max_id is 999.
			getData(false, 0, mAdapter.getItem(mAdapter.getCount() - 1).id - 1);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}

	@Override
	public void updateHeaderHeight(int headerHeight) {
		// Does nothing before initListView has created the params.
		if (mHeaderLayoutParams != null) {
			mHeaderLayoutParams.height = headerHeight;
			mHeaderView.setLayoutParams(mHeaderLayoutParams);
			if (mHeaderTouchDelegateView != null) {
				mHeaderView
						.setTouchEventDelegate(new TouchForwardingView.TouchEventDelegate(
								mHeaderTouchDelegateView));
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
	public void adjustScroll(final int scrollHeight, final int minHeight) {
		// Realigns the list unless the header is already at its minimum height and the list has
		// scrolled past the top. Position 1 is placed scrollHeight pixels below the top so that
		// its content lines up under the pager header.
		if (mListView != null && (minHeight != scrollHeight
				|| mListView.getFirstVisiblePosition() < 1)) {
			if (mListView != null) {
				mListView.setVerticalScrollBarEnabled(false);
				mListView.setSelectionFromTop(1, scrollHeight);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	public void refreshFromTop() {
        // Resets the footer to Idle so that a TheEnd left by an earlier page does not block
        // loading more. When disabled, nothing is requested and the footer is left as it is.
        if(mRequestEnable) {
		    getData(true, 0, 0);
		    mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
        }
	}

	@Override
	public void setOnRefreshCompleteListener(OnItemRefreshListener listener) {
		mItemRefreshListener = listener;
	}
}
