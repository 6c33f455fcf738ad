/*
 * Shows one page of a status detail pager, listing either the comments or the reposts of one
 * status. Arguments supply the status JSON, the message class and the page index, and onCreateView
 * parses them, starts a first fetch and restarts the cursor loader. GetDataHandler parses each
 * response, caches it and bulk-inserts it into MessageDataHelper, whose cursor the loader hands to
 * the adapter. Scrolling to the list end starts an older-items fetch with max_id. Scroll events
 * are forwarded to a shared ScrollTabHolder together with this page's index.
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
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.MessageDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.Comment;
import me.imid.fuubo.type.Message;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.base.BaseFuuboTypeCursorListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeCursorListFragment;
import me.imid.fuubo.ui.controller.MenuController;
import me.imid.fuubo.ui.utils.PicassoImageLoader;
import me.imid.fuubo.ui.view.TouchForwardingView;
import me.imid.fuubo.vendor.weibo.Comments;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.AvatarImageView;
import me.imid.fuubo.widget.FuuboToast;
import me.imid.fuubo.widget.LoadingFooter;

public class WeiboDetailPagerItemFragment<T extends Message> extends
		BaseFuuboTypeCursorListFragment<T, ListView> implements
		LoaderManager.LoaderCallbacks<Cursor>, ScrollTabHolder {

	public static final String EXTRA_STATUS_JSON = "extra_status_json";
	public static final String EXTRA_CLASS_TYPE = "extra_class_type";
	public static final String EXTRA_ITEM_INDEX = "extra_item_index";

	private static final int LOADER_ID = 1;

	/**
	 * Page size, sent as "count" with every request.
	 */
	private static final int COUNT = 20;

	private static final int USER_AVATAR_SIZE = AppData
			.getDimensionPixelSize(R.dimen.wb_detail_user_avatar_size);

	private final int mTabHeight = AppData.getResources()
			.getDimensionPixelOffset(R.dimen.wb_detail_tab_height);

	private Status mStatus;
	private Class<T> mTypeClass;
	private LoadingFooter mLoadingFooter = new LoadingFooter(AppData
			.getContext(), LoadingFooter.Theme.Light);

	private View mListHeader;
	private TouchForwardingView mListHeaderContainer;
	private ViewGroup.LayoutParams mListHeaderContainerParams;
	private View mHeaderDelegate;

	private Cursor mCursor;
	private MessageDataHelper mMessageDataHelper = new MessageDataHelper();

	private ScrollTabHolder mScrollTabHolder;
	/**
	 * Page index read from the arguments and passed with each forwarded scroll event;
	 * parseArguments rejects the unset value -1.
	 */
	private int mPosition = -1;

	private boolean mSelected = false;

	/* Begin ScrollTabHolder Methods */
	public void setScrollTabHolder(ScrollTabHolder mScrollTabHolder) {
		this.mScrollTabHolder = mScrollTabHolder;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// Position 0 is the header container, so this aligns item 1 at scrollHeight pixels from
		// the top when the offset differs from the tab height or the header is still showing. With
		// a tab height of 48, scrollHeight 48 and first visible position 3, nothing moves.
		if (mTabHeight != scrollHeight
				|| mListView.getFirstVisiblePosition() < 1) {
			mListView.setSelectionFromTop(1, scrollHeight);
		}
	}

	public void setHeaderHeight(int height) {
		// Does nothing until initListView has captured the header params.
		if (mListHeaderContainerParams != null) {
			mListHeaderContainerParams.height = height;
			mListHeaderContainer.setLayoutParams(mListHeaderContainerParams);

			if (mHeaderDelegate != null) {
				// Touches on the header container are forwarded to the delegate view, which
				// setHeaderDelegate must have set beforehand.
				TouchForwardingView.TouchDelegate delegate = new TouchForwardingView.TouchDelegate(mHeaderDelegate);
				mListHeaderContainer.setTouchDelegate(delegate);
			}
		}
	}

	public void setHeaderDelegate(View view) {
		mHeaderDelegate = view;
	}

	public void setSelected(boolean selected) {
		// Only an unselected-to-selected change with a parsed status fetches, so repeated true
		// calls do not refetch.
		if (selected != mSelected) {
			mSelected = selected;
			if (mSelected && null != mStatus) {
				load();
			}
		}
	}

	public void load() {
		getData(false);
    }

	private void getData(boolean loadingFromBottom) {
		FluentStringsMap map = new FluentStringsMap()
				.add("access_token", CurrentUser.getToken())
				.add("id", String.valueOf(mStatus.id))
				.add("count", String.valueOf(COUNT));

		try {
			// For a bottom load, max_id is one below the id of the cursor's last row, so a last id
			// of 1000 sends max_id 999.
			if (loadingFromBottom && null != mCursor && 0 != mCursor.getCount()) {
				if (mCursor.moveToLast()) {
					Message msg = Message.fromCursor(mCursor, Message.class);
					map.add("max_id", String.valueOf(msg.id - 1));
				}
			}

			final boolean showComment = mTypeClass.equals(Comment.class);

			if (showComment) {
				Comments.show(map, new GetDataHandler(showComment,
						loadingFromBottom));
			} else if (mTypeClass.equals(Status.class)) {
				Statuses.repostTimeLine(map, new GetDataHandler(showComment,
						loadingFromBottom));
			} else {
				// This exception is not an IOException, so it leaves the method instead of
				// reaching the catch below.
				throw new IllegalArgumentException("Unsupported message type");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only a bottom load resets the footer, so that scrolling to the end can try again.
			if (loadingFromBottom) {
				mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
			}
		}
	}

	@SuppressLint("WrongViewCast")
	private void parseArguments(Bundle args) {
		String json = args.getString(EXTRA_STATUS_JSON);
		mStatus = Status.fromJson(json);
		mTypeClass = (Class<T>) args.getSerializable(EXTRA_CLASS_TYPE);

		mPosition = args.getInt(EXTRA_ITEM_INDEX, -1);
		if (-1 == mPosition) {
			throw new IllegalArgumentException("Invalid item index -1");
		}

		// The footer starts Idle so that onScroll is allowed to trigger bottom loads.
		mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
	}

	private void initData() {
		load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// parseArguments must run first, because the fetch and onCreateLoader both read mStatus
		// and mTypeClass.
		parseArguments(getArguments());
		initData();

		getLoaderManager().restartLoader(LOADER_ID, null, this);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		getLoaderManager().restartLoader(LOADER_ID, null, this);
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
		// The bottom padding grows by the transparent navigation bar height so the last rows can
		// scroll clear of it.
		listView.setPadding(listView.getPaddingLeft(),
				listView.getPaddingTop(),
				listView.getPaddingRight(),
				listView.getPaddingBottom()
						+ CommonUtils
								.getTransparentNavigationBarHeight(AppData.getContext()));
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// The header is added before the footer and sits at position 0, which adjustScroll relies
		// on.
		mListHeader = mInflater.inflate(R.layout.listheader_container, null);
		mListHeaderContainer = (TouchForwardingView) mListHeader
				.findViewById(R.id.header_container);
		// setHeaderHeight later resizes the header through these params.
		mListHeaderContainerParams = mListHeaderContainer.getLayoutParams();

		listView.addHeaderView(mListHeader);
		listView.addFooterView(mLoadingFooter.getView());
	}

	@Override
	protected void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (null != mScrollTabHolder) {
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
		}

		// No new bottom load starts while one is running or after a load has returned an empty
		// batch.
		if (mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.Loading
				&& mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.TheEnd) {
			// Fires when the last item is visible and the list holds real rows. With one header
			// and one footer, a total of 2 means no rows, so nothing loads.
			if ((firstVisibleItem + visibleItemCount >= totalItemCount)
					&& totalItemCount != 0
					&& totalItemCount != mListView.getHeaderViewsCount()
							+ mListView.getFooterViewsCount()) {
				mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Loading);
				getData(true);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// For reposts of a status that is itself a repost, the target id is the retweeted status's
		// id, while the current status id is still passed as the first key.
		MessageDataHelper.MessageType messageType = getMessageType(mTypeClass);
		long targetStatusId = mStatus.id;
		if (messageType == MessageDataHelper.MessageType.REPOST
				&& null != mStatus.retweeted_status) {
			targetStatusId = mStatus.retweeted_status.id;
		}
		return mMessageDataHelper.getCursorLoader(AppData.getContext(),
				mStatus.id, targetStatusId, messageType);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor is kept so getData can read its last row for max_id.
		mCursor = data;
		mAdapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mCursor = null;
		mAdapter.changeCursor(null);
	}

	/**
	 * Applies the same Comment/Status split as getData; any other class throws.
	 */
	private static MessageDataHelper.MessageType getMessageType(Class clz) {
		MessageDataHelper.MessageType messageType;
		if (clz.equals(Comment.class)) {
			messageType = MessageDataHelper.MessageType.COMMENT;
		} else if (clz.equals(Status.class)) {
			messageType = MessageDataHelper.MessageType.REPOST;
		} else {
			throw new IllegalArgumentException("Unsupported message type");
		}
		return messageType;
	}

	class WeiboDetailTypeCursorAdapter extends BaseFuuboTypeCursorListAdapter<T> {

		public WeiboDetailTypeCursorAdapter(Context context) {
			super(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			return WeiboDetailPagerItemFragment.this.mInflater.inflate(
					R.layout.listitem_wb_detail_message, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Each row is decoded as mTypeClass, and the Holder is created once per view and kept
			// as its tag.
			Message msg = Message.fromCursor(cursor, mTypeClass);
			Holder holder = (Holder) view.getTag();
			if (null == holder) {
				holder = new Holder(view);
				view.setTag(holder);
			}
			holder.message = msg;
			User user = msg.user;

			holder.user_name.setText(user.getName());
			holder.text_message.setText(msg.getSpannableText());
			holder.text_from.setText(msg.getFormattedSource());

			// While the list is busy, only a quick avatar load with a true last flag runs, and the
			// message is tagged for SlowAdapterOnScrollListener to finish later through
			// doBindView. When idle, the tag is cleared and the full bind runs now.
			if (mListBusy) {
				PicassoImageLoader.with(mContext).loadAvatar(holder.user_avatar, msg.user,
						USER_AVATAR_SIZE, true);
				view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, msg);
			} else {
				view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, null);
				doBindView(view, msg);
			}
		}

		@Override
		public void doBindView(View view, Object data) {
			// Skipped while busy, so delayed binds only apply once scrolling settles.
			if (!mListBusy) {
				Holder holder = (Holder) view.getTag();
                if (null == holder) {
                    holder = new Holder(view);
                    view.setTag(holder);
                }
				Message msg = (Message) data;
				PicassoImageLoader.with(mContext).loadAvatar(holder.user_avatar, msg.user,
						USER_AVATAR_SIZE, false);
			}
		}

		protected class Holder {

			@InjectView(R.id.user_avatar)
			public AvatarImageView user_avatar;
			@InjectView(R.id.text_message)
			public TextView text_message;
			@InjectView(R.id.user_name)
			public TextView user_name;
			@InjectView(R.id.text_from)
			public TextView text_from;

			/**
			 * Set on every bind and read by both click handlers.
			 */
			public Message message;

			private final View mContentView;

			@OnClick(R.id.user_avatar)
			void viewUser() {
				UserInfoActivity.startViewUserInfo((Activity) mContext, message.user.screen_name);
			}

			public Holder(View view) {
				mContentView = view;
				// The fields stay null until inject runs, so it must come before the movement
				// method is set. LinkMovementMethod makes links in the spannable text clickable.
				ButterKnife.inject(this, mContentView);
				MovementMethod m = LinkMovementMethod.getInstance();
				text_message.setMovementMethod(m);
			}

			@OnClick(R.id.holder)
			void holderClicked() {
				// Status and Comment use separate setDatas calls, and any other type shows no
				// menu. The removal callback only refreshes the adapter.
				if (message instanceof Status) {
					new MenuController(mContext)
							.setMenu(mContext, -1, mContentView, new MenuController.RemovableList(){

								@Override
								public void remove(int position) {
									notifyDataSetChanged();
								}
							})
							.setDatas((Status)message,
									MenuController.CallPage.WeiboDetailPagerItemFragment)
							.show(mContentView);
				} else if (message instanceof Comment) {
					new MenuController(mContext)
							.setMenu(mContext, -1, mContentView, new MenuController.RemovableList(){

								@Override
								public void remove(int position) {
									notifyDataSetChanged();
								}
							})
							.setDatas((Comment)message,
									MenuController.CallPage.WeiboDetailPagerItemFragment)
							.show(mContentView);
				}
			}
		}

	}

	private class GetDataHandler extends
			FuuboBaseAsyncHandler<ArrayList<? extends Message>> {

		private boolean loadingFromBottom;
		private boolean showComment;

		public GetDataHandler(boolean mShowComment, boolean loadingFromBottom) {
			this.loadingFromBottom = loadingFromBottom;
			this.showComment = mShowComment;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (!loadingFromBottom) {
			}
		}

		@Override
		public ArrayList<? extends Message> parseData(String data)
				throws Exception {
			ArrayList<? extends Message> targetArrayList;
			if (showComment) {
				// The response wrapper, and with it the list field read, depends on whether
				// comments or reposts were requested.
				targetArrayList = JSON.parseObject(data, Comment.CommentRequestData.class).comments;
			} else {
				targetArrayList = JSON.parseObject(data, Status.RepostRequestData.class).reposts;
			}
			if (!loadingFromBottom) {
				// 下拉刷新, 清空缓存并增加新数据
				Message.clearCache();
			}
			Message.addMessageToCache(targetArrayList);
			// The third argument is true for a top refresh and false for a bottom load.
			mMessageDataHelper.bulkInsert(targetArrayList, mStatus.id,
					!loadingFromBottom);
			// Texted default avatars are prepared for the whole batch at the avatar size used by
			// the rows.
			PicassoImageLoader.with(AppData.getContext()).generateTextedDefaultAvatar(targetArrayList,
					USER_AVATAR_SIZE);
			return targetArrayList;
		}

		@Override
		public void onPostExecute(ArrayList<? extends Message> ret)
				throws Exception {
			// An empty batch sets TheEnd, which stops further bottom loads in onScroll; otherwise
			// the footer returns to Idle, passing 3000 as the second argument.
			if (ret.isEmpty()) {
				mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
			} else {
				mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
			}
			if (!loadingFromBottom) {
			}
		}

		@Override
		protected void onUnCaughtThrowable(Throwable t) {
			// The footer is reset only for bottom loads, and the toast appears only while the
			// fragment is attached to an activity.
			if (loadingFromBottom) {
				mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
			}
			if (null != WeiboDetailPagerItemFragment.this.getActivity()) {
				FuuboToast.makeText(WeiboDetailPagerItemFragment.this.getActivity()
								, R.string.wb_detail_refresh_fail
								, FuuboToast.ToastType.FAIL
								, 2000
								).show();
			}
		}
	}

}
