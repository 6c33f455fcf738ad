/*
 * Covers sign-in, account management and re-authorization against a stub Weibo server. The shared
 * path is signInThroughLogin: a system property names the account the SSO step uses, LoginActivity
 * starts OauthActivity, its result is passed back by hand, and the intent LoginActivity starts for
 * the main screen is returned. Waits are bounded loops of short StubSession.settle calls. Drawer
 * helpers read views inside the drawer fragment, and shown collects the visible texts once the
 * server's answers have arrived. The SSO property is cleared and the server stopped after each
 * test so neither carries into the next one.
 */
package me.imid.fuubo.ui.activity;

import static me.imid.fuubo.StubSession.click;
import static me.imid.fuubo.StubSession.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import me.imid.fuubo.R;
import me.imid.fuubo.StubSession;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.service.FuuboService;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.task.SendTask;
import me.imid.fuubo.utils.NotificationUtils;
import me.imid.fuubo.widget.WaveSpreadView;
import stub.weibo.WeiboStubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private WeiboStubServer mServer;

    @Before
    public void setUp() throws Exception {
        StubSession.rearmClicks();
        mServer = WeiboStubServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // The property is set by signInThroughLogin, and clearing it keeps a name from leaking
        // into a later test.
        System.clearProperty("fuubo.sso.account");
    }

    /**
     * Consumes the next started intent and fails with the activity's name if none was started, or
     * if it targets another class.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started from " + activity.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** LoginActivity's button -> OauthActivity (SSO) -> result -> profile stored -> main screen. */
    private Intent signInThroughLogin(String screenName) throws Exception {
        // Set before LoginActivity is built, so the SSO step signs in as this screen name.
        System.setProperty("fuubo.sso.account", screenName);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fap).performClick();
        Intent toOauth = next(login, OauthActivity.class);
        OauthActivity oauth = Robolectric.buildActivity(OauthActivity.class, toOauth).setup().get();
        // Waits at most 100 × 20 ms = 2000 ms for OauthActivity to finish; if it does not, the
        // result code assertion below fails.
        for (int i = 0; i < 100 && !oauth.isFinishing(); i++) {
            StubSession.settle(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
        // Robolectric does not deliver activity results on its own, so OauthActivity's result is
        // handed to LoginActivity here.
        shadowOf(login).receiveResult(toOauth, Activity.RESULT_OK, shadowOf(oauth).getResultIntent());
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            StubSession.settle(20);
        }
        return next(login, Fuubo.class);
    }

    private static View drawer(Fuubo fuubo, int id) {
        return fuubo.getSupportFragmentManager().findFragmentById(R.id.drawer_container).getView().findViewById(id);
    }

    private static String drawerName(Fuubo fuubo) {
        return ((TextView) drawer(fuubo, R.id.text_name)).getText().toString();
    }

    /** The texts the screen shows, once answers from the server have arrived. */
    private static String shown(Activity activity) throws Exception {
        StubSession.settle(1500);
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown also requires the view's ancestors to be visible, so texts in hidden parts of
        // the screen are left out.
        if (view.isShown() && view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Opens the drawer's account list and returns the row of its first account. */
    private static View firstAccountRow(Fuubo fuubo) {
        click(drawer(fuubo, R.id.layout_adduser));
        ListView list = (ListView) drawer(fuubo, R.id.user_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Builds a new row from the adapter rather than taking an on-screen child, so the clicks
        // act on whatever listeners the adapter gives that row; exactly one other account is
        // expected in the list.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.listitem_multi_user);
    }

    @Test
    public void welcomeRoutesToLoginWithoutAccountAndToMainScreenWithOne() throws Exception {
        // With no stored account WelcomeActivity must go to login; after signIn it must go to the
        // main screen.
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        StubSession.signIn(mServer, mServer.addAccount("fuubo"));
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), Fuubo.class);
    }

    /** The login screen's ripple: drawn before it starts, restarted at its own pace, with one circle. */
    @Test
    public void loginRippleDrawsBeforeStartAndRestartsAtItsPace() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A view that was never started is drawn onto an 8 × 8 bitmap; the test only needs this
        // draw not to throw.
        new WaveSpreadView(login).draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        WaveSpreadView wave = (WaveSpreadView) login.findViewById(R.id.wavespreadview);
        wave.startSpread(); // a second start: the first run stops, one step of 1 px per 10 ms stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The circle list is private, so it and its radius are read by reflection.
        List<?> circles = ReflectionHelpers.getField(wave, "mCircleList");
        assertEquals(2, (int) ReflectionHelpers.callInstanceMethod(circles.get(0), "getRadius"));
        wave.setCircleCount(1);
        // Starts with a single circle; there is no assertion, so this only has to run without
        // throwing.
        wave.startSpread();
    }

    @Test
    public void signInWithWeiboEndsOnMainScreenWithTheAccount() throws Exception {
        WeiboStubServer.Account fuubo = mServer.addAccount("fuubo");
        Intent main = signInThroughLogin("fuubo");

        // Signing in must make the account current, store its token and save its profile under its
        // uid.
        assertEquals(fuubo.uid, CurrentUser.getSelectedUserId());
        assertEquals(fuubo.token, CurrentUser.getToken());
        assertEquals("fuubo", new FuuboUserDataHelper().query(fuubo.uid).getScreenName());
        Fuubo fuuboScreen = Robolectric.buildActivity(Fuubo.class, main).setup().get();
        // Gives the drawer time to load the profile before its name is read.
        StubSession.settle(300);
        assertEquals("fuubo", drawerName(fuuboScreen));
    }

    @Test
    public void accountsInTheDrawerAreAddedSwitchedAndDeleted() throws Exception {
        WeiboStubServer.Account fuubo = mServer.addAccount("fuubo");
        WeiboStubServer.Account alice = mServer.addAccount("alice");
        mServer.addStatus(fuubo, "Tea with fuubo");
        mServer.addStatus(alice, "Walk with alice");
        Fuubo main = Robolectric.buildActivity(Fuubo.class, signInThroughLogin("fuubo")).setup().get();
        // add: the account list's add button goes back to LoginActivity, which signs in alice
        click(drawer(main, R.id.layout_adduser));
        click(drawer(main, R.id.add_user));
        next(main, LoginActivity.class);
        // Leaving for the login screen also finishes the main screen.
        assertTrue(main.isFinishing());
        main = Robolectric.buildActivity(Fuubo.class, signInThroughLogin("alice")).setup().visible().get();
        assertEquals("alice", drawerName(main));
        // shown settles first, so alice's timeline has been fetched before the text is searched.
        assertTrue(shown(main).contains("Walk with alice"));
        // switch: the list shows the other stored account; tapping it makes it current
        firstAccountRow(main).performClick();
        assertEquals(fuubo.uid, CurrentUser.getSelectedUserId());
        assertEquals("fuubo", drawerName(main));
        String timeline = shown(main);
        // After the switch, fuubo's status is shown and alice's is not.
        assertTrue(timeline.contains("Tea with fuubo") && !timeline.contains("Walk with alice"));
        // delete: long-press alice's row, confirm
        firstAccountRow(main).performLongClick();
        confirm();
        // Confirming the long-press removes alice's stored profile.
        assertNull(new FuuboUserDataHelper().query(alice.uid));
        // deleting the last account (long-press the avatar) returns to LoginActivity
        drawer(main, R.id.image_avatar).performLongClick();
        confirm();
        // No stored user may be left once the last account is deleted.
        assertNull(new FuuboUserDataHelper().getFirstUserIfExist());
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // and the next start, with no account left, goes to LoginActivity too
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void expiredTokenRaisesReAuthorizeNotificationLeadingToLogin() throws Exception {
        WeiboStubServer.Account fuubo = mServer.addAccount("fuubo");
        StubSession.signIn(mServer, fuubo);
        String expired = fuubo.token;
        // The server now rejects the token the session still holds, which the copy above keeps for
        // the final comparison.
        mServer.expireToken(fuubo);
        // a post queued while the token has expired fails in BaseTask's handler
        BaseTask task = new SendTask(fuubo.uid).setText("hello");
        // The task is saved before it is sent; sending starts FuuboService.
        task.updateOrSaveToDB();
        task.send();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records started services without running them, so the service is built and
        // its start command called by hand.
        Robolectric.buildService(FuuboService.class, start).create().get().onStartCommand(start, 0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = null;
        // Polls up to 150 × 20 ms = 3000 ms for the re-authorize notification.
        for (int i = 0; i < 150 && notice == null; i++) {
            StubSession.settle(20);
            notice = shadowOf(manager).getNotification(NotificationUtils.ID_REAUTHORIZE);
        }
        assertNotNull(notice);
        // The title starts with the account's screen name.
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("fuubo"));
        Intent reAuthorize = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), reAuthorize.getComponent().getClassName());
        // signing in again there stores the account's new token
        signInThroughLogin("fuubo");
        assertEquals(fuubo.token, CurrentUser.getToken());
        // Signing in again makes the server issue a new token to the account, and that token, not
        // the expired one, must be the current one.
        assertNotEquals(expired, fuubo.token);
    }
}
