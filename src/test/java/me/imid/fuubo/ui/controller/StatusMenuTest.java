/*
 * Drives the status row menu of the main screen against a stub Weibo server. Each test seeds
 * statuses or comments on the server, then opens the Fuubo activity on one list fragment and opens
 * a row's popup menu. It clicks a menu item and, where the action asks, the positive button of the
 * confirmation dialog. It then waits with StubSession.settle before checking the list adapter, the
 * favourites table, the clipboard, the snapshot folder or the notification manager. setUp signs in
 * "fuubo" after making it follow "alice", so the timeline tests see alice's statuses, and tearDown
 * stops the server again.
 */
package me.imid.fuubo.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.imid.fuubo.R;
import me.imid.fuubo.StubSession;
import me.imid.fuubo.dao.FavoriteDataHelper;
import me.imid.fuubo.type.weibo.Favorite;
import me.imid.fuubo.ui.activity.FavTweetsActivity;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.fragment.CommentFragment;
import me.imid.fuubo.ui.fragment.FavTweetsRecyclerFragment;
import me.imid.fuubo.ui.fragment.TimeLineFragment;
import me.imid.fuubo.utils.SavePathManager;
import stub.weibo.WeiboStubServer;

/**
 * The status menu (MenuController) from the main screen's rows: favourite and the favourites
 * screen, copy, share as a picture, delete own comment and status.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusMenuTest {
    private WeiboStubServer mServer;
    private WeiboStubServer.Account mMe;
    private WeiboStubServer.Account mAlice;

    @Before
    public void setUp() throws Exception {
        StubSession.rearmClicks();
        mServer = WeiboStubServer.start();
        mMe = mServer.addAccount("fuubo");
        mAlice = mServer.addAccount("alice");
        mServer.follow(mMe, mAlice);
        // Sign-in comes last, so both accounts and the follow already exist on the server when the
        // session starts.
        StubSession.signIn(mServer, mMe);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Clicks the item with this id inside the content of the popup window the application showed
     * last. It must therefore follow the click on a row's more button that opened that popup.
     */
    private static void menuItem(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /**
     * Presses the positive button of the dialog shown last. The cast means that dialog must be a
     * support AlertDialog.
     */
    private static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((AlertDialog) shown.get(shown.size() - 1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens the main screen on the given list. */
    private static Fuubo open(String contentTag) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Fuubo.class);
        intent.putExtra("extra_content_tag", contentTag);
        Fuubo fuubo = Robolectric.buildActivity(Fuubo.class, intent).setup().visible().get();
        // Gives the list time to load from the stub server before a test reads or clicks its rows.
        StubSession.settle(1500);
        return fuubo;
    }

    /** Opens the main screen on the given list and the menu of its first row. */
    private Fuubo openTimeline(String contentTag) throws Exception {
        Fuubo fuubo = open(contentTag);
        // findViewById returns the first more button in the hierarchy, which is the one on the
        // first row.
        fuubo.findViewById(R.id.more).performClick();
        return fuubo;
    }

    @Test
    public void favouritesShowInFavouritesAndUnfavouritingRemovesThem() throws Exception {
        mServer.addStatus(mAlice, "Morning walk by the river");
        mServer.addStatus(mAlice, "Evening by the sea");
        Fuubo fuubo = openTimeline(TimeLineFragment.class.getName());
        menuItem(R.id.menu_fav);
        StubSession.settle(300);
        // Child 1 is the second visible row, so the second status is favourited as well and both
        // end up in the favourites.
        fuubo.getCurFragment().getListView().getChildAt(1).findViewById(R.id.more).performClick();
        menuItem(R.id.menu_fav);
        StubSession.settle(300);

        fuubo.findViewById(R.id.layout_sidebar_fav).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FavTweetsActivity fav = Robolectric.buildActivity(FavTweetsActivity.class, next).setup().visible().get();
        StubSession.settle(1500);
        FavTweetsRecyclerFragment fragment = (FavTweetsRecyclerFragment) fav.getFragment();
        // Both favourites made on the timeline are listed, and the status added first comes first.
        assertEquals(2, fragment.getAdapter().getItemCount());
        assertEquals("Morning walk by the river", ((Favorite) fragment.getAdapter().getItem(0)).status.text);

        // The second unfavourite is on the row that moved up into the first place.
        for (int left = 1; left >= 0; left--) {
            ((RecyclerView) fav.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.more).performClick();
            // Each pass opens the menu of whatever row is now at position 0, unfavourites it and
            // confirms. The count then drops from 2 to 1, then to 0, matching left.
            menuItem(R.id.menu_fav);
            confirm();
            StubSession.settle(300);
            assertEquals(left, fragment.getAdapter().getItemCount());
        }
        // The local favourites table for the signed-in uid is empty too, and the reload below
        // shows the server brings neither row back.
        assertEquals(0, new FavoriteDataHelper().getList(mMe.uid).getCount());
        fragment.refresh();
        StubSession.settle(800);
        assertEquals(0, fragment.getAdapter().getItemCount());
    }

    @Test
    public void leavingFavouritesBeforeTheirCacheIsReadDoesNotCrash() throws Exception {
        FavTweetsActivity.startViewFavTweets();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the cache is read only after the screen is gone, as on a slow device
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued into held instead of running, while the screen goes all the way
        // through destroy.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Robolectric.buildActivity(FavTweetsActivity.class, next).setup().visible().pause().stop().destroy();
        // The default executor comes back before the held tasks run, so work they start runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held cache reads now run against a destroyed activity. The test passes if neither
        // they nor what they post during settle throws.
        for (Runnable task : held) {
            task.run();
        }
        StubSession.settle(800);
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        mServer.addStatus(mAlice, "Copy me please");
        openTimeline(TimeLineFragment.class.getName());
        // The menu belongs to the first row, which is alice's only status.
        menuItem(R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Copy me please", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareWritesThePictureAndItsNotificationDeletesIt() throws Exception {
        mServer.addStatus(mAlice, "Share me as a picture");
        Fuubo fuubo = openTimeline(TimeLineFragment.class.getName());
        menuItem(R.id.menu_share);
        // The share goes out as a chooser intent, and the intent it wraps carries the picture's
        // content uri as EXTRA_STREAM.
        Intent chooser = shadowOf(fuubo).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The snapshot folder holds exactly one file, and it decodes to a bitmap of nonzero width.
        File[] files = new File(SavePathManager.getSnapshotPath()).listFiles();
        assertEquals(1, files.length);
        assertTrue(BitmapFactory.decodeFile(files[0].getPath()).getWidth() > 0);
        NotificationManager manager = (NotificationManager) fuubo.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(789);
        // Tapping the notification opens the same uri that was shared.
        assertEquals(uri, shadowOf(notification.contentIntent).getSavedIntent().getData());
        // Sends the notification's first action, then idles the main looper so what it triggers
        // runs before the checks below.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // That action both cancels the notification and deletes the picture file.
        assertNull(shadowOf(manager).getNotification(789));
        assertFalse(files[0].exists());
    }

    @Test
    public void deletingOwnCommentAndStatusRemovesThemFromServerAndList() throws Exception {
        long id = mServer.addStatus(mMe, "A status I regret").id;
        mServer.addComment(mAlice, id, "A comment to remove");
        // The comments list comes first, where the first row is alice's comment on the status. The
        // timeline pass then deletes fuubo's own status.
        for (String tag : new String[]{CommentFragment.class.getName(), TimeLineFragment.class.getName()}) {
            Fuubo fuubo = openTimeline(tag);
            menuItem(R.id.menu_delete);
            confirm();
            StubSession.settle(500);
            // The row leaves the adapter right after the deletion is confirmed.
            assertEquals(0, fuubo.getCurFragment().getAdapter().getCount());
            fuubo.getCurFragment().refreshList();
            StubSession.settle(800);
            // A fresh fetch from the server keeps the list empty, so the deletion reached the
            // server.
            assertEquals(0, fuubo.getCurFragment().getAdapter().getCount());
            // opened again in the same process, the list saved for it does not bring the row back
            assertEquals(0, open(tag).getCurFragment().getAdapter().getCount());
        }
    }
}
