package me.imid.fuubo.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.imid.common.data.AppData;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.UnreadCount;
import me.imid.fuubo.utils.NotificationUtils;
import me.imid.fuubo.vendor.weibo.Remind;

/**
 * Polls the current account's unread counts on an alarm while the notification setting is on,
 * notifies each count that grew since the last poll, and clears counts once their list was read.
 */
public class UnreadCountManager {

    private static final UnreadCountObservable sObservable = new UnreadCountObservable();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static UnreadCount sLastCount = new UnreadCount();

    public static class UnreadCountObservable extends Observable {
        void notifyUnreadCount(UnreadCount count) {
            setChanged();
            notifyObservers(count);
        }
    }

    /**
     * The alarm's target: each firing polls once.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkUnread();
        }
    }

    public static void addObserver(Observer observer) {
        sObservable.addObserver(observer);
    }

    public static void deleteObserver(Observer observer) {
        sObservable.deleteObserver(observer);
    }

    /**
     * Runs after the current message, so a setting changed in a preference listener is already
     * stored when it is read. Sets nothing while notifications are off.
     */
    public static void startAlarm() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PreferenceUtils.getPrefBoolean(AppData.getString(R.string.pref_key_notification), true)) {
                    long interval = getIntervalMinutes() * 60 * 1000L;
                    getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + interval, interval, getAlarmIntent());
                }
            }
        });
    }

    public static void stopAlarm() {
        getAlarmManager().cancel(getAlarmIntent());
    }

    public static void restartAlarm() {
        stopAlarm();
        startAlarm();
    }

    /**
     * The interval setting's value starts with its number of minutes, e.g. "15".
     */
    private static int getIntervalMinutes() {
        String value = PreferenceUtils.getPrefString(AppData.getString(R.string.pref_key_notification_duration),
                AppData.getString(R.string.pref_default_notification_duration));
        Matcher m = Pattern.compile("\\d+").matcher(value);
        return m.find() ? Integer.parseInt(m.group()) : 15;
    }

    private static AlarmManager getAlarmManager() {
        return (AlarmManager) AppData.getContext().getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getAlarmIntent() {
        Context context = AppData.getContext();
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void checkUnread() {
        FuuboUser user = CurrentUser.getCurrentFuuboUser();
        if (user == null) {
            return;
        }
        try {
            Remind.unread_count(user.getToken(), user.getId(),
                    new FuuboBaseAsyncHandler<UnreadCount>() {
                        @Override
                        public UnreadCount parseData(String data) throws Exception {
                            return new Gson().fromJson(data, UnreadCount.class);
                        }

                        @Override
                        public void onPostExecute(UnreadCount count) throws Exception {
                            if (count != null) {
                                onUnreadCount(count);
                            }
                        }

                        @Override
                        protected void onUnCaughtThrowable(Throwable t) {
                        }
                    });
        } catch (IOException ignored) {
        }
    }

    private static void onUnreadCount(UnreadCount count) {
        if (count.cmt > sLastCount.cmt) {
            NotificationUtils.showUnreadCmtNotification(count.cmt);
        }
        if (count.mention_status > sLastCount.mention_status) {
            NotificationUtils.showUnreadMentionStatusNotification(count.mention_status);
        }
        if (count.mention_cmt > sLastCount.mention_cmt) {
            NotificationUtils.showUnreadMentionCmtNotification(count.mention_cmt);
        }
        if (count.follower > sLastCount.follower) {
            NotificationUtils.showUnreadFollowerNotification(count.follower);
        }
        sLastCount = count;
        sObservable.notifyUnreadCount(count);
    }

    private static void setCount(String token, String type) {
        try {
            Remind.set_count(token, type);
        } catch (IOException ignored) {
        }
    }

    public static void clearStatus(String token) {
        sLastCount.status = 0;
        setCount(token, "status");
    }

    public static void clearCmt(String token) {
        sLastCount.cmt = 0;
        NotificationUtils.clearUnreadCmtNotification();
        setCount(token, "cmt");
    }

    public static void clearMentionCmt(String token) {
        sLastCount.mention_cmt = 0;
        NotificationUtils.clearUnreadMentionCmtNotification();
        setCount(token, "mention_cmt");
    }

    public static void clearMentionStatus(String token) {
        sLastCount.mention_status = 0;
        NotificationUtils.clearUnreadMentionStatusNotification();
        setCount(token, "mention_status");
    }

    public static void clearFollower(String token) {
        sLastCount.follower = 0;
        NotificationUtils.clearUnreadFollowerNotification();
        setCount(token, "follower");
    }
}
