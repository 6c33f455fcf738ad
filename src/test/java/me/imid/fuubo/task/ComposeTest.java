package me.imid.fuubo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.Calendar;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.StubSession;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.emoji.Smiley;
import me.imid.fuubo.service.FuuboService;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.activity.AtFriendsActivity;
import me.imid.fuubo.ui.activity.DraftboxActivity;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.activity.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.activity.WeiboEditorActivity;
import me.imid.fuubo.ui.utils.TimeLineListStateManager;
import me.imid.fuubo.utils.NotificationUtils;
import stub.weibo.WeiboStubServer;

/** Compose and send (J10-J15, J28): editor, tasks, FuuboService and the drafts box, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    private WeiboStubServer mServer;
    private WeiboStubServer.Account mMe;
    private WeiboStubServer.Account mAlice;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The timeline states live for the process; every test starts on a fresh server.
        Field states = TimeLineListStateManager.class.getDeclaredField("sStates");
        states.setAccessible(true);
        ((Map<?, ?>) states.get(null)).clear();
        mServer = WeiboStubServer.start();
        mMe = mServer.addAccount("fuubo");
        mAlice = mServer.addAccount("alice");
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
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_weibo));
        WeiboEditorActivity editor = editor(shadowOf(mApp).getNextStartedActivity());
        editor.sendWeibo(null); // empty text and no picture: refused
        assertEquals(AppData.getString(R.string.toast_weibo_content_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        File pic = new File(mApp.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(pick, new ResolveInfo());
        click(editor.findViewById(R.id.image_pic_change));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // gallery
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        StubSession.settle(500);
        EditText text = editor.findViewById(R.id.edit_weibo);
        text.setText("Hello ");
        text.setSelection(6);
        click(editor.findViewById(R.id.btn_topic));
        text.getText().insert(text.getSelectionStart(), "walk");
        text.setSelection(text.length());
        click(editor.findViewById(R.id.btn_emotion));
        GridView smileys = find(editor.getWindow().getDecorView(), v -> v instanceof GridView);
        smileys.performItemClick(null, 0, 0);
        String smiley = ((Smiley) smileys.getAdapter().getItem(0)).getSmileyString();
        click(editor.findViewById(R.id.btn_at));
        ShadowActivity.IntentForResult atRequest = shadowOf(editor).getNextStartedActivityForResult();
        AtFriendsActivity at = Robolectric.buildActivity(AtFriendsActivity.class, atRequest.intent).setup().visible().get();
        ((EditText) at.findViewById(R.id.text_query)).setText("ali");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the search waits for typing to pause
        StubSession.settle(1500);
        click(find(at, R.id.holder, "alice"));
        click(at.findViewById(R.id.confirm));
        shadowOf(editor).receiveResult(atRequest.intent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        assertEquals("Hello #walk#" + smiley + "@alice ", text.getText().toString());
        send(editor);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_timeline));
        StubSession.settle(1500);
        Status posted = (Status) main.getCurFragment().getAdapter().getItem(0);
        assertEquals("Hello #walk#" + smiley + "@alice ", posted.text);
        assertNotNull(posted.thumbnail_pic);
    }

    @Test
    public void commentAlsoRepostShowsUnderDetail() throws Exception {
        mServer.addStatus(mAlice, "Morning walk");
        Fuubo main = home();
        click(find(main, R.id.comment, "Morning walk"));
        WeiboEditorActivity editor = editor(shadowOf(mApp).getNextStartedActivity());
        type(editor, "Nice one");
        click(editor.findViewById(R.id.switcher)); // also repost
        send(editor);
        String detail = detailTexts(main, "Morning walk");
        assertTrue(detail, detail.contains("Nice one|"));
    }

    @Test
    public void replyToCommentShowsUnderDetail() throws Exception {
        long id = mServer.addStatus(mMe, "My own post").id;
        mServer.addComment(mAlice, id, "First!");
        Fuubo main = Robolectric.buildActivity(Fuubo.class).setup().visible().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_comment));
        StubSession.settle(1500);
        click(find(main, R.id.comment, "First!"));
        WeiboEditorActivity editor = editor(shadowOf(mApp).getNextStartedActivity());
        type(editor, "Thanks");
        click(editor.findViewById(R.id.switcher)); // also repost, quoting the comment
        send(editor);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_timeline));
        StubSession.settle(1500);
        String detail = detailTexts(main, "My own post");
        assertTrue(detail, detail.contains("回复@alice:Thanks//@alice: First!|"));
        assertTrue(detail, detail.contains("|Thanks//@alice: First!|"));
    }

    @Test
    public void repostOfCommentCarriesItsTail() throws Exception {
        long id = mServer.addStatus(mAlice, "Reading a book").id;
        mServer.addComment(mAlice, id, "Which one?");
        Fuubo main = home();
        click(find(main, R.id.holder, "Reading a book"));
        Activity detail = Robolectric.buildActivity(SingleWeiboDetailActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().visible().get();
        StubSession.settle(2000);
        click(find(detail, R.id.holder, "Which one?"));
        popupClick(R.id.menu_repost);
        WeiboEditorActivity editor = editor(shadowOf(mApp).getNextStartedActivity());
        EditText text = editor.findViewById(R.id.edit_weibo);
        assertEquals("//@alice:Which one?", text.getText().toString());
        text.getText().insert(0, "Agreed");
        send(editor);
        String after = detailTexts(main, "Reading a book");
        assertTrue(after, after.contains("Agreed//@alice:Which one?|"));
    }

    @Test
    public void declareFromStatusMenuSendsTheCustomText() throws Exception {
        PreferenceUtils.setPrefString(AppData.getString(R.string.pref_key_custom_declare), "Well said");
        mServer.addStatus(mAlice, "Sunny day");
        Fuubo main = home();
        click(find(main, R.id.more, "Sunny day"));
        popupClick(R.id.menu_zan);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, choices.getListView().getAdapter().getCount());
        choices.getListView().performItemClick(null, 2, 2);
        runService();
        String detail = detailTexts(main, "Sunny day");
        assertTrue(detail, detail.contains("Well said|"));
    }

    @Test
    public void refusedSendLandsInDraftsAndIsResentAfterEditing() throws Exception {
        mServer.addStatus(mMe, "Same again");
        Fuubo main = home();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_weibo));
        WeiboEditorActivity editor = editor(shadowOf(mApp).getNextStartedActivity());
        type(editor, "Same again");
        send(editor); // the server refuses a repeated text
        click(main.findViewById(R.id.layout_sidebar_draft));
        DraftboxActivity drafts = Robolectric.buildActivity(DraftboxActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        StubSession.settle(500);
        click(find(drafts, R.id.holder, "Same again"));
        popupClick(R.id.menu_edit);
        editor = editor(shadowOf(drafts).getNextStartedActivity());
        type(editor, "Same again, edited");
        send(editor);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_timeline));
        StubSession.settle(1500);
        find(main, R.id.holder, "Same again, edited");

        WeiboEditorActivity.startNewWeibo();
        editor = editor(shadowOf(mApp).getNextStartedActivity());
        type(editor, "Later");
        editor.onBackPressed();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        StubSession.settle(500);
        click(find(drafts, R.id.holder, "Later"));
        popupClick(R.id.menu_delete);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        StubSession.settle(500);
        assertEquals(0, ((ListView) drafts.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void timedSendRunsWhenItsAlarmFires() throws Exception {
        WeiboEditorActivity.startNewWeibo();
        WeiboEditorActivity editor = editor(shadowOf(mApp).getNextStartedActivity());
        type(editor, "Good night");
        click(editor.findViewById(R.id.btn_time));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), v -> v instanceof TimePicker);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        editor.sendWeibo(null);
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedService());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 60000);
        alarms.fireAlarm(alarm);
        runService();
        find(home(), R.id.holder, "Good night");
    }

    @Test
    public void startUpShowsTheShortcutAndRearmsScheduledTasks() throws Exception {
        PreferenceUtils.setPrefBoolean(AppData.getString(R.string.pref_key_statusbar_shortcut), true);
        BaseTask task = new SendTask(mMe.uid).setText("Tomorrow morning").setState(BaseTask.TaskState.TO_SEND)
                .setTriggerTime(System.currentTimeMillis() + 3600000);
        task.updateOrSaveToDB();
        mApp.onCreate();
        CountDownLatch queued = new CountDownLatch(1);
        FuuboWorkQueue.addTask(queued::countDown);
        assertTrue(queued.await(5, TimeUnit.SECONDS));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mApp.getSystemService(
                Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(task.getTriggerTime(), alarm.triggerAtTime);

        Notification shortcut = shadowOf((NotificationManager) mApp.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(NotificationUtils.ID_SHORTCUT);
        Intent[] intents = shadowOf(shortcut.contentIntent).getSavedIntents();
        WeiboEditorActivity editor = editor(intents[intents.length - 1]);
        type(editor, "From the shortcut");
        send(editor);
        find(home(), R.id.holder, "From the shortcut");
    }

    /** The main screen, its home timeline refreshed (auto refresh runs once per process). */
    private Fuubo home() throws Exception {
        Fuubo main = Robolectric.buildActivity(Fuubo.class).setup().visible().get();
        StubSession.settle(500);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_timeline));
        StubSession.settle(1500);
        return main;
    }

    private void popupClick(int id) {
        click(shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(id));
    }

    /** Clicks, then lets the posted work run (ButterKnife takes no second click before that). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WeiboEditorActivity editor(Intent intent) {
        return Robolectric.buildActivity(WeiboEditorActivity.class, intent).setup().get();
    }

    private static void type(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.edit_weibo)).setText(text);
    }

    /** Taps send, runs the service start it makes and waits for the answer. */
    private void send(WeiboEditorActivity editor) throws Exception {
        editor.sendWeibo(null);
        assertTrue(editor.isFinishing());
        runService();
    }

    private void runService() throws Exception {
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull(intent);
        Robolectric.buildService(FuuboService.class, intent).create().startCommand(0, 1);
        StubSession.settle(2500);
    }

    /** Opens the detail of the status whose row shows the text, and returns the detail's texts. */
    private String detailTexts(Activity list, String text) throws Exception {
        click(find(list, R.id.holder, text));
        Activity detail = Robolectric.buildActivity(SingleWeiboDetailActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().visible().get();
        StubSession.settle(2000);
        return texts(detail.getWindow().getDecorView());
    }

    /** The view with the id in the list row that shows the text. */
    private static View find(Activity activity, int id, String text) {
        View root = activity.getWindow().getDecorView();
        View row = find(root, v -> v.getParent() instanceof ListView && texts(v).contains(text));
        assertNotNull(text + " in " + texts(root), row);
        return row.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
