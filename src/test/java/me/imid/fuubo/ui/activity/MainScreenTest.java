/*
 * Drives the main Fuubo screen against a WeiboStubServer where fuubo follows alice and bob: the
 * home timeline and its paging, drawer groups, the mention and comment tabs, unread notifications
 * raised by the polling alarm, and the night switch. open builds and settles each screen and
 * records its controller in mScreens, so tearDown can pause, stop and destroy it before the server
 * stops. Timeline contents are read from the current fragment's adapter rather than from views,
 * and unread counts are read back from the server's unread_count endpoint. pollAndTap and tap turn
 * a posted notification into the intent it would start, which open then uses.
 */
package me.imid.fuubo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import me.imid.fuubo.R;
import me.imid.fuubo.StubSession;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.base.BaseTimeLineFragment;
import me.imid.fuubo.ui.fragment.CommentFragment;
import me.imid.fuubo.ui.fragment.MentionFragment;
import me.imid.fuubo.utils.NotificationUtils;
import stub.weibo.WeiboStubServer;

/**
 * The main screen against the stub server: home timeline, groups, mentions,
 * comments, unread notifications and night mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private WeiboStubServer mServer;
    private WeiboStubServer.Account mMe;
    private WeiboStubServer.Account mAlice;
    private WeiboStubServer.Account mBob;
    /**
     * Each screen opened through open is added here so tearDown can close it; a test that closes
     * one itself removes it first, so it is not destroyed twice.
     */
    private final List<ActivityController<Fuubo>> mScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubSession.clearListStates();
        // A device is touched, so lists keep no keyboard selection.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        StubSession.rearmClicks();
        mServer = WeiboStubServer.start();
        mMe = mServer.addAccount("fuubo");
        mAlice = mServer.addAccount("alice");
        mBob = mServer.addAccount("bob");
        // mMe follows both authors, so the home timeline holds statuses from either.
        mServer.follow(mMe, mAlice);
        mServer.follow(mMe, mBob);
        StubSession.signIn(mServer, mMe);
    }

    @After
    public void tearDown() {
        // closed screens stop observing the account and the unread counts
        for (ActivityController<Fuubo> screen : mScreens) {
            screen.pause().stop().destroy();
        }
        mServer.stop();
    }

    private Fuubo open(Intent intent) throws Exception {
        ActivityController<Fuubo> screen = Robolectric.buildActivity(Fuubo.class, intent).setup().visible();
        mScreens.add(screen);
        StubSession.settle(800);
        return screen.get();
    }

    private static List<String> texts(BaseTimeLineFragment<?> fragment) {
        List<String> texts = new ArrayList<>();
        for (Object item : fragment.getAdapter().getList()) {
            // Anything in the adapter that is not a Status is cast to Comment, so a list holding
            // any third type would throw here.
            texts.add(item instanceof Status ? ((Status) item).text : ((Comment) item).text);
        }
        return texts;
    }

    /** Opens the drawer and taps the row at this position of its group list. */
    private static void pickGroup(Fuubo fuubo, int position) throws Exception {
        ((DrawerLayout) fuubo.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        StubSession.settle(500);
        ListView groups = (ListView) fuubo.findViewById(R.id.group_listview);
        // A fresh row view is built for the position and passed with the click, as a real tap
        // would supply the row that was hit.
        groups.performItemClick(groups.getAdapter().getView(position, null, groups), position, 0);
        StubSession.settle(800);
    }

    @Test
    public void homeTimelineShowsRefreshesAndPagesOlder() throws Exception {
        // Odd i go to Bob and even i to Alice; status 25, the last added, is the newest.
        for (int i = 1; i <= 25; i++) {
            mServer.addStatus(i % 2 == 0 ? mAlice : mBob, "status " + i);
        }
        Fuubo fuubo = open(null);
        BaseTimeLineFragment<?> timeline = fuubo.getCurFragment();
        // Only the first 20 of the 25 load at start, newest first.
        assertEquals(20, texts(timeline).size());
        assertEquals("status 25", texts(timeline).get(0));

        // pull to refresh: the layout's listener fetches what is newer than the top row
        mServer.addStatus(mAlice, "fresh news");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) timeline.getView().findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StubSession.settle(800);
        assertEquals("fresh news", texts(timeline).get(0));
        // 21 = the first 20 + the one fresh status; nothing older was fetched by the refresh.
        assertEquals(21, texts(timeline).size());

        // scrolling to the end loads the older ones
        ListView list = timeline.getListView();
        // Scrolling by half the list height each time reaches the bottom row, where the older page
        // is requested.
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        StubSession.settle(800);
        // 26 = 21 + the five oldest statuses, ending with status 1 at index 25.
        assertEquals(26, texts(timeline).size());
        assertEquals("status 1", texts(timeline).get(25));
    }

    @Test
    public void drawerGroupShowsThatGroupsTimeline() throws Exception {
        mServer.addStatus(mAlice, "from alice");
        mServer.addStatus(mBob, "from bob");
        mServer.addGroup(mMe, "Close friends", mAlice);
        Fuubo fuubo = open(null);
        // Both followed authors show on the home timeline before a group is picked.
        assertEquals(2, texts(fuubo.getCurFragment()).size());

        // Position 2 of the drawer's group list is the group just added.
        pickGroup(fuubo, 2);
        assertEquals("Close friends", fuubo.getTitle().toString());
        // The group holds only Alice, so Bob's status drops out.
        assertEquals(1, texts(fuubo.getCurFragment()).size());
        assertEquals("from alice", texts(fuubo.getCurFragment()).get(0));
        assertFalse(((DrawerLayout) fuubo.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void mentionsTabShowsStatusesNamingMe() throws Exception {
        mServer.addStatus(mAlice, "lunch @fuubo?");
        // Bob's status names no one, so it must not reach the mentions tab.
        mServer.addStatus(mBob, "nothing for you");
        Fuubo fuubo = open(null);
        shadowOf(fuubo).clickMenuItem(R.id.menu_mention);
        StubSession.settle(800);
        assertTrue(fuubo.getCurFragment() instanceof MentionFragment);
        assertEquals(1, texts(fuubo.getCurFragment()).size());
        assertEquals("lunch @fuubo?", texts(fuubo.getCurFragment()).get(0));
    }

    @Test
    public void commentsTabShowsItsCommentTypes() throws Exception {
        long mine = mServer.addStatus(mMe, "my post").id;
        long bobs = mServer.addStatus(mBob, "bob's post").id;
        // Alice comments on mMe's post and, naming fuubo, on Bob's.
        mServer.addComment(mAlice, mine, "nice one");
        mServer.addComment(mAlice, bobs, "ask @fuubo");
        Fuubo fuubo = open(null);
        shadowOf(fuubo).clickMenuItem(R.id.menu_comment);
        StubSession.settle(800);
        BaseTimeLineFragment<?> comments = fuubo.getCurFragment();
        assertTrue(comments instanceof CommentFragment);
        assertEquals(AppData.getString(R.string.comment_type_poly), fuubo.getTitle().toString());
        // Only the comment on mMe's own post shows in the default comment type; the one on Bob's
        // post appears after the switch below.
        assertEquals(1, texts(comments).size());
        assertEquals("nice one", texts(comments).get(0));

        // the drawer lists the comment types; the second one is comments naming me
        pickGroup(fuubo, 1);
        assertEquals(1, texts(comments).size());
        assertEquals("ask @fuubo", texts(comments).get(0));
    }

    /** Fires the unread alarm set at start-up; returns the intent of the notification with this id. */
    private static Intent pollAndTap(int notificationId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        StubSession.settle(20);
        // Sends the PendingIntent of the next scheduled alarm, which runs the unread poll as the
        // alarm firing would.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        StubSession.settle(800);
        return tap(notificationId);
    }

    /** The intent of the shown notification with this id. */
    private static Intent tap(int notificationId) {
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(notificationId);
        // The notification's content PendingIntent is unwrapped to the first intent saved in it,
        // which open then starts.
        return shadowOf(notification.contentIntent).getSavedIntents()[0];
    }

    private int unreadOnServer(String field) throws Exception {
        try (InputStream in = new URL(mServer.getBaseUrl() + "/2/remind/unread_count.json?access_token="
                + mMe.token).openStream()) {
            // Reads one counter from the unread_count JSON; a missing field makes getInt throw
            // JSONException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getInt(field);
        }
    }

    @Test
    public void unreadCommentNotificationOpensCommentsTab() throws Exception {
        long mine = mServer.addStatus(mMe, "my post").id;
        mServer.addComment(mAlice, mine, "hello there");
        // The comment on mMe's post raises the unread-comment notification; its intent has to land
        // on the comments tab.
        Fuubo fuubo = open(pollAndTap(NotificationUtils.ID_UNREAD_CMT));
        assertTrue(fuubo.getCurFragment() instanceof CommentFragment);
        assertEquals("hello there", texts(fuubo.getCurFragment()).get(0));
        // reading the list clears the count on the server
        assertEquals(0, unreadOnServer("cmt"));
    }

    @Test
    public void unreadMentionCommentOpensTheMentionType() throws Exception {
        long mine = mServer.addStatus(mMe, "my post").id;
        long bobs = mServer.addStatus(mBob, "bob's post").id;
        mServer.addComment(mAlice, mine, "nice one");
        mServer.addComment(mAlice, bobs, "ask @fuubo");
        // the comment notification first, then back: its list stays saved in the process
        open(pollAndTap(NotificationUtils.ID_UNREAD_CMT));
        // Removed from mScreens as it is closed so tearDown does not close it again; the
        // mention-comment notification from the same poll is still shown.
        mScreens.remove(0).pause().stop().destroy();
        Fuubo fuubo = open(tap(NotificationUtils.ID_UNREAD_MENTION_CMT));
        assertEquals(AppData.getString(R.string.comment_type_mention), fuubo.getTitle().toString());
        // Exactly one row: the comment naming fuubo, not the one on mMe's own post.
        assertEquals(Collections.singletonList("ask @fuubo"), texts(fuubo.getCurFragment()));
        assertEquals(0, unreadOnServer("mention_cmt"));
    }

    @Test
    public void unreadMentionNotificationListsEachMentionOnce() throws Exception {
        mServer.addStatus(mAlice, "lunch @fuubo?");
        Intent tap = pollAndTap(NotificationUtils.ID_UNREAD_MENTION_STATUS);
        // the first database load finishes only after the network has answered, as on a slow device
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask started while the screen opens is queued in held instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Fuubo fuubo = open(tap);
        // The override is reset before the held tasks run, so anything they start runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            task.run();
        }
        StubSession.settle(800);
        // A one-element list means the database load, finishing after the network result, did not
        // add the mention a second time.
        assertEquals(Collections.singletonList("lunch @fuubo?"), texts(fuubo.getCurFragment()));
    }

    private static int background(Fuubo fuubo, int id) {
        // Assumes the view's background is a ColorDrawable; another drawable type makes the cast
        // throw.
        return ((ColorDrawable) fuubo.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void nightSwitchRestartsInNightColours() throws Exception {
        Fuubo fuubo = open(null);
        assertFalse(AppData.isNightlyMode());
        // The switch turns night mode on and starts Fuubo again with a new intent.
        fuubo.findViewById(R.id.nightly_switch).performClick();
        assertTrue(AppData.isNightlyMode());
        Intent restart = shadowOf(fuubo).getNextStartedActivity();
        assertEquals(Fuubo.class.getName(), restart.getComponent().getClassName());
        // The restarted screen is opened with that intent, so it too is closed in tearDown.
        Fuubo night = open(restart);
        assertEquals(night.getResources().getColor(R.color.nightly), background(night, R.id.tool_bar));
        assertEquals(night.getResources().getColor(R.color.window_background_color_nightly),
                background(night, R.id.container));

        // switching again brings back the day theme used before
        night.findViewById(R.id.nightly_switch).performClick();
        assertFalse(AppData.isNightlyMode());
    }
}
