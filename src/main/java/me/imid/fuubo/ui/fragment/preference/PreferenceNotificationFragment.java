/*
 * Shows the notification settings screen from an XML resource and reacts to two of its entries.
 * Changing the notification interval rewrites that entry's summary and restarts the unread-count
 * alarm. Toggling the notification checkbox starts or stops that alarm. onCreate looks up both
 * keys and registers this fragment as their change listener, so it must run before any change
 * callback arrives.
 */
package me.imid.fuubo.ui.fragment.preference;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.data.UnreadCountManager;
import me.imid.fuubo.ui.base.preference.BaseFuuboPreferenceFragment;

public class PreferenceNotificationFragment extends BaseFuuboPreferenceFragment implements Preference.OnPreferenceChangeListener {

    private String mKeyNotificationDuration;
    private Preference mNotificationDurationPreference;

    private String mKeyNotification;
    private CheckBoxPreference mNotificationCheckBoxPreference;

    @Override
    protected int getPreferenceResId() {
        return R.xml.preference_notification_center;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        // Pulls the list up by 2 dp, converted to pixels, from whatever top padding the base class
        // set, and keeps the other three sides unchanged.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() -
                        CommonUtils.convertDimenToPix(2.0F), recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom());
        return recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getResources();
        mKeyNotificationDuration = resources.getString(R.string.pref_key_notification_duration);
        // Both entries are looked up by key in the inflated XML and used without a null check, so
        // both keys must be declared there.
        mNotificationDurationPreference = findPreference(mKeyNotificationDuration);
        mNotificationDurationPreference.setOnPreferenceChangeListener(this);
        // The summary shows the stored interval string, falling back to the default resource
        // string when nothing has been saved yet.
        mNotificationDurationPreference.setSummary(PreferenceUtils.getPrefString(
                mKeyNotificationDuration, getString(R.string.pref_default_notification_duration)));

        mKeyNotification = resources.getString(R.string.pref_key_notification);
        mNotificationCheckBoxPreference = (CheckBoxPreference) findPreference(mKeyNotification);
        mNotificationCheckBoxPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {

        final String key = preference.getKey();
        if (key.equals(mKeyNotificationDuration)) {
            // The summary is taken from the incoming value o rather than read back from
            // preferences, and the cast expects this entry to hand over a String.
            mNotificationDurationPreference.setSummary((String) o);

            // 重启通知定时服务
            UnreadCountManager.restartAlarm();
        }

        if (key.endsWith(mKeyNotification)) {
            // 启动或停止通知服务
            if ((boolean) o) {
                UnreadCountManager.startAlarm();
            } else {
                UnreadCountManager.stopAlarm();
            }
        }

        // Returning true lets the framework store the new value; false would reject the change.
        return true;
    }
}
