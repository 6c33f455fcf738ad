/*
 * Binds one row of a status list to its views and handles every tap on that row. The constructor
 * looks up each child view, registers itself as the click and long-click listener, and wraps the
 * row's SmartDrawer action panel in a MessageSmartDrawer. The adapter must call setStatus, and
 * keep position current, before taps arrive, because every handler reads those fields. Taps open
 * images, user pages, the editor, snapshots and favorite or delete requests. After a delete or
 * favorite change succeeds, the adapter of the hosting Fuubo or UserInfoActivity is updated.
 */
package me.imid.fuubo.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.imid.common.utils.CommonUtils;
import me.imid.common.views.ColorToast;
import me.imid.common.views.SmartDrawer;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.type.StatusPicUrls;
import me.imid.fuubo.ui.Fuubo;
import me.imid.fuubo.ui.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.UserInfoActivity;
import me.imid.fuubo.ui.WeiboEditorActivity;
import me.imid.fuubo.ui.ZhihuActivity;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;
import me.imid.fuubo.utils.TextSizeUtils;
import me.imid.fuubo.utils.weibosnapshot.WeiboSnapshot;
import me.imid.fuubo.vendor.weibo.Favorites;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.views.AvatarImageView;
import me.imid.fuubo.views.MessageSmartDrawer;

public class StatusViewHolder implements View.OnClickListener, View.OnLongClickListener {

	private Status status;

	private Activity mActivity;

	/**
	 * Row index in the owning adapter; a successful delete removes exactly this index, so the
	 * adapter must refresh it whenever the holder is rebound.
	 */
	public int position;

	private ColorToast mColorToast;

	/**
	 * Both rects are reused by every onOpened call instead of being allocated per drawer opening.
	 */
	private Rect mParentRect = new Rect();

	private Rect mChildRect = new Rect();

	private boolean mBigImageMode = AppData.getDisplayMode().equals(AppData.DisplayMode.Large);

	/**
	 * Application context used for toasts and snapshots, so it does not depend on the hosting
	 * activity's lifetime.
	 */
	private Context mContext = AppData.getContext();

	private ListView mListView;

	private final View contentView;

	public final TextView text;

	public final TextView userName;

	public final View layout_thumbnail_pic;

	public final ImageView thumbnailPic;

	public final TextView text_from;

	public final SmartDrawer smartDrawer;

	public final ImageView image_fav;

	public final View layout_cmt;

	public final TextView text_cmt;

	public final View layout_ret;

	public final TextView text_ret;

	public final View ic_image;

	public final View ic_gif;

	public final View layout_multi_pic;

	/**
	 * Slot i holds the grid cell whose tap opens picture i of the status, so the order here is the
	 * picture order.
	 */
	public final ImageView[] multiImage = new ImageView[9];

	public final View retweetLayout;

	public final TextView retweetText;

	public final View layout_retweet_thumbnail_pic;

	public final ImageView retweetThumbnailPic;

	public final TextView retweet_count;

	public final View retweet_ic_gif;

	public final View retweet_layout_multi_pic;

	public final ImageView[] retweet_multiImage = new ImageView[9];

	public final MessageSmartDrawer messageSmartDrawer;

	public final ImageView image_verified;

	public final AvatarImageView user_avatar;

	/**
	 * The layout must contain every id looked up here except user_avatar and user_name, because
	 * all other results are dereferenced without a null check.
	 */
	public StatusViewHolder(View view, Activity activity, ListView listView, ColorToast notificationView) {
		mActivity = activity;
		mListView = listView;
		mColorToast = notificationView;
		contentView = view;

		// Root taps go through onClick; they reach onHolderClick only when the root's id is
		// R.id.holder.
		contentView.setOnClickListener(this);
		contentView.setOnLongClickListener(this);

		user_avatar = (AvatarImageView) view.findViewById(R.id.user_avatar);
		if (user_avatar != null) {
			user_avatar.setOnClickListener(this);
		}
		image_verified = (ImageView) view.findViewById(R.id.image_verified);
		text = (TextView) view.findViewById(R.id.text_status);
		userName = (TextView) view.findViewById(R.id.user_name);
		layout_thumbnail_pic = view.findViewById(R.id.layout_thumbnail_pic);
		thumbnailPic = (ImageView) view.findViewById(R.id.thumbnail_pic);
		text_from = (TextView) view.findViewById(R.id.text_from);

		smartDrawer = (SmartDrawer) view.findViewById(R.id.drawer);

		ic_image = view.findViewById(R.id.ic_image);
		image_fav = (ImageView) view.findViewById(R.id.image_fav);
		layout_cmt = view.findViewById(R.id.layout_cmt);
		text_cmt = (TextView) view.findViewById(R.id.text_cmt);

		layout_ret = view.findViewById(R.id.layout_ret);
		text_ret = (TextView) view.findViewById(R.id.text_ret);
		ic_gif = view.findViewById(R.id.ic_gif);

		layout_multi_pic = view.findViewById(R.id.layout_multi_pic);
		// Both picture grids reuse the ids imageView1 to imageView9, so each cell is searched
		// inside its own container; searching from the root would return the first grid's cell
		// twice.
		multiImage[0] = (ImageView) layout_multi_pic.findViewById(R.id.imageView1);
		multiImage[1] = (ImageView) layout_multi_pic.findViewById(R.id.imageView2);
		multiImage[2] = (ImageView) layout_multi_pic.findViewById(R.id.imageView3);
		multiImage[3] = (ImageView) layout_multi_pic.findViewById(R.id.imageView4);
		multiImage[4] = (ImageView) layout_multi_pic.findViewById(R.id.imageView5);
		multiImage[5] = (ImageView) layout_multi_pic.findViewById(R.id.imageView6);
		multiImage[6] = (ImageView) layout_multi_pic.findViewById(R.id.imageView7);
		multiImage[7] = (ImageView) layout_multi_pic.findViewById(R.id.imageView8);
		multiImage[8] = (ImageView) layout_multi_pic.findViewById(R.id.imageView9);
		for (ImageView imageView : multiImage) {
			imageView.setOnClickListener(this);
		}

		retweetLayout = view.findViewById(R.id.retweet_layout);

		retweetText = (TextView) view.findViewById(R.id.retweet_text_status);

		layout_retweet_thumbnail_pic = view.findViewById(R.id.layout_retweet_thumbnail_pic);
		retweetThumbnailPic = (ImageView) view.findViewById(R.id.retweet_thumbnail_pic);

		retweet_count = (TextView) view.findViewById(R.id.retweet_count);
		retweet_ic_gif = view.findViewById(R.id.retweet_ic_gif);

		retweet_layout_multi_pic = view.findViewById(R.id.retweet_layout_multi_pic);
		retweet_multiImage[0] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView1);
		retweet_multiImage[1] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView2);
		retweet_multiImage[2] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView3);
		retweet_multiImage[3] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView4);
		retweet_multiImage[4] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView5);
		retweet_multiImage[5] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView6);
		retweet_multiImage[6] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView7);
		retweet_multiImage[7] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView8);
		retweet_multiImage[8] = (ImageView) retweet_layout_multi_pic.findViewById(R.id.imageView9);
		for (ImageView imageView : retweet_multiImage) {
			imageView.setOnClickListener(this);
		}

		thumbnailPic.setOnClickListener(this);
		retweetThumbnailPic.setOnClickListener(this);
		view.findViewById(R.id.btn_sd).setOnClickListener(this);

		layout_cmt.setOnClickListener(this);
		layout_ret.setOnClickListener(this);
		layout_cmt.setOnLongClickListener(this);
		layout_ret.setOnLongClickListener(this);

		smartDrawer.setSmartDrawerListener(mSmartDrawerListener);
		messageSmartDrawer = new MessageSmartDrawer(smartDrawer);
		messageSmartDrawer.setShowShareBtn(true);
		messageSmartDrawer.setBtnOnClickListener(this);
		messageSmartDrawer.setColorToast(mColorToast);
		// These drawer-button long presses act on the original status of a repost, like
		// onLongClick does for layout_ret and layout_cmt; with no retweeted status they return
		// false, leaving the press unconsumed.
		messageSmartDrawer.setBtnLongClickCallback(new MessageSmartDrawer.BtnLongClickCallback() {

			@Override
			public boolean sd_btn_ret_onLongClick() {
				if (status.retweeted_status != null) {
					WeiboEditorActivity.startRepost(status.retweeted_status);
					Toast.makeText(mContext, R.string.sd_toast_ret_origin_status, Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}

			@Override
			public boolean sd_btn_share_onLongClick() {
				// Only the embedded original status is snapshotted here, unlike a normal share
				// tap, which captures layout_message.
				if (status.retweeted_status != null && mContext != null && retweetLayout != null) {
					WeiboSnapshot.with(mContext).takeSnapshot(retweetLayout);
					return true;
				}
				return false;
			}

			@Override
			public boolean sd_btn_cmt_onLongClick() {
				if (status.retweeted_status != null) {
					WeiboEditorActivity.startComment(status.retweeted_status);
					Toast.makeText(mContext, R.string.sd_toast_cmt_origin_status, Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});

		// LinkMovementMethod makes link spans in the text tappable; the field used here is already
		// set, since Java runs field initializers before the constructor body.
		text.setMovementMethod(movementMethod);
		retweetText.setMovementMethod(movementMethod);

		changeTextSize();
	}

	private final MovementMethod movementMethod = LinkMovementMethod.getInstance();

	/**
	 * The status and retweet texts always exist, while the user name view is optional in some
	 * layouts.
	 */
	private void changeTextSize() {
		TextSizeUtils.changeTextSize(text);
		TextSizeUtils.changeTextSize(retweetText);
		if (userName != null)
			TextSizeUtils.changeTextSize(userName);
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * A null argument is ignored, so the holder keeps its previous status rather than going null.
	 */
	public void setStatus(Status status) {
		if (status != null)
			this.status = status;
	}

	/**
	 * Hook for subclasses; the base class does nothing on a root tap.
	 */
	protected void onHolderClick() {
	};

	/**
	 * Dispatches by view id; the grid cells share ids between the two grids, so they fall through
	 * to the default case and are matched by identity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.holder:
				onHolderClick();
				break;
			case R.id.user_avatar:
				UserInfoActivity.startViewUserInfo(mActivity, status.user.screen_name);
				break;
			case R.id.thumbnail_pic:
				// A single thumbnail is wrapped in a one-element list so the shared image viewer
				// can open it at index 0.
				ArrayList<StatusPicUrls> pic_urls = new ArrayList<StatusPicUrls>(1);
				pic_urls.add(new StatusPicUrls(status.thumbnail_pic));
				BaseMixViewImageActivity.startViewImage(pic_urls, 0);
				break;
			case R.id.retweet_thumbnail_pic:
				Status retweeted_status = getStatus().retweeted_status;
				if (retweeted_status != null) {
					ArrayList<StatusPicUrls> retweet_pic_urls = new ArrayList<StatusPicUrls>(1);
					retweet_pic_urls.add(new StatusPicUrls(retweeted_status.thumbnail_pic));
					BaseMixViewImageActivity.startViewImage(retweet_pic_urls, 0);
				}
				break;

			// Deletion is confirmed first; the drawer closes at once while the dialog stays up,
			// and on success the row at position is removed from whichever of the two host types
			// owns it; other hosts see no list change.
			case R.id.sd_btn_del: {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(R.string.dialog_delete_status)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Statuses.destroy(status.id, mColorToast, new Statuses.OnDeleteListener() {
								@Override
								public void onSuccess() {
									if (mActivity instanceof Fuubo) {
										((Fuubo) mActivity).getCurFragment().getAdapter().remove(position);
									} else if (mActivity instanceof UserInfoActivity) {
										((UserInfoActivity) mActivity).getUserInfoFragment().getAdapter().remove(position);
									}
								}
							});
						}
					}).setNegativeButton(
						R.string.cancel,
						null);
				builder.show();
				smartDrawer.animateClose();
			}
				break;

			case R.id.layout_ret: {
				WeiboEditorActivity.startRepost(status);
				smartDrawer.animateClose();
			}
				break;

			case R.id.layout_cmt: {
				WeiboEditorActivity.startComment(status);
				smartDrawer.animateClose();
			}
				break;

			case R.id.btn_sd: {
				smartDrawer.animateToggle();
			}
				break;

			// The current favorited flag picks the action: removing needs confirmation, adding
			// does not, and both redraw the host's list on success.
			case R.id.sd_btn_fav:
				if (status.favorited) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(R.string.dialog_delete_favorite)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Favorites.destroy(status.id, mColorToast, status, new Favorites.FavoritesListener() {
									@Override
									public void onSuccess() {
										if (mActivity instanceof Fuubo) {
											((Fuubo) mActivity).getCurFragment().getAdapter().notifyDataSetChanged();
										} else if (mActivity instanceof UserInfoActivity) {
											((UserInfoActivity) mActivity).getUserInfoFragment().getAdapter().
												notifyDataSetChanged();
										}
									}
								});
							}
						}).setNegativeButton(
							R.string.cancel,
							null);
					builder.show();
				} else {
					Favorites.create(status.id, mColorToast, status, new Favorites.FavoritesListener() {
						@Override
						public void onSuccess() {
							if (mActivity instanceof Fuubo) {
								((Fuubo) mActivity).getCurFragment().getAdapter().notifyDataSetChanged();
							} else if (mActivity instanceof UserInfoActivity) {
								((UserInfoActivity) mActivity).getUserInfoFragment().getAdapter().notifyDataSetChanged();
							}
						}
					});
				}

				smartDrawer.animateClose();
				break;

			case R.id.sd_btn_zhihu: {
				Intent intent = new Intent(mActivity, ZhihuActivity.class);
				intent.putExtra(ZhihuActivity.EXTRA_WEIBO_CONTENT, status.text);
				mActivity.startActivity(intent);
			}
				break;

			case R.id.sd_btn_view:
				// The drawer shows this button only when retweeted_status is non-null, as set in
				// onOpen, so the dereference depends on that visibility.
				SingleWeiboDetailActivity.startViewWeibo(status.retweeted_status.getJson());
				break;

			case R.id.sd_btn_copy:
				CommonUtils.clipText(status.text);
				mColorToast.makeText(R.string.sd_toast_copy, 2500L);
				smartDrawer.animateClose();
				break;

			// The message area is captured with the second argument true; the drawer closes only
			// when that container exists.
			case R.id.sd_btn_share:
				if (mContext != null && contentView != null) {
					View container = contentView.findViewById(R.id.layout_message);
					if (container != null) {
						WeiboSnapshot.with(mContext).takeSnapshot(container, true);
						smartDrawer.animateClose();
					}
				}

				break;

			// The status check comes first because grid taps read its picture lists. A main-grid
			// match returns at once; a retweet-grid match breaks only the inner loop, and the
			// switch's break then ends the method.
			default:
				if (status == null) {
					return;
				}

				for (int i = 0; i < multiImage.length; i += 1) {
					if (v == multiImage[i]) {
						ArrayList<StatusPicUrls> pics = status.getPic_urls();
						BaseMixViewImageActivity.startViewImage(pics, i);
						return;
					}
				}

				if (status.retweeted_status != null) {
					for (int i = 0; i < retweet_multiImage.length; i += 1) {
						if (v == retweet_multiImage[i]) {
							ArrayList<StatusPicUrls> pics = status.retweeted_status.getPic_urls();
							BaseMixViewImageActivity.startViewImage(pics, i);
							break;
						}
					}
				}
				break;
		}
	}

	/**
	 * Long pressing repost or comment targets the original status of a repost and consumes the
	 * event; any other view toggles the drawer but returns false, reporting the press as not
	 * consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.layout_ret:
				if (status.retweeted_status != null) {
					WeiboEditorActivity.startRepost(status.retweeted_status);
					Toast.makeText(mContext, R.string.sd_toast_ret_origin_status, Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;

			case R.id.layout_cmt:
				if (status.retweeted_status != null) {
					WeiboEditorActivity.startComment(status.retweeted_status);
					Toast.makeText(mContext, R.string.sd_toast_cmt_origin_status, Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;

			default:
				smartDrawer.animateToggle();
				return false;
		}
	}

	/**
	 * The holder is reused for many statuses, so button visibility is recomputed on every opening:
	 * delete only for the user's own messages, view only for reposts.
	 */
	private SmartDrawer.SmartDrawerListener mSmartDrawerListener = new SmartDrawer.SmartDrawerListener() {

		@Override
		public void onOpen() {
			if (status.isMyMessage()) {
				messageSmartDrawer.setShowDelBtn(true);
			} else {
				messageSmartDrawer.setShowDelBtn(false);
			}
			if (status.retweeted_status != null) {
				messageSmartDrawer.setShowViewBtn(true);
			} else {
				messageSmartDrawer.setShowViewBtn(false);
			}
		}

		@Override
		public void onOpened() {
			// Hit rects give each view's bounds in its parent's coordinates; the row's bottom is
			// compared with the list's bottom minus a 250-pixel margin.
			contentView.getHitRect(mChildRect);
			mListView.getHitRect(mParentRect);

			// scroll the list so the opened drawer is not cut off at the bottom
			if (mChildRect.bottom > mParentRect.bottom - 250) {
				// Example: a row bottom of 1700 and a list bottom of 1800 pass the test, since
				// 1700 is greater than 1550, giving off = 1700 - 1800 + 250 = 150, a 150-pixel
				// scroll over 500 ms.
				int off = mChildRect.bottom - mParentRect.bottom + 250;
				mListView.smoothScrollBy(off, 500);
			}
		}

		// The interface requires both close callbacks; closing needs no extra work here.
		@Override
		public void onClose() {
		}

		@Override
		public void onClosed() {
		}
	};
}
