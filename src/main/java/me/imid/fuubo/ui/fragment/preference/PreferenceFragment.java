/*
 * Runs the app's settings screen from preference_config. In onCreate, findPreferences reads each
 * preference key from string resources, looks up the matching preference, registers this fragment
 * as its change or click listener and fills in the summaries; init then sets the remaining
 * summaries and whether image quality can be edited. Clicks open other screens or the text-size
 * dialog. Changes are handled key by key and mostly accepted. A theme or navigation-bar change
 * relaunches the task through restartTaskToNotifyThemeChanged, which passes the list's scroll
 * position in the PreferenceActivity intent. On the first onResume, the fragment reads that
 * position back from its arguments and scrolls there.
 */
package me.imid.fuubo.ui.fragment.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.mdcompat.SeekBar;
import me.imid.fuubo.ui.activity.AboutActivity;
import me.imid.fuubo.ui.activity.EmojiManagerActivity;
import me.imid.fuubo.ui.activity.FeedbackActivity;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.activity.PreferenceActivity;
import me.imid.fuubo.ui.activity.PreferenceNotificationActivity;
import me.imid.fuubo.ui.base.preference.BaseFuuboPreferenceFragment;
import me.imid.fuubo.updater.FuuboUpdater;
import me.imid.fuubo.utils.NotificationUtils;
import me.imid.fuubo.utils.SavePathManager;
import me.imid.fuubo.utils.TextSizeUtils;
import me.imid.fuubo.vendor.themes.Themes;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;

public class PreferenceFragment extends BaseFuuboPreferenceFragment implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private String mKeyAutoUpdate;
    private String mKeyStatusBarShortCut;
    private String mKeyImageNotCompress;
    private String mKeyImageQuality;
    private String mKeyAbout;
    private String mKeyFeedback;
    private String mKeySavePath;
    private String mKeyVersion;
    private String mKeyDisplayRemark;
    private String mKeyTheme;
    private String mKeyNotification;
    private String mKeyImageDisplayMode;
    private String mKeyEmojiManager;
    private String mKeyWebBrowser;
    private String mKeyTextSize;
    private String mKeyImmerseNavigationBar;
    private Preference mImageQualityPreference;
    private Preference mImmerseNavigatoinBarPreference;
    private Preference mSavePathPreference;
    private Preference mThemePreference;
    private Preference mImageDisplayModePreference;
    private CheckBoxPreference mWebBrowserPreference;
    private CheckBoxPreference mStatusBarShortCutPreference;
    private CheckBoxPreference mImageNotCompressPreference;
    private CheckBoxPreference mDisplayRemarkPreference;
    private Preference mAboutPreferenceScreen;
    private Preference mFeedbackPreferenceScreen;
    private Preference mNotificationPreferenceScreen;
    private String mCustomDeclare;
    private Preference mCustomDeclarePreference;
    /**
     * Makes sure the scroll position from the arguments is applied only on the first resume, so
     * later resumes do not jump back to it.
     */
    private boolean mIsFirstCreated = true;
    private Preference mTextSizePreference;

    @Override
    protected int getPreferenceResId() {
        return R.xml.preference_config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findPreferences();
        init();
        AppData.refreshListTimeSpan();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsFirstCreated) {
            Bundle args = getArguments();
            if (args != null) {
                // These are the keys restartTaskToNotifyThemeChanged puts into the
                // PreferenceActivity intent. When they are missing, both default to 0, which means
                // the top of the list.
                int firstPosition = args.getInt("extra_list_first_list_position", 0);
                int firstOffset = args.getInt("extra_list_first_offset", 0);
                setListSelectionFromTop(firstPosition, firstOffset);
            }
            mIsFirstCreated = false;
        }
    }

    /**
     * Scrolls only when the list uses a LinearLayoutManager; with any other layout manager, or no
     * list, nothing happens.
     */
    private void setListSelectionFromTop(int firstPosition, int firstOffset) {
        if (getListView() != null && getListView().getLayoutManager() != null
            && getListView().getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getListView().getLayoutManager();
            layoutManager.scrollToPositionWithOffset(firstPosition, firstOffset);
        }
    }

    /**
     * Returns 0 when there is no list or no LinearLayoutManager, so a relaunch then restores to
     * the top.
     */
    private int getListFirstVisiblePosition() {
        if (getListView() != null && getListView().getLayoutManager() != null
            && getListView().getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getListView().getLayoutManager();
            return layoutManager.findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Must run before init, which uses the preferences cached here. Each key string must match a
     * key in preference_config, because the result of findPreference is used without a null check.
     */
    private void findPreferences() {
        Resources resources = getResources();
        mKeyAutoUpdate = resources.getString(R.string.pref_key_checkupdate);
        mKeyStatusBarShortCut = resources
                .getString(R.string.pref_key_statusbar_shortcut);
        mKeyImageNotCompress = resources.getString(R.string.pref_key_image_notcompress);
        mKeyImageQuality = resources.getString(R.string.pref_key_image_quality);
        mKeyAbout = resources.getString(R.string.pref_key_about);
        mKeyFeedback = resources.getString(R.string.pref_key_feedback);
        mKeySavePath = resources.getString(R.string.pref_key_savepath);
        mKeyDisplayRemark = resources.getString(R.string.pref_key_display_remark);
        mKeyWebBrowser = resources.getString(R.string.pref_key_web_browser);
        mKeyVersion = resources.getString(R.string.pref_key_version);
        mKeyTheme = resources.getString(R.string.pref_key_theme);
        mKeyNotification = resources
                .getString(R.string.pref_key_notification_center);
        mKeyEmojiManager = resources.getString(R.string.pref_key_emoji_manager);
        mKeyImageDisplayMode = resources
                .getString(R.string.pref_key_image_display_mode);
        mCustomDeclare = resources.getString(R.string.pref_key_custom_declare);

        // The auto-update preference is only given a listener and is not kept in a field.
        findPreference(mKeyAutoUpdate).setOnPreferenceChangeListener(this);

        mImageDisplayModePreference = findPreference(mKeyImageDisplayMode);
        mImageDisplayModePreference.setOnPreferenceChangeListener(this);
        // The summary shows the stored mode, or the default mode text when nothing is stored yet.
        mImageDisplayModePreference.setSummary(PreferenceUtils.getPrefString(mKeyImageDisplayMode,
                getString(R.string.pref_default_image_display_mode)));
        mThemePreference = findPreference(mKeyTheme);
        mThemePreference.setOnPreferenceChangeListener(this);
        mThemePreference.setSummary(
                PreferenceUtils.getPrefString(
                        mKeyTheme,
                        AppData.getString(R.string.pref_entries_theme_default_value)));
        mSavePathPreference = findPreference(mKeySavePath);
        mSavePathPreference.setOnPreferenceChangeListener(this);
        mCustomDeclarePreference = findPreference(mCustomDeclare);
        mCustomDeclarePreference.setOnPreferenceChangeListener(this);
        mNotificationPreferenceScreen = findPreference(mKeyNotification);
        mNotificationPreferenceScreen.setOnPreferenceClickListener(this);
        findPreference(mKeyEmojiManager).setOnPreferenceClickListener(this);
        mDisplayRemarkPreference = (CheckBoxPreference) findPreference(mKeyDisplayRemark);
        mDisplayRemarkPreference.setOnPreferenceChangeListener(this);
        mWebBrowserPreference = (CheckBoxPreference) findPreference(mKeyWebBrowser);
        mWebBrowserPreference.setOnPreferenceChangeListener(this);
        mKeyImmerseNavigationBar = getString(R.string.pref_key_immerse_navigation_bar);
        mImmerseNavigatoinBarPreference = findPreference(mKeyImmerseNavigationBar);
        mImmerseNavigatoinBarPreference.setOnPreferenceChangeListener(this);
        mStatusBarShortCutPreference = (CheckBoxPreference) findPreference(mKeyStatusBarShortCut);
        mStatusBarShortCutPreference.setOnPreferenceChangeListener(this);

        mImageNotCompressPreference = (CheckBoxPreference) findPreference(mKeyImageNotCompress);
        mImageNotCompressPreference.setOnPreferenceChangeListener(this);
        mImageQualityPreference = findPreference(mKeyImageQuality);
        mImageQualityPreference.setOnPreferenceChangeListener(this);

        mAboutPreferenceScreen = findPreference(mKeyAbout);
        mAboutPreferenceScreen.setOnPreferenceClickListener(this);
        mFeedbackPreferenceScreen = findPreference(mKeyFeedback);
        mFeedbackPreferenceScreen.setOnPreferenceClickListener(this);

        mKeyTextSize = getString(R.string.pref_key_textscale);
        mTextSizePreference = findPreference(mKeyTextSize);
        mTextSizePreference.setOnPreferenceClickListener(this);
        // Text size is stored as a whole percentage with a default of 100, so a fresh install
        // shows "100%".
        mTextSizePreference.setSummary(PreferenceUtils.getPrefInt(mKeyTextSize, 100) + "%");

        Preference versionPreference = findPreference(mKeyVersion);
        versionPreference.setOnPreferenceClickListener(this);
        try {
            PackageInfo packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(),
                            16384);
            // The installed version name becomes the title. If the package lookup fails, the title
            // from the XML stays as it is.
            versionPreference.setTitle(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables image quality while "not compress" is on, since quality is then not used. The
     * custom declare summary is replaced only when a non-empty text is stored; otherwise the
     * summary from the XML stays.
     */
    private void init() {
        boolean notCompress =
                PreferenceUtils.getPrefBoolean(mKeyImageNotCompress, false);
        mImageQualityPreference.setEnabled(!notCompress);
        mImageQualityPreference.setSummary(
                PreferenceUtils.getPrefString(mKeyImageQuality, null));
        mSavePathPreference.setSummary(SavePathManager.getSettingPath());
        if (!TextUtils.isEmpty(PreferenceUtils.getPrefString(
                AppData.getString(R.string.pref_key_custom_declare), null))) {
            mCustomDeclarePreference.setSummary(PreferenceUtils.getPrefString(
                    AppData.getString(R.string.pref_key_custom_declare), null));
        }
    }

    /**
     * Dispatches on the preference key and returns true for every click. The version entry and any
     * other key do nothing here.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(mKeyAbout)) {
            UmengAnalytics.onEvent(UmengAnalytics.EVENTID_PREF_KEY_ABOUT);
            startActivity(new Intent(AppData.getContext(),
                    AboutActivity.class));
        } else if (key.equals(mKeyFeedback)) {
            startActivity(new Intent(AppData.getContext(),
                    FeedbackActivity.class));
        } else if (key.equals(mKeyNotification)) {
            Intent intent = new Intent(AppData.getContext(), PreferenceNotificationActivity.class);
            startActivity(intent);
        } else if (key.equals(mKeyTextSize)) {
            showTextSizeDialog();
        } else if (key.equals(mKeyEmojiManager)) {
            startActivity(new Intent(AppData.getContext(), EmojiManagerActivity.class));
        }
        return true;
    }

    /**
     * Opens a dialog with a seek bar and two preview texts that resize as the bar moves. The new
     * size is stored only when OK is pressed; Cancel discards it.
     */
    private void showTextSizeDialog() {
        final int themeColor = R.color.theme_color;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_textsize, null);
        final TextView userName = (TextView) view.findViewById(R.id.text_userName);
        final TextView content = (TextView) view.findViewById(R.id.text_content);
        final TextView value = (TextView) view.findViewById(R.id.text_value);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);

        // In night mode, the label, bar and preview texts use the light palette colours.
        // Otherwise, API 21 and above use the theme colour and older versions use grey, and the
        // preview texts keep their layout colours.
        if (AppData.isNightlyMode()) {
            value.setTextColor(getResources().getColor(R.color.palette80));
            seekBar.setSeekBarColor(getResources().getColor(R.color.palette80));
            userName.setTextColor(getResources().getColor(R.color.palette70));
            content.setTextColor(getResources().getColor(R.color.palette70));
        } else {
            value.setTextColor(getResources().getColor(
                    Build.VERSION.SDK_INT >= 21 ? R.color.theme_color : R.color.grey_wumai));
            seekBar.setSeekBarColor(getResources().getColor(
                    Build.VERSION.SDK_INT < 21 ? R.color.grey_wumai : themeColor));
        }
        TextSizeUtils.changeTextSize(content);
        TextSizeUtils.changeTextSize(userName);
        seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                int scaleValue = getScaleValue(progress);
                value.setText(scaleValue + "%");
                TextSizeUtils.changeTextSize(content, scaleValue);
                TextSizeUtils.changeTextSize(userName, scaleValue);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

            }
        });
        // This is the inverse of getScaleValue: a stored 100 gives (100 - 50) / 5 = 10. Integer
        // division rounds odd values down, so a stored 103 also gives 10 and would be saved as 100
        // on OK.
        seekBar.setProgress((PreferenceUtils.getPrefInt(mKeyTextSize, 100) - 50) / 5);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                AppData.isNightlyMode() ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.pref_title_textscale)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The value is read from the bar again at OK time, so the last position
                        // before closing is the one that is stored.
                        int scaleValue = getScaleValue(seekBar.getProgress());
                        PreferenceUtils.setPrefInt(mKeyTextSize, scaleValue);
                        mTextSizePreference.setSummary(scaleValue + "%");
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.show();
    }

    /**
     * Each step of the bar is 5 percent starting at 50: progress 0 gives 50 and progress 10 gives
     * 100. The highest value depends on the bar's maximum in the dialog layout.
     */
    private int getScaleValue(int progress) {
        return progress * 5 + 50;
    }

    /**
     * Returning true lets the preference store newValue. Only an empty save path or an empty
     * custom declare text returns false, which rejects the change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;
        String key = preference.getKey();
        if (key.equals(mKeyImageNotCompress)) {
            // This key belongs to a CheckBoxPreference, so newValue is a Boolean, and image
            // quality is editable only while compression is on.
            if ((Boolean) newValue) {
                mImageQualityPreference.setEnabled(false);
            } else {
                mImageQualityPreference.setEnabled(true);
            }
        } else if (key.equals(mKeyImageQuality)) {
            mImageQualityPreference.setSummary((String) newValue);
        } else if (key.equals(mKeyStatusBarShortCut)) {
            if ((Boolean) newValue) {
                NotificationUtils.showStatusBarShortCut();
            } else {
                NotificationUtils.hideStatusBarShortCut();
            }
        } else if (key.equals(mKeySavePath)) {
            String newPath = String.valueOf(newValue);
            if (TextUtils.isEmpty(newPath)) {
                return result;
            }
            // The summary comes from SavePathManager, which reads the stored path: the new one is
            // stored first (the preference stores it only after this listener returns).
            PreferenceUtils.setPrefString(mKeySavePath, newPath);
            mSavePathPreference.setSummary(SavePathManager.getSettingPath());
        } else if (key.equals(mKeyImageDisplayMode)) {
            mImageDisplayModePreference.setSummary(String.valueOf(newValue));
        } else if (key.equals(mKeyTheme)) {
            mThemePreference.setSummary(String.valueOf(newValue));
            // The new theme is applied before the relaunch so that the recreated activities use
            // it.
            Themes.onThemeChanged((String) newValue);
            restartTaskToNotifyThemeChanged();
        } else if (key.equals(mKeyDisplayRemark)) {
            // The static flag is updated immediately, so code reading sDisplayRemark sees the
            // change without reading preferences again.
            AppData.sDisplayRemark = (Boolean) newValue;
        } else if (key.equals(mCustomDeclare)) {
            String declareText = String.valueOf(newValue);
            if (TextUtils.isEmpty(declareText)) {
                return result;
            }
            mCustomDeclarePreference.setSummary(declareText);
            // The declare text is sent with the analytics event under "custom_declare_text".
            Map<String, String> value = new HashMap<>();
            value.put("custom_declare_text", declareText);
            UmengAnalytics.onEvent(UmengAnalytics.EVENTID_PREF_KEY_CUSTOM_DECLARE, value);
        } else if (key.equals(mKeyAutoUpdate)) {
            // Only switching the setting on starts an update check; switching it off does nothing
            // more than store the value.
            if ((Boolean) newValue) {
                FuuboUpdater.update(AppData.getContext());
            }
        } else if (key.equals(mKeyImmerseNavigationBar)) {
            restartTaskToNotifyThemeChanged();
        }
        return true;
    }

    /**
     * Relaunches the app so that theme and navigation-bar changes take effect. CLEAR_TASK together
     * with NEW_TASK removes the current task, then the main screen and the settings screen start
     * again, with settings on top. The main screen is told not to auto-refresh its timeline. The
     * settings intent carries the first visible position and that row's top offset, which onResume
     * uses to restore the scroll. overridePendingTransition(0, 0) turns off the switch animation.
     */
    private void restartTaskToNotifyThemeChanged() {
        Intent intentMainScreen = new Intent(AppData.getContext(), Fuubo.class);
        intentMainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentMainScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentMainScreen.putExtra("extra_should_auto_refresh_timeline", false);
        Intent intentPreference = new Intent(AppData.getContext(), PreferenceActivity.class);
        intentPreference.putExtra("extra_list_first_list_position",
                getListFirstVisiblePosition());
        // The first child's top is the pixel offset of the partly scrolled first row. With no
        // child, 0 is used.
        View child = getListView().getChildAt(0);
        intentPreference.putExtra("extra_list_first_offset", child == null ? 0 : child.getTop());
        // startActivities puts the last intent on top, so the settings screen shows first and Back
        // returns to the main screen.
        Intent[] activities = {intentMainScreen, intentPreference};
        getActivity().startActivities(activities);
        getActivity().overridePendingTransition(0, 0);
    }
}
