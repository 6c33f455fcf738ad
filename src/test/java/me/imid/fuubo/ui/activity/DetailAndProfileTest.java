/*
 * Drives the status detail, user profiles, the follow and @-mention buttons, topic pages and link
 * handling against a fresh WeiboStubServer per test, signed in as the fuubo account. Tests seed
 * content through the server, open a screen, then follow the app from screen to screen: each tap
 * records a start intent, and next consumes it, builds that activity and settles it. api makes raw
 * authenticated calls to the same server, both to fetch the detail's JSON and to check server
 * state afterwards. texts flattens visible text for contains checks.
 */
package me.imid.fuubo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.StubSession;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.MentionDataHelper;
import me.imid.fuubo.dao.MessageDataProvider;
import me.imid.fuubo.dao.StatusDataHelper;
import me.imid.fuubo.type.weibo.Author;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.fragment.userinfo.UserInfoItemFriendsFragment;
import me.imid.fuubo.ui.fragment.userinfo.UserInfoItemTimelineFragment;
import me.imid.fuubo.widget.FuuboToast;
import stub.weibo.WeiboStubServer;

/** A weibo's detail, profiles, follow, "@him", topics and links. */
@RunWith(RobolectricTestRunner.class)
public class DetailAndProfileTest {

    private WeiboStubServer mServer;
    /**
     * mMe is the signed-in account the screens act for; mAlice and mBob only author content and
     * follows through the server.
     */
    private WeiboStubServer.Account mMe, mAlice, mBob;

    @Before
    public void setUp() throws Exception {
        StubSession.rearmClicks();
        mServer = WeiboStubServer.start();
        mMe = mServer.addAccount("fuubo");
        mAlice = mServer.addAccount("alice");
        mBob = mServer.addAccount("bob");
        StubSession.signIn(mServer, mMe);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Returns the whole response body of an authenticated call. The token goes after '?' or '&'
     * depending on whether the path already has a query: /2/statuses/show.json?id=7 ends in
     * ?id=7&access_token=, a path with no query in ?access_token=.
     */
    private String api(String method, String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(mServer.getBaseUrl() + path
                + (path.contains("?") ? "&" : "?") + "access_token=" + token).openConnection();
        c.setRequestMethod(method);
        // getInputStream throws IOException when the server answers with an error status, so a
        // refused call fails the test here; the stream is closed either way.
        try (InputStream in = c.getInputStream()) {
            // With the \A delimiter the Scanner's single token is the whole body; an empty body
            // makes next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Builds the activity that the app started last (explicit or resolved from the manifest). */
    private Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An explicit component names the class directly; an implicit intent, such as a link's, is
        // matched against the manifest and the matching activity's class name is used.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity activity;
        synchronized (mServer) { // the server answers once the screen is laid out, as on a device
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().visible().get();
        }
        // settle runs after the synchronized block ends, giving the screen time for the server's
        // answers before callers inspect it.
        StubSession.settle(1500);
        return activity;
    }

    private Activity openDetail(long id) throws Exception { // as the timeline's row tap does
        SingleWeiboDetailActivity.startViewWeibo(api("GET", "/2/statuses/show.json?id=" + id, mMe.token));
        return next();
    }

    /**
     * Collects the text of every visible TextView in the tree depth-first, one per line; a view
     * that is not VISIBLE hides its whole subtree. A visible layout holding TextView 'a' and a
     * gone TextView 'b' gives "a\n".
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            sb.append(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Taps the link whose text is the given one in the detail header's status text. */
    private static void tapLink(Activity detail, String linkText) {
        TextView text = detail.findViewById(R.id.text_status);
        // The status text must be a Spanned for its links to exist; plain text makes this cast
        // throw.
        Spanned spanned = (Spanned) text.getText();
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            // Only a span whose covered text equals linkText exactly is clicked, and only the
            // first such span; "@bob" does not match a span covering "@bob ".
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(linkText)) {
                span.onClick(text);
                return;
            }
        }
        throw new AssertionError("no link " + linkText + " in " + spanned);
    }

    /**
     * Returns the list of the profile's friends page, or of its followers page when followers is
     * true. The two UserInfoItemFriendsFragment instances are told apart by their
     * extra_followers_page argument; it fails if that page's fragment has not been added yet.
     */
    private static ViewGroup page(Activity profile, boolean followers) {
        for (Fragment f : ((UserInfoActivity) profile).getSupportFragmentManager().getFragments()) {
            if (f instanceof UserInfoItemFriendsFragment && f.getArguments().getBoolean("extra_followers_page") == followers) {
                return ((UserInfoItemFriendsFragment) f).getListView();
            }
        }
        throw new AssertionError();
    }

    @Test
    public void detailShowsStatusPictureCommentsAndReposts() throws Exception {
        long id = mServer.addStatus(mAlice, "Morning walk by the river", "river").id;
        mServer.addComment(mBob, id, "Which river?");
        mServer.addRepost(mBob, id, "Lovely");
        // Following Alice puts her status on mMe's home timeline, which is what row 0 is checked
        // for.
        mServer.follow(mMe, mAlice);
        Activity main = Robolectric.buildActivity(Fuubo.class).setup().visible().get();
        StubSession.settle(2000);
        ViewGroup rows = main.findViewById(R.id.listview);
        assertTrue(texts(rows.getChildAt(0)).contains("Morning walk by the river"));
        rows.getChildAt(0).performClick(); // a tap on the home timeline's row
        Activity detail = next();
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Morning walk by the river") && shown.contains("Which river?")
                && shown.contains("Lovely"));
        // Reads the bitmap now set on the thumbnail; a drawable other than BitmapDrawable would
        // make the cast throw.
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.thumbnail_pic)).getDrawable()).getBitmap();
        assertEquals(440, thumbnail.getWidth()); // the server's bmiddle picture, not the placeholder
        assertEquals(330, thumbnail.getHeight());
        // Two rows carry this status id as attach_id: Bob's comment and Bob's repost, so both were
        // stored as well as shown.
        assertEquals(2, detail.getContentResolver().query(MessageDataProvider.MESSAGES_CONTENT_URI, // cached
                null, "attach_id=?", new String[]{String.valueOf(id)}, null).getCount());
    }

    @Test
    public void deletedStatusLeavesTheCaches() throws Exception {
        long id = mServer.addStatus(mAlice, "Soon gone @fuubo").id;
        mServer.follow(mMe, mAlice);
        Robolectric.buildActivity(Fuubo.class).setup().visible(); // the home list is saved with it
        StubSession.settle(1500);
        String json = api("GET", "/2/statuses/show.json?id=" + id, mMe.token);
        List<Status> cached = Collections.singletonList(Status.fromJson(json));
        // Seeding both caches by hand, then asserting one row each, fixes the starting state that
        // the deletion must empty.
        new StatusDataHelper().bulkInsert(mMe.uid, cached, 0);
        new MentionDataHelper().bulkInsert(mMe.uid, Author.All, cached);
        assertEquals(1, new StatusDataHelper().getList(mMe.uid, 0).getCount());
        assertEquals(1, new MentionDataHelper().getList(mMe.uid, Author.All).getCount());
        api("POST", "/2/statuses/destroy.json?id=" + id, mAlice.token);
        // Opening the stale copy, taken before the delete, is what has to make the detail clear
        // both caches; the asserts check each went from 1 to 0.
        SingleWeiboDetailActivity.startViewWeibo(json);
        next();
        assertEquals(0, new StatusDataHelper().getList(mMe.uid, 0).getCount());
        assertEquals(0, new MentionDataHelper().getList(mMe.uid, Author.All).getCount());
        Fuubo main = Robolectric.buildActivity(Fuubo.class).setup().visible().get(); // back on the main screen
        StubSession.settle(1500);
        // A fresh main screen reads the cache again, so zero rows means the home list did not keep
        // the deleted status either.
        assertEquals(0, main.getCurFragment().getAdapter().getCount());
    }

    @Test
    public void authorProfileShowsStatusesFriendsAndFollowers() throws Exception {
        // Alice follows Bob and mMe follows Alice, so Alice's friends list holds bob and her
        // followers list holds fuubo.
        mServer.follow(mAlice, mBob);
        mServer.follow(mMe, mAlice);
        Activity detail = openDetail(mServer.addStatus(mAlice, "Alice writes here").id);
        detail.findViewById(R.id.tool_title).performClick();
        Activity profile = next();
        String shown = texts(profile.getWindow().getDecorView());
        assertTrue(shown, shown.contains("alice") && shown.contains("Alice writes here"));
        ViewPager pager = profile.findViewById(R.id.parallax_viewpager);
        profile.findViewById(R.id.layout_followers).performClick();
        // The followers tab lands on page 2 of the pager and the friends tab on page 1.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(texts(page(profile, true)).contains("fuubo"));
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.layout_friends).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(page(profile, false)).contains("bob"));
        // findViewById returns the first R.id.holder in the list, and bob is Alice's only friend,
        // so this is his row.
        page(profile, false).findViewById(R.id.holder).performClick(); // bob's row
        Activity bob = next();
        assertTrue(texts(bob.getWindow().getDecorView()).contains("bob"));
    }

    private Activity profileOf(String name) throws Exception {
        Activity detail = openDetail(mServer.addStatus(mAlice, "Hi @" + name).id);
        tapLink(detail, "@" + name);
        return next();
    }

    @Test
    public void unknownNameShowsNotExistsAndAnEmptyTimelineWhenTheAnswerComesFirst() throws Exception {
        // No 'nobody' account was added, so the lookup this link starts fails on the server.
        tapLink(openDetail(mServer.addStatus(mAlice, "Hi @nobody").id), "@nobody");
        FuuboToast.cancelAll(); // a toast left on an earlier screen would hold this one back
        // The profile is built step by step instead of with next, so settling can happen after
        // resume but before visible.
        ActivityController<UserInfoActivity> opening = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().postCreate(null).resume();
        StubSession.settle(1500); // the server's 20003 arrives before the pager lays out its pages
        Activity profile = opening.visible().get();
        StubSession.settle(1500);
        String shown = texts(profile.getWindow().getDecorView());
        assertTrue(shown, shown.contains(AppData.getString(R.string.toast_error_user_not_exists)));
        for (Fragment f : ((UserInfoActivity) profile).getSupportFragmentManager().getFragments()) {
            if (f instanceof UserInfoItemTimelineFragment) {
                // Only the first timeline page found is checked; an empty adapter means the failed
                // lookup loaded no statuses.
                assertEquals(0, ((UserInfoItemTimelineFragment) f).getAdapter().getCount());
                return;
            }
        }
        throw new AssertionError("no timeline page");
    }

    @Test
    public void followAndUnfollowFromTheProfile() throws Exception {
        Activity profile = profileOf("bob");
        TextView follow = profile.findViewById(R.id.text_follow);
        // mMe does not follow bob yet, so the button starts with the follow label.
        assertEquals(AppData.getString(R.string.userinfo_follow), follow.getText().toString());
        follow.performClick();
        StubSession.settle(1000);
        assertTrue(api("GET", "/2/users/show.json?uid=" + mBob.uid, mMe.token).contains("\"following\":true"));
        assertEquals(AppData.getString(R.string.userinfo_unfollow), follow.getText().toString());
        follow.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        StubSession.settle(1000);
        assertTrue(api("GET", "/2/users/show.json?uid=" + mBob.uid, mMe.token).contains("\"following\":false"));
        assertEquals(AppData.getString(R.string.userinfo_follow), follow.getText().toString());
    }

    @Test
    public void atHimStartsTheEditorWithTheName() throws Exception {
        Activity profile = profileOf("bob");
        profile.findViewById(R.id.btn_at).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeiboEditorActivity.class.getName(), intent.getComponent().getClassName());
        // The trailing space is part of the expected text, so typing can go on after the name.
        assertEquals("@bob ", intent.getStringExtra(Intent.EXTRA_TEXT));
        Activity editor = Robolectric.buildActivity(WeiboEditorActivity.class, intent).setup().get();
        assertEquals("@bob ", ((TextView) editor.findViewById(R.id.edit_weibo)).getText().toString());
    }

    @Test
    public void topicLinkShowsTheTopicsStatuses() throws Exception {
        mServer.addStatus(mBob, "Rain again #weather# today");
        mServer.addStatus(mBob, "Nothing to see");
        Activity detail = openDetail(mServer.addStatus(mAlice, "Sunny #weather#").id);
        tapLink(detail, "#weather#");
        Activity topic = next();
        String shown = texts(topic.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Rain again") && shown.contains("Sunny") && !shown.contains("Nothing to see"));
    }

    @Test
    public void topicPageThatFailedToLoadIsAskedForAgain() throws Exception {
        // 44 of Bob's statuses plus Alice's below give 45 with the topic, more than the 40 the
        // first pages hold.
        for (int i = 0; i < 44; i++) {
            mServer.addStatus(mBob, "Rain #weather# day " + i);
        }
        tapLink(openDetail(mServer.addStatus(mAlice, "Sunny #weather#").id), "#weather#");
        ListView list = next().findViewById(R.id.listview); // the short rows fit, so page 2 follows at once
        // Footer rows are subtracted so only statuses count: 40 loaded, 5 still on the server.
        assertEquals(40, list.getCount() - list.getFooterViewsCount());
        // From here requests go to a port nothing answers on, so the next page's load fails.
        System.setProperty(WeiboStubServer.PROPERTY_API_BASE, "http://127.0.0.1:1"); // the network is down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the footer lets paging go on
        StubSession.settle(500);
        System.setProperty(WeiboStubServer.PROPERTY_API_BASE, mServer.getBaseUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StubSession.settle(800);
        // 45 = 40 + the 5 that failed before, so the failed page was asked for again instead of
        // being skipped.
        assertEquals(45, list.getCount() - list.getFooterViewsCount());
    }

    @Test
    public void urlOpensInAppBrowserOrSystemBrowserAsSet() throws Exception {
        // The link carries a query with '&', so the check below covers the whole URL reaching the
        // browser unchanged.
        Activity detail = openDetail(mServer.addStatus(mAlice, "Look http://127.0.0.1/page/river?x=1&y=2").id);
        tapLink(detail, "http://127.0.0.1/page/river?x=1&y=2");
        Activity browser = next();
        assertTrue(browser instanceof BrowserActivity);
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.container)).getChildAt(0);
        assertEquals("http://127.0.0.1/page/river?x=1&y=2", shadowOf(web).getLastLoadedUrl());

        PreferenceUtils.setPrefBoolean(AppData.getString(R.string.pref_key_web_browser), false);
        Activity other = openDetail(mServer.addStatus(mAlice, "Also " + mServer.getBaseUrl() + "/page/sea").id);
        tapLink(other, mServer.getBaseUrl() + "/page/sea");
        // No activity is built here; the ACTION_VIEW intent is checked as sent, with the URL as
        // its data.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(mServer.getBaseUrl() + "/page/sea", view.getDataString());
    }
}
