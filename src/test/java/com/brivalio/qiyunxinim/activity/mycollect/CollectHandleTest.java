package com.brivalio.qiyunxinim.activity.mycollect;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** 收藏一条聊天消息和一个活动，列出来，再删掉一条：都经 CollectHandle 对替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class CollectHandleTest {
    private final CollectHandle handle = new CollectHandle();

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000031", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    private int collect(int moduleid, String fcustid, String title, String content, int targetid) throws Exception {
        int[] status = {-2};
        handle.addCollect(moduleid, fcustid, title, title, content, "", "", targetid, (s, msg) -> status[0] = s);
        waitUntil(() -> status[0] != -2);
        return status[0];
    }

    /** 等到最新一次交付（先缓存、后网络）有 size 条 */
    private ArrayList<MyCollect> list(int size) throws Exception {
        @SuppressWarnings("unchecked")
        ArrayList<MyCollect>[] last = new ArrayList[1];
        handle.getCollectList(1, (status, msg, list) -> last[0] = list);
        waitUntil(() -> last[0] != null && last[0].size() == size);
        return last[0];
    }

    @Test
    public void collectedItemsAreListedAndOneIsDeleted() throws Exception {
        Peer peer = Peer.register("13800000032");
        assertEquals(0, collect(103, peer.custId, "13800000032", "明天见", 0));
        assertEquals(0, collect(113, peer.custId, "周末爬山", "", 7));

        ArrayList<MyCollect> list = list(2);
        assertEquals(113, list.get(0).moduleid);
        assertEquals("周末爬山", list.get(0).title);
        assertEquals(7, list.get(0).targetid);
        assertEquals(103, list.get(1).moduleid);
        assertEquals("明天见", list.get(1).content);
        assertEquals(peer.custId, list.get(1).fcustid);

        int[] status = {-2};
        handle.deleteCollect(list.get(0).collectid, (s, msg) -> status[0] = s);
        waitUntil(() -> status[0] != -2);
        assertEquals(0, status[0]);
        assertEquals("明天见", list(1).get(0).content);
    }
}
