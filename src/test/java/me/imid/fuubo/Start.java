/*
 * Seeds the stub server with three accounts, two follows, two statuses and a comment, then signs
 * in the account whose screen name matches the property, if any. The welcome activity is only set
 * up so that its next started intent can be read. The activity named in that intent is then built,
 * made visible and given three seconds of looper time so server answers reach it. Its decor view
 * is walked for shown texts and drawn into a PNG. The server is stopped in the finally block
 * whatever step fails.
 */
package me.imid.fuubo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import me.imid.fuubo.ui.activity.WelcomeActivity;
import stub.weibo.WeiboStubServer;

/**
 * The host's part, run by the README's start command (not by the test suite): starts the stub
 * Weibo server with a few accounts and statuses, stores the account named by -Dstart.account as
 * signed in (none: no account), launches the manifest's launcher activity, follows the activity
 * it routes to, prints that screen's class and visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        WeiboStubServer server = WeiboStubServer.start();
        try {
            WeiboStubServer.Account me = server.addAccount("fuubo");
            WeiboStubServer.Account alice = server.addAccount("alice");
            WeiboStubServer.Account bob = server.addAccount("bob");
            server.follow(me, alice);
            server.follow(me, bob);
            server.addStatus(alice, "Morning walk by the river [哈哈]", "river");
            // Bob's status id is kept so that Alice's comment is attached to it.
            long id = server.addStatus(bob, "Reading a good book today @fuubo").id;
            server.addComment(alice, id, "Which one?");
            // When the property is unset, name is null and equals(null) is false for every
            // account, so nobody is signed in; a name that matches none does the same.
            String name = System.getProperty("start.account");
            for (WeiboStubServer.Account account : new WeiboStubServer.Account[]{me, alice, bob}) {
                if (account.screenName.equals(name)) {
                    StubSession.signIn(server, account);
                }
            }

            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // WelcomeActivity must start another activity during setup, because its component
            // names the class that is built next.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            // The same intent is passed on so the routed activity sees its extras; asSubclass
            // rejects a component that is not an Activity.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            StubSession.settle(3000);

            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getName());
            printTexts(root);
            // Math.max(1, …) keeps createBitmap from getting a zero size when the root has not
            // been laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk that prints each shown TextView with non-empty text, indented. A hidden
     * view returns before its children are visited, so its whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
