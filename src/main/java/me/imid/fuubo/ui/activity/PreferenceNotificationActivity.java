/*
 * Supplies the notification preferences fragment and the notification-centre title to the base
 * preference activity through its two overridable hooks.
 */
package me.imid.fuubo.ui.activity;

import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.preference.BaseFuuboPreferenceActivity;
import me.imid.fuubo.ui.base.preference.BaseFuuboPreferenceFragment;
import me.imid.fuubo.ui.fragment.preference.PreferenceNotificationFragment;

public class PreferenceNotificationActivity extends BaseFuuboPreferenceActivity {

    @Override
    protected BaseFuuboPreferenceFragment onCreatePreferenceFragment() {
        // A fresh fragment with no arguments, unlike the general settings screen, which passes the
        // intent extras on to its fragment.
        return new PreferenceNotificationFragment();
    }

    @Override
    protected int getTitleResId() {
        return R.string.pref_title_notification_center;
    }
}
