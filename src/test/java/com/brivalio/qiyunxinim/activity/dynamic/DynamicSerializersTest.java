/*
 * Checks that ReplySerializer and PraiseSerializer turn JSON arrays into lists while leaving out
 * unusable entries.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DynamicSerializersTest {

    @Test
    public void repliesWithoutAuthorOrIdAreDropped() throws Exception {
        // Only the first element has both a non-empty custid and a replyid; the second has an
        // empty custid, the third lacks replyid and the fourth is a bare string.
        JSONArray json = new JSONArray("[{\"custid\":\"7\",\"nickname\":\"Li\",\"content\":\"hi\",\"replyid\":\"r1\","
                + "\"pcustid\":9,\"pnickname\":\"Wang\"},"
                + "{\"custid\":\"\",\"replyid\":\"r2\"},{\"custid\":\"8\"},\"text\"]");

        ArrayList<Reply> replies = ReplySerializer.deserializeUsers(json);

        assertEquals(1, replies.size());
        Reply reply = replies.get(0);
        assertEquals("r1", reply.replyid);
        assertEquals("hi", reply.content);
        assertEquals(9, reply.pcustid);
        assertEquals("Wang", reply.pnickname);
    }

    @Test
    public void praisesSkipEntriesThatAreNotObjects() throws Exception {
        // The number 5 is not an object and is skipped, while the empty object is kept with custid
        // defaulting to "".
        ArrayList<Praise> praises = PraiseSerializer.deserializeUsers(
                new JSONArray("[{\"custid\":\"3\",\"nickname\":\"Zhao\"}, 5, {}]"));

        assertEquals(2, praises.size());
        assertEquals("Zhao", praises.get(0).nickname);
        assertEquals("", praises.get(1).custid);
    }
}
