/*
 * Drives compose and send in Robolectric against a fresh stub server in each test, with "fuubo"
 * signed in and following alice. Robolectric only records the activities and services the app asks
 * to start. The tests therefore read each started intent from the shadow application or activity
 * and build that component themselves. Sends go through runService, which builds FuuboService from
 * the latest started service intent and runs the main looper while the stub answers. Outcomes are
 * checked by refreshing the home timeline or opening a status detail, then searching the joined
 * texts of the view tree.
 */
package me.imid.fuubo.task;

import static me.imid.fuubo.StubSession.click;
import static me.imid.fuubo.StubSession.confirm;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.StubSession;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.data.NetWorkState;
import me.imid.fuubo.emoji.Smiley;
import me.imid.fuubo.service.FuuboService;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.activity.AtFriendsActivity;
import me.imid.fuubo.ui.activity.DraftboxActivity;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.activity.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.activity.WeiboEditorActivity;
import me.imid.fuubo.utils.NotificationUtils;
import stub.weibo.WeiboStubServer;

/** Compose and send: editor, tasks, FuuboService and the drafts box, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    private WeiboStubServer mServer;
    private WeiboStubServer.Account mMe;
    private WeiboStubServer.Account mAlice;
    /**
     * The Robolectric application, used to read started activities and services and to reach
     * system services.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // List states outlive a test in the process, so they are cleared before the new server's
        // data can be mixed with them.
        StubSession.clearListStates();
        // Without the re-arm, the first tap of this test could be swallowed by a debounce left
        // over from an earlier test.
        StubSession.rearmClicks();
        mServer = WeiboStubServer.start();
        mMe = mServer.addAccount("fuubo");
        mAlice = mServer.addAccount("alice");
        // Following alice puts her statuses on the home timeline; the sign-in happens before any
        // activity is built.
        mServer.follow(mMe, mAlice);
        StubSession.signIn(mServer, mMe);
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void newWeiboWithPictureShowsOnHomeTimeline() throws Exception {
        Fuubo main = Robolectric.buildActivity(Fuubo.class).setup().get();
        // The menu item starts the editor; editor() picks up that intent from the application.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_weibo));
        WeiboEditorActivity editor = editor();
        editor.sendWeibo(null); // empty text and no picture: refused
        assertEquals(AppData.getString(R.string.toast_weibo_content_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // A 40 × 30 PNG in the cache dir; the gallery result below points at this file.
        File pic = new File(mApp.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent( // a gallery app
                new Intent(Intent.ACTION_PICK).setType("image/*"), new ResolveInfo());
        click(editor.findViewById(R.id.image_pic_change));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // gallery
        // Replays the editor's pending request with RESULT_OK and the file's uri, as a gallery app
        // would answer.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        StubSession.settle(500);
        EditText text = editor.findViewById(R.id.edit_weibo);
        text.setText("Hello ");
        // Puts the caret after "Hello " (six characters), so the topic insertion lands there.
        text.setSelection(6);
        click(editor.findViewById(R.id.btn_topic));
        // The topic button leaves "Hello ##" with the caret between the marks, so inserting "walk"
        // gives "Hello #walk#".
        text.getText().insert(text.getSelectionStart(), "walk");
        // Moves the caret to the end, so the smiley and the mention are appended.
        text.setSelection(text.length());
        click(editor.findViewById(R.id.btn_emotion));
        GridView smileys = find(editor.getWindow().getDecorView(), v -> v instanceof GridView);
        smileys.performItemClick(null, 0, 0);
        // Reads the first smiley's code from the adapter, so the expected text does not spell the
        // code out.
        String smiley = ((Smiley) smileys.getAdapter().getItem(0)).getSmileyString();
        click(editor.findViewById(R.id.btn_at));
        ShadowActivity.IntentForResult atRequest = shadowOf(editor).getNextStartedActivityForResult();
        // The mention picker is built from the editor's own request, so its result can be returned
        // to that request.
        Activity at = Robolectric.buildActivity(AtFriendsActivity.class, atRequest.intent).setup().visible().get();
        ((EditText) at.findViewById(R.id.text_query)).setText("ali");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the search waits for typing to pause
        StubSession.settle(1500);
        click(find(at, R.id.holder, "alice"));
        click(at.findViewById(R.id.confirm));
        // Hands the mention screen's result code and intent back to the editor, which appends
        // "@alice ".
        shadowOf(editor).receiveResult(atRequest.intent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        assertEquals("Hello #walk#" + smiley + "@alice ", text.getText().toString());
        send(editor);
        // After the refresh, item 0 is the newest status, the one just sent.
        Status posted = (Status) refresh(main).getCurFragment().getAdapter().getItem(0);
        assertEquals("Hello #walk#" + smiley + "@alice ", posted.text);
        // A thumbnail_pic on the status shows the picture went up with the text.
        assertNotNull(posted.thumbnail_pic);
    }

    @Test
    public void commentAlsoRepostShowsUnderDetail() throws Exception {
        mServer.addStatus(mAlice, "Morning walk");
        Fuubo main = home();
        // Taps the comment button in the row showing alice's status, which opens the editor.
        click(find(main, R.id.comment, "Morning walk"));
        WeiboEditorActivity editor = editor();
        type(editor, "Nice one");
        click(editor.findViewById(R.id.switcher)); // also repost
        send(editor);
        String detail = texts(detail(main, "Morning walk").getWindow().getDecorView());
        // texts appends "|" after each TextView, so "Nice one|" matches a view whose text ends
        // with the comment.
        assertTrue(detail, detail.contains("Nice one|"));
    }

    @Test
    public void commentAlsoRepostOfALongChainIsCutToItsFirst140Chars() throws Exception {
        // The chain is 135 characters: 134 'a's and a final 'z'.
        String chain = "a".repeat(134) + "z";
        mServer.addRepost(mAlice, mServer.addStatus(mAlice, "Morning walk").id, chain);
        Fuubo main = home();
        click(find(main, R.id.comment, chain));
        WeiboEditorActivity editor = editor();
        type(editor, "Nice one");
        click(editor.findViewById(R.id.switcher)); // also repost
        send(editor);
        Status posted = (Status) refresh(main).getCurFragment().getAdapter().getItem(0);
        // "Nice one//@alice:" is 17 characters; with the 135-character chain that makes 152, so
        // the cut drops the last 12 characters, the 'z' among them.
        assertEquals(("Nice one//@alice:" + chain).substring(0, 140), posted.text);
    }

    @Test
    public void replyToCommentShowsUnderDetail() throws Exception {
        mServer.addComment(mAlice, mServer.addStatus(mMe, "My own post").id, "First!");
        Fuubo main = Robolectric.buildActivity(Fuubo.class).setup().visible().get();
        // Opens the comments screen, where alice's comment on my own post is listed.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_comment));
        StubSession.settle(1500);
        click(find(main, R.id.comment, "First!"));
        WeiboEditorActivity editor = editor();
        type(editor, "Thanks");
        click(editor.findViewById(R.id.switcher)); // also repost, quoting the comment
        send(editor);
        String detail = texts(detail(refresh(main), "My own post").getWindow().getDecorView());
        // The reply comment starts with the reply prefix and quotes the comment it answers.
        assertTrue(detail, detail.contains("回复@alice:Thanks//@alice: First!|"));
        // The leading "|" means a view holds exactly this text, the repost's own text.
        assertTrue(detail, detail.contains("|Thanks//@alice: First!|"));
    }

    @Test
    public void repostOfCommentCarriesItsTail() throws Exception {
        mServer.addComment(mAlice, mServer.addStatus(mAlice, "Reading a book").id, "Which one?");
        Fuubo main = home();
        // Tapping the comment row in the detail screen opens its popup menu.
        click(find(detail(main, "Reading a book"), R.id.holder, "Which one?"));
        popupClick(R.id.menu_repost);
        WeiboEditorActivity editor = editor();
        EditText text = editor.findViewById(R.id.edit_weibo);
        // The editor starts with only the tail: "//@alice:" plus the comment text.
        assertEquals("//@alice:Which one?", text.getText().toString());
        // Inserting at 0 keeps the tail after the new words.
        text.getText().insert(0, "Agreed");
        send(editor);
        String detail = texts(detail(main, "Reading a book").getWindow().getDecorView());
        assertTrue(detail, detail.contains("Agreed//@alice:Which one?|"));
    }

    @Test
    public void declareFromStatusMenuSendsTheCustomText() throws Exception {
        // The custom text is read from preferences when the choice dialog is built, so it is
        // stored first.
        PreferenceUtils.setPrefString(AppData.getString(R.string.pref_key_custom_declare), "Well said");
        mServer.addStatus(mAlice, "Sunny day");
        Fuubo main = home();
        click(find(main, R.id.more, "Sunny day"));
        popupClick(R.id.menu_zan);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, choices.getAdapter().getCount()); // like, candle, the custom text
        // Position 2 is the custom text; choosing it starts the service that runService then runs.
        choices.performItemClick(null, 2, 2);
        runService();
        String detail = texts(detail(main, "Sunny day").getWindow().getDecorView());
        assertTrue(detail, detail.contains("Well said|"));
    }

    @Test
    public void refusedSendLandsInDraftsAndIsResentAfterEditing() throws Exception {
        mServer.addStatus(mMe, "Same again");
        Fuubo main = home();
        WeiboEditorActivity editor = newWeibo();
        type(editor, "Same again");
        send(editor); // the server refuses a repeated text
        // The sidebar's drafts entry starts DraftboxActivity, which is built from the main
        // screen's started intent.
        click(main.findViewById(R.id.layout_sidebar_draft));
        Activity drafts = Robolectric.buildActivity(DraftboxActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        assertEquals("Drafts", ((Toolbar) drafts.findViewById(R.id.tool_bar)).getTitle().toString());
        StubSession.settle(500);
        // Tapping a draft row opens its popup menu.
        click(find(drafts, R.id.holder, "Same again"));
        popupClick(R.id.menu_edit);
        // This editor is started by the drafts screen, so the intent is read from that activity
        // rather than from the application.
        editor = editor(shadowOf(drafts).getNextStartedActivity());
        type(editor, "Same again, edited");
        send(editor);
        // find asserts the row exists, so reaching the next line shows the edited text was posted.
        find(refresh(main), R.id.holder, "Same again, edited");

        editor = newWeibo();
        type(editor, "Later");
        editor.onBackPressed();
        // The drafts screen built earlier must show the new draft once the looper has run.
        confirm(); // save the draft
        StubSession.settle(500);
        click(find(drafts, R.id.holder, "Later"));
        popupClick(R.id.menu_delete);
        confirm();
        StubSession.settle(500);
        // Zero rows shows that the resent draft left the box and that "Later" was deleted.
        assertEquals(0, ((ListView) drafts.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void offlineSendWaitsForTheConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored once the offline send is checked.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReflectionHelpers.setStaticField(NetWorkState.class, "sInstance", null); // the host keeps statics between tests
        mApp.onCreate(); // start-up, as in a new process
        WeiboEditorActivity editor = newWeibo();
        // With no network, the send button reads as send-when-connected.
        assertEquals(AppData.getString(R.string.btn_send_when_connected),
                ((TextView) editor.findViewById(R.id.btn_time)).getText().toString());
        type(editor, "Offline thoughts");
        editor.sendWeibo(null);
        assertEquals(AppData.getString(R.string.toast_send_when_connected), ShadowToast.getTextOfLatestToast());
        // No service is started; the task is stored in the SEND_WHEN_CONNECTED state instead.
        assertNull(shadowOf(mApp).getNextStartedService());
        assertEquals("Offline thoughts", new TaskDataHelper()
                .getTaskListForState(BaseTask.TaskState.SEND_WHEN_CONNECTED).get(0).getText());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The connectivity broadcast is what releases the waiting task; idle delivers it, and the
        // service it starts is run next.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runService();
        find(home(), R.id.holder, "Offline thoughts");
    }

    @Test
    public void smileyPanelIsAsHighAsTheKeyboard() throws Exception {
        WeiboEditorActivity editor = Robolectric.buildActivity(WeiboEditorActivity.class,
                new Intent(mApp, WeiboEditorActivity.class)).setup().visible().get();
        View root = editor.getWindow().getDecorView();
        // stands in for the soft keyboard's report: the window's visible part shrinks by 200 px
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() - 200);
        // The layout pass runs with the smaller display height, so the editor can measure the 200
        // px difference.
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        click(editor.findViewById(R.id.btn_emotion));
        View picker = editor.findViewById(R.id.smiley_picker);
        // The panel takes the height the window lost, 200 px.
        assertEquals(200, picker.getHeight());
        GridView smileys = find(picker, v -> v instanceof GridView);
        // This time the tapped child view is passed along, not null.
        smileys.performItemClick(smileys.getChildAt(0), 0, 0);
        assertEquals(((Smiley) smileys.getAdapter().getItem(0)).getSmileyString(),
                ((EditText) editor.findViewById(R.id.edit_weibo)).getText().toString());
    }

    @Test
    public void timedSendRunsWhenItsAlarmFires() throws Exception {
        WeiboEditorActivity editor = newWeibo();
        type(editor, "Good night");
        pickTimeTwoHoursAhead(editor);
        editor.sendWeibo(null);
        // The editor closes but no service starts; the task waits for its alarm.
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedService());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null; // the task's, beside the unread-count poll
        // The last scheduled alarm whose PendingIntent targets a service is taken as the task's.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).isServiceIntent()) {
                alarm = a;
            }
        }
        // The trigger lies more than a minute ahead, since two hours were picked.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 60000);
        // Firing the alarm starts the service, and runService picks up that start.
        alarms.fireAlarm(alarm);
        runService();
        find(home(), R.id.holder, "Good night");
    }

    @Test
    public void draftOfATimedWeiboKeepsItsTime() throws Exception {
        WeiboEditorActivity editor = newWeibo();
        type(editor, "Good morning");
        Calendar at = pickTimeTwoHoursAhead(editor);
        editor.onBackPressed();
        confirm(); // save the draft
        BaseTask draft = new TaskDataHelper().getTaskListForState(BaseTask.TaskState.DRAFT).get(0);
        assertEquals("Good morning", draft.getText());
        // Within a minute, because the picker takes only the hour and the minute.
        assertEquals(at.getTimeInMillis(), draft.getTriggerTime(), 60000);
    }

    @Test
    public void timePickerRestoredAfterARotationClosesInsteadOfLosingTheTime() throws Exception {
        // startNewWeibo starts the editor through the application, whose started intent builds the
        // controller.
        WeiboEditorActivity.startNewWeibo();
        ActivityController<WeiboEditorActivity> controller = Robolectric.buildActivity(
                WeiboEditorActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
        click(controller.get().findViewById(R.id.btn_time));
        // recreate destroys the activity and builds it again from its saved state, as a rotation
        // does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // No "time_dialog" fragment survives the restore.
        assertNull(controller.get().getFragmentManager().findFragmentByTag("time_dialog"));
    }

    private static Calendar pickTimeTwoHoursAhead(WeiboEditorActivity editor) {
        // touch mode, as on a phone: else the picker's focused hour field puts its hour back on OK
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        click(editor.findViewById(R.id.btn_time));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2); // the minute is now's: only the hour tells it from "now"
        // The time dialog is a platform AlertDialog, unlike the support dialog that confirm taps.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), v -> v instanceof TimePicker);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return at;
    }

    @Test
    public void draftOfATaskWhoseTimeWasClearedForgetsTheTime() throws Exception {
        // A scheduled task due in one hour (3600000 ms).
        BaseTask task = new SendTask(mMe.uid).setText("Maybe later").setState(BaseTask.TaskState.TO_SEND)
                .setTriggerTime(System.currentTimeMillis() + 3600000);
        // Saving gives the task its id, which the editor is opened with.
        task.updateOrSaveToDB();
        WeiboEditorActivity editor = editor(new Intent(mApp, WeiboEditorActivity.class)
                .putExtra("extra_task_id", task.getId()));
        click(editor.findViewById(R.id.btn_time)); // a scheduled task offers to change or clear its time
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the clear-time item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_clear_time));
        type(editor, "Maybe never");
        editor.onBackPressed();
        confirm(); // save the draft
        // The saved draft keeps no trigger time: 0.
        assertEquals(0, new TaskDataHelper().query(task.getId()).getTriggerTime());
    }

    @Test
    public void startUpShowsTheShortcutAndRearmsScheduledTasks() throws Exception {
        // The shortcut preference is set before start-up runs again, so onCreate posts the
        // notification.
        PreferenceUtils.setPrefBoolean(AppData.getString(R.string.pref_key_statusbar_shortcut), true);
        BaseTask task = new SendTask(mMe.uid).setText("Tomorrow morning").setState(BaseTask.TaskState.TO_SEND)
                .setTriggerTime(System.currentTimeMillis() + 3600000);
        task.updateOrSaveToDB();
        // Runs start-up again, which reschedules stored TO_SEND tasks.
        mApp.onCreate();
        CountDownLatch queued = new CountDownLatch(1);
        FuuboWorkQueue.addTask(queued::countDown);
        // Waits up to five seconds for a no-op queued after start-up; the next assertion relies on
        // the rearming having run by then.
        assertTrue(queued.await(5, TimeUnit.SECONDS));
        // The next alarm matches the stored task's trigger time.
        assertEquals(task.getTriggerTime(), shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().triggerAtTime);

        Notification shortcut = shadowOf((NotificationManager) mApp.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(NotificationUtils.ID_SHORTCUT);
        // The shortcut's PendingIntent holds a stack of intents; the last one opens the editor.
        Intent[] intents = shadowOf(shortcut.contentIntent).getSavedIntents();
        WeiboEditorActivity editor = editor(intents[intents.length - 1]);
        assertEquals(AppData.getString(R.string.title_send), ((TextView) editor.findViewById(R.id.title)).getText());
    }

    /** The main screen, its home timeline refreshed (auto refresh runs once per process). */
    private Fuubo home() throws Exception {
        // Builds the main screen and gives it half a second to settle before the explicit refresh.
        Fuubo main = Robolectric.buildActivity(Fuubo.class).setup().visible().get();
        StubSession.settle(500);
        return refresh(main);
    }

    private static Fuubo refresh(Fuubo main) throws Exception {
        // The timeline menu item reloads the home list; 1.5 s lets the stub answer arrive.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_timeline));
        StubSession.settle(1500);
        return main;
    }

    /** Opens the detail of the status whose row shows the text. */
    private Activity detail(Activity list, String text) throws Exception {
        // Tapping the row starts the detail screen, which is built from the application's next
        // started intent and given two seconds to load.
        click(find(list, R.id.holder, text));
        Activity detail = Robolectric.buildActivity(SingleWeiboDetailActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().visible().get();
        StubSession.settle(2000);
        return detail;
    }

    private WeiboEditorActivity newWeibo() {
        WeiboEditorActivity.startNewWeibo();
        return editor();
    }

    /** The editor the app has just started. */
    private WeiboEditorActivity editor() {
        // getNextStartedActivity removes the intent it returns, so each started editor is picked
        // up once.
        return editor(shadowOf(mApp).getNextStartedActivity());
    }

    private static WeiboEditorActivity editor(Intent intent) {
        // Built without visible(), unlike the screens whose drawn texts are searched.
        return Robolectric.buildActivity(WeiboEditorActivity.class, intent).setup().get();
    }

    private static void type(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.edit_weibo)).setText(text);
    }

    /** Taps send, runs the service start it makes and waits for the answer. */
    private void send(WeiboEditorActivity editor) throws Exception {
        editor.sendWeibo(null);
        // A finishing editor shows the send was accepted, as opposed to refused with a toast.
        assertTrue(editor.isFinishing());
        runService();
    }

    private void runService() throws Exception {
        // Takes the latest service start; a test that expects one fails here if none was made.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull(intent);
        // Builds FuuboService with the recorded intent and runs one start command (flags 0,
        // startId 1), then waits 2.5 s for the answer.
        Robolectric.buildService(FuuboService.class, intent).create().startCommand(0, 1);
        StubSession.settle(2500);
    }

    private void popupClick(int id) {
        // Popup menus show as popup windows; the item is looked up in the latest window's content.
        click(shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(id));
    }

    /** The view with the id in the list row that shows the text. */
    private static View find(Activity activity, int id, String text) {
        View root = activity.getWindow().getDecorView();
        // The row is the first direct child of a ListView, depth first, whose joined texts contain
        // the text.
        View row = find(root, v -> v.getParent() instanceof ListView && texts(v).contains(text));
        // On failure the message lists every text on screen.
        assertNotNull(text + " in " + texts(root), row);
        // Null when the matched row has no view with this id.
        return row.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Predicate<View> wanted) {
        // Pre-order search: the root is tested first, then each child in turn, stopping at the
        // first match.
        V found = wanted.test(root) ? (V) root : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), wanted);
        }
        return found;
    }

    private static String texts(View view) {
        // Each TextView adds its text and "|", so a row with "alice" and "hi" gives "alice|hi|";
        // EditTexts and Buttons count as TextViews.
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
