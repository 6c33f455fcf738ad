/*
 * Builds the settings screen from an XML preference resource, with this activity acting as the
 * change and click listener for every entry. onCreate inflates the hierarchy, findPreferences
 * resolves each entry by a key string read from resources and attaches listeners, and init fills
 * summaries from stored values. That order is required because init uses the fields
 * findPreferences sets. Change events are told apart by comparing the preference key with the
 * cached key fields, then they update summaries, enable or disable dependent entries, or write
 * static AppData flags. Click events open sub-screens or a web page, or show a text-scale dialog
 * that maps a seek bar to a stored percentage.
 */
package me.imid.fuubo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.BaseSwipeBackPreferenceActivity;
import me.imid.fuubo.utils.NotificationUtils;
import me.imid.fuubo.utils.SavePathManager;
import me.imid.fuubo.utils.TextSizeUtils;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;

public class PreferenceActivity extends BaseSwipeBackPreferenceActivity
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    public static final String DEFAULT_SAVE_PATH = "Fuubo";

    /**
     * Keys read from string resources in findPreferences; the two listener callbacks identify the
     * sender with equals against these, so each must match the key used in the XML.
     */
    private String mKeyStatusBarShortCut;
    private String mKeyImageNotCompress;
    private String mKeyImageQuality;
    private String mKeyAbout;
    private String mKeySavePath;
    private String mKeyDisplayRemark;
    private String mKeyVersion;
    private String mKeyTheme;
    private String mKeyFeedback;
    private String mKeyNotification;
    private String mKeyEmojiManager;
    private String mKeyImageDisplayMode;
    private String mKeyDisplayBigAvatar;
    private String mKeyLab;
    private String mCustomDeclare;
    private String mKeyForum;
    private String mKeyTextSize;

    /**
     * Kept so the handlers can later change summaries or enabled state; all are null until
     * findPreferences runs.
     */
    private CheckBoxPreference mStatusBarShortCutPreference;
    private CheckBoxPreference mImageNotCompressPreference;
    private ListPreference mImageQualityPreference;
    private CheckBoxPreference mDisplayRemarkPreference;
    private Preference mSavePathPreference;
    private PreferenceScreen mNotificationPreferenceScreen;
    private ListPreference mImageDisplayModePreference;
    private CheckBoxPreference mDisplayBigAvatarPreference;
    private PreferenceScreen mAboutPreferenceScreen;
    private PreferenceScreen mFeedbackPreferenceScreen;
    private PreferenceScreen mEmojiManagerPreferenceScreen;
    private EditTextPreference mCustomDeclarePreferenceScreen;
    private Preference mTextSizePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the up arrow; onOptionsItemSelected closes the screen when it is pressed.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.preference_config);

        // findPreferences must follow addPreferencesFromResource, because findPreference only
        // returns entries already in the hierarchy. It must also precede init, which dereferences
        // the fields it fills.
        findPreferences();
        init();
        AppData.refreshListTimeSpan();
    }


    private void findPreferences() {

        Resources res = this.getResources();

        mKeyStatusBarShortCut = res.getString(R.string.pref_key_statusbar_shortcut);
        mKeyImageNotCompress = res.getString(R.string.pref_key_image_notcompress);
        mKeyImageQuality = res.getString(R.string.pref_key_image_quality);
        mKeyAbout = res.getString(R.string.pref_key_about);
        mKeyFeedback = res.getString(R.string.pref_key_feedback);
        mKeySavePath = res.getString(R.string.pref_key_savepath);
        mKeyDisplayRemark = res.getString(R.string.pref_key_display_remark);
        mKeyVersion = res.getString(R.string.pref_key_version);
        mKeyTheme = res.getString(R.string.pref_key_theme);
        mKeyNotification = res.getString(R.string.pref_key_notification_center);
        mKeyEmojiManager = res.getString(R.string.pref_key_emoji_manager);
        mKeyImageDisplayMode = res.getString(R.string.pref_key_image_display_mode);
        mKeyDisplayBigAvatar = res.getString(R.string.pref_key_display_big_avatar);
        mKeyLab = res.getString(R.string.pref_key_lab);
        mCustomDeclare = res.getString(R.string.pref_key_custom_declare);
        mKeyForum = getString(R.string.pref_key_forum);

        // Each cast assumes the XML declares this key with the matching preference type. A
        // mismatch throws ClassCastException, and a missing key fails on the listener call.
        mImageDisplayModePreference = (ListPreference) findPreference(mKeyImageDisplayMode);
        mImageDisplayModePreference.setOnPreferenceChangeListener(this);
        // The summary shows the stored value as is, falling back to the default string resource
        // when nothing is stored.
        mImageDisplayModePreference.setSummary(PreferenceUtils.getPrefString(mKeyImageDisplayMode,
                getString(R.string.pref_default_image_display_mode)));

        mSavePathPreference = findPreference(mKeySavePath);
        mSavePathPreference.setOnPreferenceChangeListener(this);
        mCustomDeclarePreferenceScreen = (EditTextPreference)findPreference(mCustomDeclare);
        mCustomDeclarePreferenceScreen.setOnPreferenceChangeListener(this);

        mNotificationPreferenceScreen = (PreferenceScreen) findPreference(mKeyNotification);
        mNotificationPreferenceScreen.setOnPreferenceClickListener(this);
        mDisplayRemarkPreference = (CheckBoxPreference) findPreference(mKeyDisplayRemark);
        mDisplayRemarkPreference.setOnPreferenceChangeListener(this);
        mStatusBarShortCutPreference = (CheckBoxPreference) findPreference(mKeyStatusBarShortCut);
        mStatusBarShortCutPreference.setOnPreferenceChangeListener(this);
        mImageNotCompressPreference = (CheckBoxPreference) findPreference(mKeyImageNotCompress);
        mImageNotCompressPreference.setOnPreferenceChangeListener(this);
        mImageQualityPreference = (ListPreference) findPreference(mKeyImageQuality);
        mImageQualityPreference.setOnPreferenceChangeListener(this);
        mAboutPreferenceScreen = (PreferenceScreen) findPreference(mKeyAbout);
        mAboutPreferenceScreen.setOnPreferenceClickListener(this);
        mFeedbackPreferenceScreen = (PreferenceScreen) findPreference(mKeyFeedback);
        mFeedbackPreferenceScreen.setOnPreferenceClickListener(this);
        mDisplayBigAvatarPreference = (CheckBoxPreference) findPreference(mKeyDisplayBigAvatar);
        mDisplayBigAvatarPreference.setOnPreferenceChangeListener(this);
        mKeyTextSize = getString(R.string.pref_key_textscale);
        mTextSizePreference = findPreference(mKeyTextSize);
        mTextSizePreference.setOnPreferenceClickListener(this);
        // Text scale is stored as an int percentage with a default of 100, so the summary reads,
        // for example, 100%. The dialog seeds its seek bar with the same default.
        mTextSizePreference.setSummary(PreferenceUtils.getPrefInt(mKeyTextSize, 100) + "%");

        // Lab and forum only need click handling, so they are not kept in fields.
        findPreference(mKeyLab).setOnPreferenceClickListener(this);
        findPreference(mKeyForum).setOnPreferenceClickListener(this);

        // The title is replaced with the installed versionName. If the package lookup fails, the
        // stack trace is printed and the title from the XML stays.
        Preference versionPreference = findPreference(mKeyVersion);
        versionPreference.setOnPreferenceClickListener(this);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionPreference.setTitle(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, home or not, so menu selections never reach the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                break;
        }
        return true;
    }

    private void init() {

        // Image quality is disabled while uncompressed images are on, matching the toggle in
        // onPreferenceChange. Its summary is empty when no quality is stored.
        boolean notCompress = PreferenceUtils.getPrefBoolean(mKeyImageNotCompress, false);
        mImageQualityPreference.setEnabled(!notCompress);
        mImageQualityPreference.setSummary(PreferenceUtils.getPrefString(mKeyImageQuality, ""));
        mSavePathPreference.setSummary(SavePathManager.getSettingPath());
        // The stored custom declaration replaces the summary only when it is non-empty; otherwise
        // the XML summary stays.
        if (!TextUtils.isEmpty(PreferenceUtils.getPrefString(AppData.getString(R.string.pref_key_custom_declare),null))){
            mCustomDeclarePreferenceScreen.setSummary(PreferenceUtils.getPrefString(AppData.getString(R.string.pref_key_custom_declare),null));
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Dispatch is by key. A key with no branch, such as the version entry, does nothing, and
        // every click is reported as handled.
        String key = preference.getKey();
        if (key.equals(mKeyAbout)) {
            // The analytics event is sent before the about screen opens.
            UmengAnalytics.onEvent(UmengAnalytics.EVENTID_PREF_KEY_ABOUT);
            startActivity(new Intent(this, AboutActivity.class));
        } else if (key.equals(mKeyFeedback)) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (key.equals(mKeyNotification)) {
            Intent intent = new Intent(this, PreferenceNotificationActivity.class);
            startActivity(intent);
        } else if (key.equals(mKeyEmojiManager)) {
            startActivity(new Intent(this, EmojiManagerActivity.class));
        } else if (key.equals(mKeyLab)) {
            Intent intent = new Intent(this, PreferenceLabActivity.class);
            startActivity(intent);
        } else if (key.equals(mKeyTextSize)) {
            showTextSizeDialog();
        } else if (key.equals(mKeyForum)) {
            UmengAnalytics.onEvent(UmengAnalytics.EVENTID_ENTER_FORUM);
            // Hands the web address to whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://bbs.wandoujia.com/forum-147-1.html"));
            startActivity(intent);
        }

        return true;
    }

    /**
     * Builds a preview dialog in which the seek bar picks a scale and the sample texts resize
     * live. Only OK stores the value; Cancel leaves the stored preference untouched.
     */
    private void showTextSizeDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_textsize, null);

        final TextView userName = (TextView) view.findViewById(R.id.text_userName);
        final TextView content = (TextView) view.findViewById(R.id.text_content);
        final TextView value = (TextView) view.findViewById(R.id.text_value);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);

        TextSizeUtils.changeTextSize(content);
        TextSizeUtils.changeTextSize(userName);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Each step updates the percentage label and both preview texts.
                int scaleValue = getScaleValue(progress);
                value.setText(scaleValue + "%");
                TextSizeUtils.changeTextSize(content, scaleValue);
                TextSizeUtils.changeTextSize(userName, scaleValue);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Inverse of getScaleValue: a stored 100 gives (100 - 50) / 5 = 10. This is set after the
        // listener is registered, so a change in progress refreshes the label and preview.
        seekBar.setProgress((PreferenceUtils.getPrefInt(mKeyTextSize, 100) - 50) / 5);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.pref_title_textscale)
                .setView(view)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Reads the seek bar's final position when OK is pressed rather
                                // than tracking it in the listener.
                                int scaleValue = getScaleValue(seekBar.getProgress());
                                PreferenceUtils.setPrefInt(mKeyTextSize, scaleValue);
                                mTextSizePreference.setSummary(scaleValue + "%");
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }

    /**
     * Maps seek bar steps to percentages in steps of 5 starting at 50. Progress 0 gives 50%, 10
     * gives 100% and 20 gives 150%; the upper end depends on the seek bar's max in the layout.
     */
    private int getScaleValue(int progress) {
        return progress * 5 + 50;
    }



    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the framework accept newValue; returning false rejects it and keeps
        // the old value.
        String key = preference.getKey();
        if (key.equals(mKeyImageNotCompress)) {
            // Checkbox entries deliver newValue as a Boolean.
            if ((Boolean) newValue) {
                mImageQualityPreference.setEnabled(false);
            } else {
                mImageQualityPreference.setEnabled(true);
            }
        } else if (key.equals(mKeyImageQuality)) {
            // For a ListPreference, newValue is the entry value string rather than its display
            // label, and that is what the summary shows.
            mImageQualityPreference.setSummary((String) newValue);
        } else if (key.equals(mKeyStatusBarShortCut)) {
            if ((Boolean) newValue) {
                NotificationUtils.showStatusBarShortCut();
            } else {
                NotificationUtils.hideStatusBarShortCut();
            }
        } else if (key.equals(mKeySavePath)) {
            String newPath = String.valueOf(newValue);
            // An empty path is rejected, so the previous path stays.
            if (TextUtils.isEmpty(newPath))
                return false;
            // Written directly here rather than left to the framework's save, which happens only
            // after this listener returns true.
            PreferenceUtils.setPrefString(mKeySavePath, newPath);
            mSavePathPreference.setSummary(SavePathManager.getSettingPath());
        } else if (key.equals(mKeyImageDisplayMode)) {
            mImageDisplayModePreference.setSummary(String.valueOf(newValue));
        } else if (key.equals(mKeyDisplayBigAvatar)) {
            // The static in-memory flag is changed at once so it matches the new setting.
            AppData.sDisplayBigAvatar = (Boolean) newValue;
        } else if (key.equals(mKeyDisplayRemark)) {
            AppData.sDisplayRemark = (Boolean) newValue;
        } else if (key.equals(mCustomDeclare)) {
            String declareText = String.valueOf(newValue);
            // Empty text is rejected, which keeps the previous declaration and summary.
            if (TextUtils.isEmpty(declareText))
                return false;
            mCustomDeclarePreferenceScreen.setSummary(declareText);
            // The analytics event carries the declaration text as a parameter.
            Map<String,String> value = new HashMap<String,String>();
            value.put("custom_declare_text", declareText);
            UmengAnalytics.onEvent(UmengAnalytics.EVENTID_PREF_KEY_CUSTOM_DECLARE,value);
        }
        return true;
    }

}
