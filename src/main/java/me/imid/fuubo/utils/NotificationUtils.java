package me.imid.fuubo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import me.imid.common.data.AppData;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.CommentDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.activity.LoginActivity;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.activity.WeiboEditorActivity;
import me.imid.fuubo.ui.fragment.CommentFragment;
import me.imid.fuubo.ui.fragment.MentionFragment;

/**
 * Fixed notification ids are negative, while send notifications use task.getId() in the same id
 * space, so the two ranges must not overlap.
 */
public class NotificationUtils {

	public static final int ID_SHORTCUT = -1;
	public static final int REQUEST_CODE_SHORTCUT = -10;
	public static final int ID_UNREAD_CMT = -2;
	public static final int ID_UNREAD_MENTION_STATUS = -3;
	public static final int ID_UNREAD_MENTION_CMT = -4;
	public static final int ID_UNREAD_FOLLOWER = -5;
	public static final int ID_REAUTHORIZE = -6;

	public static final long SHORT_VIBRATE_DURATION = 40;

	private static long sLastNotifyTime = 0;

	/**
	 * Pattern {0, duration} starts at once and vibrates for duration milliseconds; -1 means the
	 * pattern is not repeated.
	 */
	public static void vibrate(final long duration) {
		Vibrator vibrator = (Vibrator) AppData.getContext()
				.getSystemService(Context.VIBRATOR_SERVICE);

		long[] pattern = {0, duration};

		vibrator.vibrate(pattern, -1);
	}

	/**
	 * Does nothing for a null task. The task id is both the notification id and the PendingIntent
	 * request code, so later success or fail notifications for the same task replace this one.
	 */
	public static void showSendingNotification(final BaseTask task) {

		Context context = AppData.getContext();

		if (task != null) {

			CharSequence content = context.getText(R.string.notification_sending);
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
							.setSmallIcon(R.mipmap.statusbar_ic_sending)
							.setContentTitle(content)
							.setContentText(task.getText());

			Intent resultIntent = new Intent(context, Fuubo.class);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

			stackBuilder.addNextIntentWithParentStack(resultIntent);

			// FLAG_UPDATE_CURRENT keeps one PendingIntent per task id and refreshes its extras on
			// each call.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					task.getId(),
					PendingIntent.FLAG_UPDATE_CURRENT
			);
			mBuilder.setContentIntent(resultPendingIntent);

			mBuilder.setTicker(content);

			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(task.getId(), mBuilder.build());

		}

	}

	/**
	 * Posts under the same task id, so it replaces the sending notification.
	 */
	public static void showSendSuccessNotification(final BaseTask task) {

		Context context = AppData.getContext();

		if (task != null) {

			CharSequence content = context.getText(R.string.notification_send_success);

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
							.setSmallIcon(R.mipmap.statusbar_ic_send_success)
							.setContentTitle(content)
							.setContentText(task.getText());

			mBuilder.setAutoCancel(true);

			mBuilder.setTicker(content);

			Intent resultIntent = new Intent(context, Fuubo.class);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

			stackBuilder.addNextIntentWithParentStack(resultIntent);

			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					task.getId(),
					PendingIntent.FLAG_UPDATE_CURRENT
			);
			mBuilder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(task.getId(), mBuilder.build());

			// Vibration feedback is on unless the preference is turned off.
			if (PreferenceUtils.getPrefBoolean(
					AppData.getString(R.string.pref_key_vibrate_feedback), true)) {
				vibrate(SHORT_VIBRATE_DURATION);
			}

			// Cancelled right after posting, so only the ticker and vibration remain as feedback
			// and the sending entry is cleared.
			mNotificationManager.cancel(task.getId());

		}

	}

	/**
	 * The sending notification is removed first, then a failure entry is posted under the same id.
	 * Tapping it opens the editor with the task id to retry.
	 */
	public static void showSendFailNotification(final BaseTask task) {

		Context context = AppData.getContext();

		if (task != null) {

			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.cancel(task.getId());

			CharSequence content = context.getText(R.string.notification_send_fail);

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
							.setSmallIcon(R.mipmap.statusbar_ic_send_fail)
							.setContentTitle(content)
							.setContentText(task.getErrorMessage());

			Intent resultIntent = new Intent(context, WeiboEditorActivity.class);

			// The editor reads this id to find the failed task; the parent stack keeps Back
			// working after opening from the notification.
			resultIntent.putExtra("extra_task_id", task.getId());

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

			stackBuilder.addParentStack(WeiboEditorActivity.class);
			stackBuilder.addNextIntent(resultIntent);

			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					task.getId(),
					PendingIntent.FLAG_UPDATE_CURRENT
			);
			mBuilder.setContentIntent(resultPendingIntent);

			mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

			mBuilder.setTicker(content);

			mBuilder.setAutoCancel(true);

			mNotificationManager.notify(task.getId(), mBuilder.build());

		}

	}

	/**
	 * user must be non-null, since its screen name goes into the title.
	 */
	public static void showReAuthorizeNotification(FuuboUser user) {

		Context context = AppData.getContext();
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Removed first so a repeat call posts a new notification rather than updating the old one
		// in place.
		mNotificationManager.cancel(ID_REAUTHORIZE);

		CharSequence content = context.getString(
				R.string.notification_reauthorize,
				user.getScreenName()
		);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
						.setSmallIcon(R.mipmap.statusbar_ic_token_expired)
						.setContentTitle(content)
						.setContentText(context.getString(R.string.notification_title_unread));

		Intent resultIntent = new Intent(context, LoginActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addParentStack(LoginActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				ID_REAUTHORIZE,
				PendingIntent.FLAG_UPDATE_CURRENT
		);
		mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

		mBuilder.setTicker(content);

		mBuilder.setAutoCancel(true);

		mNotificationManager.notify(ID_REAUTHORIZE, mBuilder.build());

	}

	/**
	 * Replaces any earlier unread-comment notification, because it always uses ID_UNREAD_CMT.
	 */
	public static void showUnreadCmtNotification(final int cmt) {

		Context context = AppData.getContext();

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = getUnreadNotificationBuilder(context);

		mBuilder.setSmallIcon(R.mipmap.statusbar_ic_comment_small);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		Intent intent = new Intent(context, Fuubo.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_NO_ANIMATION |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_content_tag", CommentFragment.class.getName());
		intent.putExtra("extra_refresh", true);

		// Poly is the default; only an explicit false preference switches the opened list to
		// comments to me.
		CommentDataHelper.CommentType type = CommentDataHelper.CommentType.Poly;
		if (!PreferenceUtils.getPrefBoolean(
				AppData.getString(R.string.pref_key_poly_comment), true)) {
			type = CommentDataHelper.CommentType.ToMe;
		}
		intent.putExtra("extra_default_comment_type", type);
		stackBuilder.addNextIntentWithParentStack(intent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				ID_UNREAD_CMT,
				PendingIntent.FLAG_UPDATE_CURRENT
		);

		String text = AppData.getString(R.string.notification_unread_cmt, cmt);

		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setContentTitle(text);
		mBuilder.setTicker(text);

		mNotificationManager.notify(ID_UNREAD_CMT, mBuilder.build());

	}

	/**
	 * PendingIntent flags here include Intent.FLAG_ACTIVITY_NO_ANIMATION, unlike the comment
	 * notifications, which set it on the Intent.
	 */
	public static void showUnreadMentionStatusNotification(final int mention_status) {

		Context context = AppData.getContext();

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = getUnreadNotificationBuilder(context);

		mBuilder.setSmallIcon(R.mipmap.statusbar_ic_mention_small);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		Intent intent = new Intent(context, Fuubo.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_content_tag", MentionFragment.class.getName());
		intent.putExtra("extra_refresh", true);
		stackBuilder.addNextIntentWithParentStack(intent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				ID_UNREAD_MENTION_STATUS,
				PendingIntent.FLAG_UPDATE_CURRENT |
						Intent.FLAG_ACTIVITY_NO_ANIMATION
		);

		String text = AppData.getString(R.string.notification_unread_mention_status, mention_status);
		mBuilder.setContentTitle(text);
		mBuilder.setTicker(text);

		mBuilder.setContentIntent(resultPendingIntent);

		mNotificationManager.notify(ID_UNREAD_MENTION_STATUS, mBuilder.build());

	}

	/**
	 * Opens the comment list with the Mention type rather than the type chosen by preference.
	 */
	public static void showUnreadMentionCmtNotification(final int mention_cmt) {

		Context context = AppData.getContext();

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = getUnreadNotificationBuilder(context);

		mBuilder.setSmallIcon(R.mipmap.statusbar_ic_comment_small);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		Intent intent = new Intent(context, Fuubo.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_NO_ANIMATION |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_content_tag", CommentFragment.class.getName());
		intent.putExtra("extra_default_comment_type", CommentDataHelper.CommentType.Mention);
		intent.putExtra("extra_refresh", true);

		stackBuilder.addNextIntentWithParentStack(intent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				ID_UNREAD_MENTION_CMT,
				PendingIntent.FLAG_UPDATE_CURRENT
		);

		String text = AppData.getString(R.string.notification_unread_mention_cmt, mention_cmt);
		mBuilder.setContentTitle(text);
		mBuilder.setTicker(text);

		mBuilder.setContentIntent(resultPendingIntent);

		mNotificationManager.notify(ID_UNREAD_MENTION_CMT, mBuilder.build());

	}

	/**
	 * Posts nothing when there is no current user, because the intent needs that user's profile.
	 */
	public static void showUnreadFollowerNotification(final int follower) {

		if (CurrentUser.getCurrentFuuboUser() == null ||
				CurrentUser.getCurrentFuuboUser().getUser() == null) {
			return;
		}

		Context context = AppData.getContext();

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = getUnreadNotificationBuilder(context);

		mBuilder.setSmallIcon(R.mipmap.statusbar_ic_follower_small);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		Intent intent = UserInfoActivity.createViewUserInfoIntent(
				context,
				CurrentUser.getCurrentFuuboUser().getUser(),
				true
		);

		stackBuilder.addParentStack(UserInfoActivity.class);
		stackBuilder.addNextIntent(intent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				ID_UNREAD_FOLLOWER,
				PendingIntent.FLAG_UPDATE_CURRENT
		);

		String text = AppData.getString(R.string.notification_unread_follower, follower);

		mBuilder.setContentTitle(text);
		mBuilder.setTicker(text);
		mBuilder.setContentIntent(resultPendingIntent);

		mNotificationManager.notify(ID_UNREAD_FOLLOWER, mBuilder.build());

	}

	public static void clearUnreadCmtNotification() {

		cancelNotification(AppData.getContext(), NotificationUtils.ID_UNREAD_CMT);

	}

	public static void clearUnreadMentionStatusNotification() {

		cancelNotification(AppData.getContext(), NotificationUtils.ID_UNREAD_MENTION_STATUS);

	}

	public static void clearUnreadMentionCmtNotification() {

		cancelNotification(AppData.getContext(), NotificationUtils.ID_UNREAD_MENTION_CMT);

	}

	public static void clearUnreadFollowerNotification() {

		cancelNotification(AppData.getContext(), NotificationUtils.ID_UNREAD_FOLLOWER);

	}

	/**
	 * Sound, lights and vibration fire at most once every 10 seconds. With alerts at 0 s, 4 s and
	 * 11 s, only the first and the third make noise; the one at 4 s is posted silently.
	 */
	private static NotificationCompat.Builder getUnreadNotificationBuilder(Context context) {

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
						.setContentText(AppData.getString(R.string.notification_title_unread));

		long currentTime = System.currentTimeMillis();

		if (currentTime - sLastNotifyTime > 10 * 1000) {

			// -1 means no defaults were chosen and is never passed to setDefaults.
			int defaults = -1;

			if (PreferenceUtils.getPrefBoolean(
					AppData.getString(R.string.pref_key_notification_sound), true
			)) {
				defaults = Notification.DEFAULT_SOUND;
			}
			if (PreferenceUtils.getPrefBoolean(
					AppData.getString(R.string.pref_key_notification_lights), true
			)) {
				// With sound off, defaults would still be -1, so it is reset before the lights bit
				// is added.
				if (defaults == -1) {
					defaults = Notification.DEFAULT_LIGHTS;
				}
				defaults |= Notification.DEFAULT_LIGHTS;
			}

			if (defaults != -1) {
				mBuilder.setDefaults(defaults);
			}

			if (PreferenceUtils.getPrefBoolean(
					AppData.getString(R.string.pref_key_notification_vibrate), true
			)) {
				// Vibrates for 80 ms with no delay; set apart from the defaults so the length is
				// fixed.
				mBuilder.setVibrate(new long[]{0, 80});
			}

			// Only updated when an alert actually fires, so silent posts do not extend the quiet
			// window.
			sLastNotifyTime = currentTime;

		}

		// Every unread notification is dismissed when tapped.
		mBuilder.setAutoCancel(true);

		return mBuilder;

	}

	/**
	 * The shortcut is hidden unless the preference is explicitly on.
	 */
	public static void showOrHideStatusBarShortCut() {

		if (PreferenceUtils.getPrefBoolean(
				AppData.getContext().getString(R.string.pref_key_statusbar_shortcut), false)) {
			showStatusBarShortCut();
		} else {
			hideStatusBarShortCut();
		}

	}

	/**
	 * Ongoing, so the user cannot swipe it away; only hideStatusBarShortCut removes it. Minimum
	 * priority keeps it low in the list.
	 */
	public static void showStatusBarShortCut() {

		Context context = AppData.getContext();
		Resources resources = context.getResources();

		String title = resources.getString(R.string.app_name);
		String content = resources.getString(R.string.notifacation_shortcut);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
						.setSmallIcon(R.mipmap.statusbar_ic_fuubo_small)
						.setContentTitle(title)
						.setContentText(content)
						.setPriority(Notification.PRIORITY_MIN)
						.setLargeIcon(
								BitmapFactory
										.decodeResource(resources, R.mipmap.statusbar_ic_fuubo_large)
						);

		Intent resultIntent = new Intent(context, WeiboEditorActivity.class);

		// Opens the editor in send mode for a new post.
		resultIntent.putExtra("extra_task_type", BaseTask.TaskType.SEND);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addParentStack(WeiboEditorActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				ID_SHORTCUT,
				PendingIntent.FLAG_UPDATE_CURRENT
		);

		mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.setOngoing(true);

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(ID_SHORTCUT, mBuilder.build());

	}

	public static void cancelNotification(Context context, int id) {

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);

	}

	public static void hideStatusBarShortCut() {

		cancelNotification(AppData.getContext(), ID_SHORTCUT);

	}

}
