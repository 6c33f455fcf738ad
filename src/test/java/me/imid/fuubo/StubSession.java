package me.imid.fuubo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.utils.TimeLineListStateManager;
import stub.weibo.WeiboStubServer;

/**
 * Shared by the start command and the tests: signs a stub account in as LoginActivity leaves it,
 * and lets the main looper run while answers come back from the stub server.
 */
public final class StubSession {

    private StubSession() {
    }

    /** Stores the account as LoginActivity does after a sign-in: users table, then current. */
    public static FuuboUser signIn(WeiboStubServer server, WeiboStubServer.Account account) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + "/2/users/show.json?uid=" + account.uid
                + "&access_token=" + account.token).openStream()) {
            FuuboUser user = new FuuboUser(account.uid, account.token);
            user.setUser(User.fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
            new FuuboUserDataHelper().save(user);
            CurrentUser.setCurrentUser(user.getId());
            return user;
        }
    }

    /**
     * ButterKnife ignores clicks until the main looper runs the re-arm it posts after a click; the
     * host drops that post between tests but keeps the static flag, so later tests re-arm it here.
     */
    public static void rearmClicks() throws Exception {
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** The list states live for the process; a test on a fresh server starts without them. */
    public static void clearListStates() throws Exception {
        Field states = TimeLineListStateManager.class.getDeclaredField("sStates");
        states.setAccessible(true);
        ((Map<?, ?>) states.get(null)).clear();
    }

    /** A tap; ButterKnife's listeners take the next tap only after the main looper has run. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the latest dialog. */
    public static void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Runs the main looper for about the given time, so that network answers are delivered. */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
