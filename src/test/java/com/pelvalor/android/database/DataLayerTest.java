/*
 * Uses the database managers the way the app does. Each test first opens QiYunXinDB for user ME.
 * TalkMsgManager is checked for storing, updating and deleting chat messages by msg_no,
 * TopListMsgManager for the one-row-per-session list and its unread count, and FriendDB for a
 * friend and a remark field. msg inserts a one-to-one text message, and findInChat looks one up
 * among the messages that queryMsg returns for ME and PEER.
 */
package com.pelvalor.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivalio.qiyunxinim.entities.chatbean.AttachModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgFileModel;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.QyxTopMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** 数据层经 manager 的用法：消息、会话列表、好友 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * ME is the user the database is opened for. PEER is the session id of every message,
     * whichever way it travels.
     */
    private static final long ME = 1001, PEER = 2002;
    private final TalkMsgManager talk = new TalkMsgManager();
    private final TopListMsgManager top = new TopListMsgManager();

    @Before
    public void openDb() {
        QiYunXinDB.open(RuntimeEnvironment.getApplication(), "" + ME);
    }

    /**
     * The session id is PEER in both directions, so incoming and outgoing messages fall into the
     * same session. msg_no is built from the sender, the receiver and that session id.
     */
    private QyxMsg msg(long from, long to, String content) {
        QyxMsg msg = new QyxMsg();
        msg.from_cust_id = from;
        msg.to_cust_id = to;
        msg.from_cust_name = "peer";
        msg.content = content;
        msg.msg_content_type = 1;
        msg.sessionModel.setSessionType(1);
        msg.sessionModel.setSessionId(PEER);
        msg.msg_no = msg.getMsgNo("" + from, "" + to, "" + PEER);
        talk.insertMsg(msg);
        return msg;
    }

    private QyxMsg findInChat(String msgNo) {
        // Only the messages this query returns are searched, so a message outside them would read
        // as missing.
        for (QyxMsgView view : talk.queryMsg(10, 0, ME, PEER, 0L).getList()) {
            if (msgNo.equals(view.msg.msg_no)) {
                return view.msg;
            }
        }
        return null;
    }

    @Test
    public void messageIsFoundUpdatedAndDeletedByMsgNo() {
        QyxMsg sent = new QyxMsg();
        sent.from_cust_id = ME;
        sent.to_cust_id = PEER;
        // Content type 6 is paired here with a MsgFileModel that carries an empty AttachModel.
        sent.msg_content_type = 6;
        sent.sessionModel.setSessionType(1);
        sent.sessionModel.setSessionId(PEER);
        MsgFileModel file = new MsgFileModel();
        file.setName("a.txt");
        file.setAttachmentModel(new AttachModel());
        sent.baseContentModel = file;
        sent.msg_no = sent.getMsgNo("" + ME, "" + PEER, "" + PEER);
        talk.insertMsg(sent);
        // The path update is keyed by sent._id, so insertMsg must have filled in the row id on the
        // object.
        talk.updateMsgFilePath(sent._id, "/sdcard/a.txt");

        QyxMsg found = findInChat(sent.msg_no);
        assertEquals(PEER, found.sessionModel.getSessionId());
        assertEquals("a.txt", ((MsgFileModel) found.baseContentModel).getName());
        // The file name and the local path have to survive the round trip through the stored row.
        assertEquals("/sdcard/a.txt", found.baseContentModel.getAttachmentModel().getFileLocalPath());

        // A single column is updated, found by msg_no, and read back unchanged.
        talk.updateFieldMsgByMsgNo("content_json", "{\"video_chat_result\":3}", sent.msg_no);
        assertEquals("{\"video_chat_result\":3}", findInChat(sent.msg_no).content_json);

        talk.deleteMsgByMsgNo(sent.msg_no);
        assertNull(findInChat(sent.msg_no));
    }

    @Test
    public void topListKeepsOneRowPerSessionAndClearsUnread() {
        // Two incoming messages and one outgoing message in the same session give one row. That
        // row shows the latest content, "yes", and a count of 2, so the outgoing message does not
        // add to the unread count.
        msg(PEER, ME, "hi");
        msg(PEER, ME, "there");
        msg(ME, PEER, "yes");

        ArrayList<QyxTopMsg> rows = top.queryAll();
        assertEquals(1, rows.size());
        assertEquals(PEER, rows.get(0).sessionModel.getSessionId());
        assertEquals("yes", rows.get(0).content);
        assertEquals(2, rows.get(0).msg_count);

        // The unread count is cleared by session id and session type 1.
        top.clearMsgUnreadCount(PEER, 1);
        assertEquals(0, top.queryAll().get(0).msg_count);
    }

    @Test
    public void friendIsSavedAndReadBackWithRemark() {
        FriendEntity friend = new FriendEntity();
        friend.cust_id = "" + PEER;
        friend.nick_name = "Li";
        // The first call saves the whole entity. The three-argument form updates one column and
        // returns true when it succeeds.
        FriendDB.updateFriend(friend);
        assertTrue(FriendDB.updateFriend("" + PEER, "remarks_name", "Old Li"));

        FriendEntity read = FriendDB.getFriend("" + PEER);
        assertEquals("Li", read.nick_name);
        assertEquals("Old Li", read.remarks_name);
    }
}
