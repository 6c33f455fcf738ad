/*
 * Parses an unread-count JSON object with fastjson, writes it back with getJson and parses that
 * again, checking that status, cmt and mention_status keep their values.
 */
package me.imid.fuubo.type;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.imid.fuubo.type.weibo.UnreadCount;

@RunWith(RobolectricTestRunner.class)
public class FuuboTypeTest {

    @Test
    public void unreadCountSurvivesTheJsonRoundTrip() {
        UnreadCount count = JSON.parseObject("{\"status\":3,\"cmt\":2,\"mention_status\":1}", UnreadCount.class);
        // Parsing getJson's output, not the literal, is what tests the writing side.
        UnreadCount again = JSON.parseObject(count.getJson(), UnreadCount.class);
        assertEquals(3, again.status);
        assertEquals(2, again.cmt);
        assertEquals(1, again.mention_status);
    }
}
