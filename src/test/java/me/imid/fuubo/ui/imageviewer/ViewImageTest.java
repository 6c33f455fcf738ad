/*
 * Loads a three-picture status from the stub server through the app's own Statuses.show call and
 * opens the image pager on its second picture. It waits until that page has cached the original
 * image. It then taps save on the floating action panel twice, checking the toast each time, and
 * finally checks the saved file's width and its hand-off to the media scanner. waitFor polls a
 * condition on the test thread while advancing the main looper in small steps, because loading and
 * saving finish asynchronously.
 */
package me.imid.fuubo.ui.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.imid.fuubo.R;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.activity.MultiViewImageActivity;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;
import me.imid.fuubo.utils.SavePathManager;
import me.imid.fuubo.vendor.weibo.Statuses;
import stub.weibo.WeiboStubServer;

@RunWith(RobolectricTestRunner.class)
public class ViewImageTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own freshly started
     * server.
     */
    private final WeiboStubServer mServer = WeiboStubServer.start();

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void tappedPictureOpensInThePagerAndSaveWritesTheOriginal() throws Exception {
        WeiboStubServer.Account alice = mServer.addAccount("alice");
        long id = mServer.addStatus(alice, "three", "a.png", "b.png", "c.png").id;
        // The callbacks do nothing because the test reads the parsed Status from the returned
        // future. get throws if no answer arrives within five seconds.
        Status status = Statuses.show(alice.token, id, new FuuboBaseAsyncHandler<Status>() {
            @Override
            public Status parseData(String data) {
                return Status.fromJson(data);
            }

            @Override
            public void onPostExecute(Status result) {
            }

            @Override
            protected void onUnCaughtThrowable(Throwable t) {
            }
        }).get(5, TimeUnit.SECONDS);

        // Index 1 picks the second picture, which is why the pager shows item 1 and the indicator
        // reads [2/3].
        BaseMixViewImageActivity.startViewImage(status.pic_urls, 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiViewImageActivity.class.getName(), intent.getComponent().getClassName());
        final MultiViewImageActivity activity = Robolectric.buildActivity(MultiViewImageActivity.class, intent)
                .setup().get();
        final ImageViewPager pager = (ImageViewPager) activity.findViewById(R.id.images);
        // The indicator text is set asynchronously, so the test waits until it is no longer empty
        // before reading it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.text_indicator)).getText().length() > 0;
            }
        });
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[2/3]", ((TextView) activity.findViewById(R.id.text_indicator)).getText().toString());

        // "save" (button 1 of the float action panel) once the original is shown
        final String large = status.pic_urls.get(1).getOriginal_pic();
        // The expected file is named after the original picture's URL path with every slash
        // removed. A path "/x/b.png", for example, becomes "xb.png" in the download folder.
        final File saved = new File(SavePathManager.getDownloadImageFilePath(Uri.parse(large).getPath().replace("/", "")));
        // Fetches the fragment that the pager's adapter holds for page 1, the page on screen.
        final ImageViewerFragment page = (ImageViewerFragment) pager.getAdapter().instantiateItem(pager, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Robolectric draws no window; the scale view loads its tiles when drawn
                page.mScaleView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
                // Redraws on every poll until the page reports that its original image is cached,
                // since save is only tested on the original.
                return page.originImageCacheExists();
            }
        });
        View fap = activity.findViewById(R.id.float_action_panel);
        for (int tap = 1; tap <= 2; tap++) { // each save is confirmed, and a second one runs too
            long t = SystemClock.uptimeMillis();
            fap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fap.getWidth() / 2f, fap.getHeight() / 2f, 0));
            // The finger goes down at the panel's centre and lifts at its left edge one pixel
            // above the bottom. This drag is the gesture used here for save.
            fap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, fap.getHeight() - 1, 0));
            // A copy of tap, since the lambda needs an effectively final value. After the first
            // save one toast is expected, after the second two, and both name the same path.
            final int toasts = tap;
            waitFor(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        }
        // The saved file is the 800-pixel-wide original, not a smaller preview.
        assertEquals(800, BitmapFactory.decodeFile(saved.getPath()).getWidth()); // the large size
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath())); // galleries list it
    }

    /**
     * Runs at most 500 rounds, each sleeping 10 ms so background threads can progress and then
     * running main-looper tasks due within the next 10 ms, about five seconds in all. The final
     * call asserts the condition, so a test fails here if the condition never became true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.call());
    }
}
