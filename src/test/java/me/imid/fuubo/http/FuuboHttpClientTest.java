/*
 * Runs the Remind calls against a fresh stub server in each test, with one account. fetchUnread
 * passes a handler whose callbacks write either the parsed UnreadCount or the Throwable into a
 * one-element array. It then polls the main looper until that slot is set. The tests cover reading
 * and clearing an unread count, an unknown token, and an error answer whose body is not JSON. Each
 * of those last two must arrive as a WeiboException.
 */
package me.imid.fuubo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.type.weibo.UnreadCount;
import me.imid.fuubo.vendor.weibo.Remind;
import me.imid.fuubo.vendor.weibo.WeiboErrorCode;
import stub.weibo.WeiboStubServer;

@RunWith(RobolectricTestRunner.class)
public class FuuboHttpClientTest {

    private WeiboStubServer mServer;

    private WeiboStubServer.Account mAccount;

    @Before
    public void setUp() {
        mServer = WeiboStubServer.start();
        mAccount = mServer.addAccount("alice");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void unreadCountIsReadAndClearedThroughTheStubServer() throws Exception {
        mServer.setUnread(mAccount, "status", 3);
        assertEquals(3, ((UnreadCount) fetchUnread(mAccount.token)).status);
        // set_count returns a Future; get bounds the wait at five seconds and makes sure the reset
        // is finished before the count is read again.
        Remind.set_count(mAccount.token, "status").get(5, TimeUnit.SECONDS);
        assertEquals(0, ((UnreadCount) fetchUnread(mAccount.token)).status);
    }

    @Test
    public void wrongTokenReachesTheHandlerAsWeiboException() throws Exception {
        WeiboException e = (WeiboException) fetchUnread("no-such-token");
        // The exception carries a token-invalid code, and retrieveErrorCode reads the same code
        // back from it.
        assertTrue(WeiboErrorCode.isErrorCodeTokenInvalid(e.getError_code()));
        assertEquals(e.getError_code(), WeiboErrorCode.retrieveErrorCode(e));
    }

    @Test
    public void nonJsonErrorAnswerReachesTheHandlerAsWeiboException() throws Exception {
        // unknown /pic/ paths are answered 404 with an empty body
        System.setProperty(WeiboStubServer.PROPERTY_API_BASE, mServer.getBaseUrl() + "/pic");
        Object outcome = fetchUnread(mAccount.token);
        // The base is restored before asserting, so a failing assertion does not leave the
        // property pointing at /pic.
        System.setProperty(WeiboStubServer.PROPERTY_API_BASE, mServer.getBaseUrl());
        // The message shows what arrived instead, such as null or an UnreadCount.
        assertTrue(String.valueOf(outcome), outcome instanceof WeiboException);
    }

    /**
     * Returns what reached the handler on the main thread: the UnreadCount or the Throwable.
     */
    private Object fetchUnread(String token) throws Exception {
        // A one-element array lets the anonymous handler write a result that the polling loop
        // below can see.
        final Object[] outcome = new Object[1];
        Remind.unread_count(token, mAccount.uid, new FuuboBaseAsyncHandler<UnreadCount>() {
            @Override
            public UnreadCount parseData(String body) {
                return JSON.parseObject(body, UnreadCount.class);
            }

            @Override
            public void onPostExecute(UnreadCount result) {
                outcome[0] = result;
            }

            @Override
            protected void onUnCaughtThrowable(Throwable t) {
                outcome[0] = t;
            }
        });
        // Polls for up to five seconds. When nothing reaches the handler, null is returned.
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }
}
