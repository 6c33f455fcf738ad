/*
 * Exercises the settings screens against a stub Weibo server where "fuubo" follows "alice", who
 * has one status tagged "river". Preference changes go through the preference's change listener,
 * as a user choice would, and their effects are then read from screens rebuilt from scratch, from
 * the shadow alarm and connectivity managers, or from library state. The helpers find views by
 * exact text, open whatever activity an intent names, and set list preferences. Each test gets a
 * fresh server and signed-in session and stops the server afterwards.
 */
package me.imid.fuubo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.StubSession;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.zhihu.ZhihuData;
import stub.weibo.WeiboStubServer;

/**
 * Settings, notification settings, About, Feedback and the Zhihu question
 * list, against the stub server with the account "fuubo" signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private WeiboStubServer mServer;
    private WeiboStubServer.Account mMe;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts so each test begins with clicks enabled again.
        StubSession.rearmClicks();
        mServer = WeiboStubServer.start();
        mMe = mServer.addAccount("fuubo");
        WeiboStubServer.Account alice = mServer.addAccount("alice");
        // The follow makes alice's status part of fuubo's timeline, which the picture and text
        // size checks read.
        mServer.follow(mMe, alice);
        mServer.addStatus(alice, "Morning walk by the river", "river");
        StubSession.signIn(mServer, mMe);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Builds the activity the intent names, by class name, and brings it through setup and visible
     * so that views exist and can be clicked.
     */
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().visible().get();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given text exactly; it
     * returns null when nothing matches, so callers that dereference the result fail with a
     * NullPointerException rather than an assertion.
     */
    private static View find(View view, CharSequence text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Imitates picking an entry: the value is stored only if the change listener accepts it, so
     * the listener's side effects run and a refused value leaves the preference unchanged.
     */
    private static void choose(PreferenceFragmentCompat fragment, int key, String value) {
        ListPreference preference = (ListPreference) fragment.findPreference(AppData.getString(key));
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    /** Drawer -> settings; no pictures, text size 120 %, night theme; the restarted timeline shows them. */
    @Test
    public void settingsFromDrawer_nightNoPicturesLargerText() throws Exception {
        Fuubo fuubo = Robolectric.buildActivity(Fuubo.class).setup().visible().get();
        StubSession.settle(1500);
        // Climbs two parents from the status text to the row that also holds the thumbnail layout;
        // this depends on the row's view nesting.
        View row = (View) find(fuubo.getWindow().getDecorView(), "Morning walk by the river").getParent().getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_thumbnail_pic).getVisibility());
        fuubo.findViewById(R.id.layout_sidebar_setting).performClick();
        PreferenceActivity settings = (PreferenceActivity) open(shadowOf(fuubo).getNextStartedActivity());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // The settings toolbar must not show the app's name.
        assertNull(find(settings.findViewById(R.id.tool_bar), AppData.getString(R.string.app_name)));
        assertEquals("1.0", fragment.findPreference(AppData.getString(R.string.pref_key_version)).getTitle().toString());

        choose(fragment, R.string.pref_key_image_display_mode,
                AppData.getResources().getStringArray(R.array.pref_entries_image_display_mode)[1]);
        fragment.findPreference(AppData.getString(R.string.pref_key_textscale)).performClick();
        // The latest dialog is the text size dialog the click just opened; progress 14 with OK is
        // expected to give the 120 % the final assertion checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(14);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(fragment, R.string.pref_key_theme, AppData.getResources().getStringArray(R.array.pref_entries_theme)[11]);

        // Two activities are started after the theme change; the first is opened and dropped, and
        // the second is expected to be the main screen.
        open(shadowOf(settings).getNextStartedActivity());
        Fuubo main = (Fuubo) open(shadowOf(settings).getNextStartedActivity());
        StubSession.settle(1500);
        assertEquals(main.getResources().getColor(R.color.nightly),
                ((ColorDrawable) main.findViewById(R.id.tool_bar).getBackground()).getColor());
        TextView text = (TextView) find(main.getWindow().getDecorView(), "Morning walk by the river");
        assertEquals(View.GONE, ((View) text.getParent().getParent()).findViewById(R.id.layout_thumbnail_pic).getVisibility());
        // A 15 sp base size scaled by 1.2 gives 18 sp, converted to pixels with the screen's
        // metrics; half a pixel of rounding is tolerated.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15 * 1.2f,
                main.getResources().getDisplayMetrics()), text.getTextSize(), 0.5f);
    }

    /**
     * A clickKey of 0 means no preference is clicked; otherwise the click runs before the fragment
     * is returned, so any dialog or activity it starts is already pending.
     */
    private PreferenceFragmentCompat openSettings(int clickKey) throws Exception {
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().visible().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity
                .getSupportFragmentManager().findFragmentById(R.id.container);
        if (clickKey != 0) {
            fragment.findPreference(AppData.getString(clickKey)).performClick();
        }
        return fragment;
    }

    /** "Large on Wi-Fi only" shows the timeline's pictures on Wi-Fi and hides them on a mobile network. */
    @Test
    public void autoDisplayMode_picturesOnlyOnWifi() throws Exception {
        // Index 2 of the display mode entries is set first; the thumbnail is then checked under
        // the default network, before Wi-Fi is set.
        choose(openSettings(0), R.string.pref_key_image_display_mode,
                AppData.getResources().getStringArray(R.array.pref_entries_image_display_mode)[2]);
        assertEquals(View.GONE, thumbnailOfFirstStatus());
        // Reports a connected Wi-Fi network, so the next main screen built should show the
        // picture.
        shadowOf((ConnectivityManager) AppData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(View.VISIBLE, thumbnailOfFirstStatus());
    }

    /**
     * Builds a new main screen on each call, so the current display mode and network are read
     * again rather than kept from an earlier screen.
     */
    private int thumbnailOfFirstStatus() throws Exception {
        Fuubo fuubo = Robolectric.buildActivity(Fuubo.class).setup().visible().get();
        StubSession.settle(1500);
        View row = (View) find(fuubo.getWindow().getDecorView(), "Morning walk by the river").getParent().getParent();
        return row.findViewById(R.id.layout_thumbnail_pic).getVisibility();
    }

    /** Cancel in the text size dialog keeps the size; an empty declaration or save path is refused, a new path shown. */
    @Test
    public void textSizeCancel_emptyTextsRefused_newSavePathShown() throws Exception {
        PreferenceFragmentCompat fragment = openSettings(R.string.pref_key_textscale);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(20);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Progress 20 was cancelled, so both the summary and the stored value stay at 100; the
        // stored value's default is also 100, so a key that was never written reads the same.
        assertEquals("100%", fragment.findPreference(AppData.getString(R.string.pref_key_textscale)).getSummary());
        assertEquals(100, PreferenceUtils.getPrefInt(AppData.getString(R.string.pref_key_textscale), 100));
        for (int key : new int[]{R.string.pref_key_custom_declare, R.string.pref_key_savepath}) {
            EditTextPreference text = (EditTextPreference) fragment.findPreference(AppData.getString(key));
            String before = text.getText();
            // An empty string is offered through the listener as a user entry would be; the text
            // must be unchanged afterwards, so the listener has to refuse it for both keys.
            if (text.callChangeListener("")) {
                text.setText("");
            }
            assertEquals(before, text.getText());
        }
        Preference savePath = fragment.findPreference(AppData.getString(R.string.pref_key_savepath));
        // Only the listener is called, with no setText, so the new summary ending in "/Pictures"
        // has to be set by the listener itself.
        savePath.callChangeListener("Pictures");
        assertTrue(savePath.getSummary().toString().endsWith("/Pictures"));
    }

    /** Turning "check for updates" on asks the update library for a check. */
    @Test
    public void checkUpdateOn_asksTheUpdateLibrary() throws Exception {
        // The static field is cleared so a value left by an earlier test cannot satisfy the
        // assertion.
        UmengUpdateAgent.updated = null;
        openSettings(R.string.pref_key_checkupdate); // off by default: the tap turns it on
        assertEquals(AppData.getContext(), UmengUpdateAgent.updated);
    }

    /** Polling off cancels the unread alarm; on again, or a new interval, sets it anew. */
    @Test
    public void notificationSettings_pollingOffStopsAlarm_intervalRestartsIt() throws Exception {
        PreferenceFragmentCompat settings = openSettings(R.string.pref_key_notification_center);
        // The notification center click starts a second settings activity; its fragment holds the
        // polling preferences.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((PreferenceNotificationActivity)
                open(shadowOf(settings.getActivity()).getNextStartedActivity()))
                .getSupportFragmentManager().findFragmentById(R.id.container);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppData.getContext().getSystemService(Context.ALARM_SERVICE));

        // A 15 minute interval is 15 * 60 * 1000 = 900000 ms, the repeat interval the alarm is
        // expected to carry.
        choose(fragment, R.string.pref_key_notification_duration, "15 minutes");
        // Runs queued main-thread work so that alarm changes posted there are visible to the
        // following asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(15 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());
        CheckBoxPreference polling = (CheckBoxPreference) fragment.findPreference(AppData.getString(R.string.pref_key_notification));
        // The first click turns polling off and must clear every scheduled alarm; the second turns
        // it back on and must set the alarm again with the same interval.
        polling.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(polling.isChecked());
        assertEquals(0, alarms.getScheduledAlarms().size());
        polling.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    /** Settings -> About; a team row opens that member's profile. */
    @Test
    public void about_rowOpensProfile() throws Exception {
        PreferenceFragmentCompat settings = openSettings(R.string.pref_key_about);
        AboutActivity about = (AboutActivity) open(shadowOf(settings.getActivity()).getNextStartedActivity());
        ListView list = (ListView) about.findViewById(R.id.listview);
        // The About list is expected to hold seven rows, and its first row should open a profile
        // with the uid asserted below.
        assertEquals(7, list.getCount());
        list.getChildAt(0).performClick();
        Intent profile = shadowOf(about).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1797272061L, profile.getLongExtra("extra_uid", -1));
    }

    /** Settings -> Feedback; the sent text and the account's name are kept by the feedback agent. */
    @Test
    public void feedback_keepsReplyAndContact() throws Exception {
        PreferenceFragmentCompat settings = openSettings(R.string.pref_key_feedback);
        FeedbackActivity feedback = (FeedbackActivity) open(shadowOf(settings.getActivity()).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.message)).setText("Night mode is lovely");
        feedback.findViewById(R.id.send).performClick();
        // A new agent on the same context reads the conversation and user info the send stored;
        // the reply sent is expected to be the last one.
        FeedbackAgent agent = new FeedbackAgent(feedback);
        List<String> replies = agent.getDefaultConversation().getReplies();
        assertEquals("Night mode is lovely", replies.get(replies.size() - 1));
        // The contact is stored under the key "plain" and holds the signed-in account's screen
        // name.
        assertEquals("fuubo", agent.getUserInfo().getContact().get("plain"));
        assertTrue(feedback.isFinishing());
    }

    /** ZhihuActivity lists the questions the search finds for a weibo's text. */
    @Test
    public void zhihu_listsQuestions() throws Exception {
        mServer.addStatus(mMe, "Which river is the longest?");
        mServer.addStatus(mMe, "Good books for winter");
        Intent intent = new Intent(AppData.getContext(), ZhihuActivity.class)
                .putExtra(ZhihuActivity.EXTRA_WEIBO_CONTENT, "River walk");
        // Settling comes after the activity opens, so the question search it starts has time to
        // answer before the adapter is counted.
        ListView list = (ListView) open(intent).findViewById(R.id.listView);
        StubSession.settle(1000);
        // The adapter counts a header and a footer around the questions, so the questions sit at
        // indexes 1 and 2; the status about books is not among them.
        assertEquals(2 + 2, list.getAdapter().getCount()); // with the padding header and footer
        assertEquals("Morning walk by the river", ((ZhihuData) list.getAdapter().getItem(1)).getTitle());
        assertEquals("Which river is the longest?", ((ZhihuData) list.getAdapter().getItem(2)).getTitle());
    }
}
