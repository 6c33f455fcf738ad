package me.imid.fuubo.app;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;

import java.util.Observable;
import java.util.Observer;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.NetworkUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.SmileyDataHelper;
import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.data.NetWorkState;
import me.imid.fuubo.data.UnreadCountManager;
import me.imid.fuubo.emoji.SmileyManager;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.task.FuuboWorkQueue;
import me.imid.fuubo.task.SetTaskRunnable;
import me.imid.fuubo.utils.NotificationUtils;
import me.imid.fuubo.vendor.themes.Themes;

public class FuuboApplication extends Application {
    private FuuboResources mFuuboResources;

    @Override
    public void onCreate() {
        super.onCreate();
        AppData.init(this);
        // A FuuboResources built from the Application does not register itself: this one follows
        // the chosen theme from here on, so AppData's colours and isNightlyMode() match it.
        Themes.addObserver((FuuboResources) getResources());
        // On the first start the smileys table is empty: it gets the built-in smileys, which text
        // formatting (smiley text in statuses and comments) then loads, and the default package
        // (asset 1.zip) is installed, which holds their images.
        SmileyDataHelper smileyDataHelper = new SmileyDataHelper();
        if (smileyDataHelper.getSmileyList().isEmpty()) {
            smileyDataHelper.bulkInsert(SmileyManager.getSmileyDesData());
            try {
                SmileyManager.updatePackage(
                        SmileyManager.readPackage(SmileyManager.DEFAULT_PACKAGE_FILE_NAME));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SmileyManager.loadCurPackage();
        // The status-bar shortcut follows its setting, and scheduled tasks get their alarms back.
        NotificationUtils.showOrHideStatusBarShortCut();
        FuuboWorkQueue.addTask(new SetTaskRunnable());
        // Polls the unread counts while notifications are on (the notification settings restart it).
        UnreadCountManager.startAlarm();
        // Tasks parked while offline are sent, as the drafts box sends one, once a connection returns.
        NetWorkState.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object networkType) {
                if (networkType != NetworkUtils.NetworkType.NETWORKTYPE_INVALID) {
                    for (BaseTask task : new TaskDataHelper().getTaskListForState(BaseTask.TaskState.SEND_WHEN_CONNECTED)) {
                        task.send();
                    }
                }
            }
        });
    }

    @Override
    public Resources getResources() {
        if (mFuuboResources == null) {
            mFuuboResources = new FuuboResources(this, super.getResources());
        }
        return mFuuboResources;
    }

    /**
     * Screens may draw under the navigation bar (which then is see-through) where the system
     * allows it (KitKat on), the device has an on-screen one and the user has not turned it off.
     */
    public boolean canImmerseNavigationBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && CommonUtils.getNavigationBarHeight(this) > 0
                && PreferenceUtils.getPrefBoolean(getString(R.string.pref_key_immerse_navigation_bar), true);
    }
}
