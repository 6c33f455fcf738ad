/*
 * Drives the search screen end to end against a stub Weibo server: it seeds three accounts and two
 * statuses, signs in as "fuubo", and opens SearchActivity through the intent the main screen's
 * drawer starts. Each query is followed by StubSession.settle so the server's answers can arrive
 * before the container fragment is read. Clicks are re-armed and a fresh server is started before
 * each test, and the server is stopped after it.
 */
package me.imid.fuubo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.imid.fuubo.R;
import me.imid.fuubo.StubSession;
import me.imid.fuubo.ui.fragment.TopicFragment;
import me.imid.fuubo.ui.fragment.UsersSearchFragment;
import stub.weibo.WeiboStubServer;

/** Search from the drawer: the user tab opens a profile, the weibo tab lists statuses. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private WeiboStubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts so each test begins with clicks enabled again.
        StubSession.rearmClicks();
        mServer = WeiboStubServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void searchFromTheDrawerListsUsersAndWeibos() throws Exception {
        WeiboStubServer.Account me = mServer.addAccount("fuubo");
        WeiboStubServer.Account alice = mServer.addAccount("alice");
        mServer.addAccount("bob");
        mServer.addStatus(alice, "Morning walk by the river");
        mServer.addStatus(me, "Reading a good book");
        StubSession.signIn(mServer, me);

        Fuubo fuubo = Robolectric.buildActivity(Fuubo.class).setup().get();
        fuubo.findViewById(R.id.layout_sidebar_search).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and built by hand.
        Intent next = shadowOf(fuubo).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().visible().get();
        assertTrue(TextUtils.isEmpty(((Toolbar) search.findViewById(R.id.tool_bar)).getTitle()));

        // An empty query searches nothing.
        search.findViewById(R.id.tab_search_user).performClick();
        // No fragment is placed in the container, so a tab click with an empty query searches
        // nothing.
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.layout_container));

        EditText query = (EditText) search.findViewById(R.id.edit_search);
        query.setText("ali");
        // Simulates the keyboard's search key; only "alice" of the three accounts contains "ali",
        // so exactly one row is expected.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StubSession.settle(1000);
        UsersSearchFragment users = (UsersSearchFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.layout_container);
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("alice", users.getAdapter().getItem(0).getScreenName());
        ListView list = users.getListView();
        // Clicks the row's on-screen child, so the list must already be laid out; that is why the
        // activity was made visible.
        list.getChildAt(0).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(alice.uid, profile.getLongExtra("extra_uid", 0));

        query.setText("river");
        // The weibo tab reuses the text already in the field, so no editor action is needed to
        // search "river".
        search.findViewById(R.id.tab_search_weibo).performClick();
        StubSession.settle(1000);
        TopicFragment weibos = (TopicFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.layout_container);
        assertEquals(1, weibos.getAdapter().getCount());
        assertEquals("Morning walk by the river", weibos.getAdapter().getItem(0).text);
        weibos.getListView().getChildAt(0).findViewById(R.id.holder).performClick();
        // The detail screen is started from the application context, not from the search activity,
        // so its intent is read from the application's shadow.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SingleWeiboDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
