/*
 * Tests SendMsgHandle.sendMsg against a test server in three cases. In the first, an image's
 * attachment is uploaded before the message goes out. In the second, a voice upload fails because
 * the base URL points at an unreachable port. In the third, a text is sent to someone missing from
 * the local friend table. Every send goes through the send helper, which records each callback in
 * shared lists for the tests to inspect. The stored helper reads the saved row back from the local
 * message store by msg_no.
 */
package com.brivalio.qiyunxinim.chat;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.entities.chatbean.AttachModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgAudioModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgImageModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgTextModel;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.SessionModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** 发消息的规则：附件先上传再发、上传失败按 msg_no 报告、对方不是好友时不发 */
@RunWith(RobolectricTestRunner.class)
public class SendMsgHandleTest {

    private Peer peer;
    /**
     * Holds the result codes given to the send callback, in call order; each index matches the
     * same index in sent.
     */
    private final List<Integer> results = new ArrayList<Integer>();
    private final List<QyxMsg> sent = new ArrayList<QyxMsg>();
    /**
     * Holds the msg_no values reported by the upload-failure callback.
     */
    private final List<String> uploadFailed = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000031", "123456");
        peer = Peer.register("13900000032");
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Builds a session of the given type and id, then sends the model. Each callback appends its
     * result and message to results and sent, and each upload failure appends its msg_no to
     * uploadFailed. The tests pass type 1 with a customer id and type 2 with a group id.
     */
    private void send(BaseContentModel model, int sessionType, long sessionId) {
        SessionModel session = new SessionModel();
        session.setSessionType(sessionType);
        session.setSessionId(sessionId);
        SendMsgHandle.sendMsg(model, session, (result, msg) -> {
            results.add(result);
            sent.add(msg);
        }, uploadFailed::add);
    }

    private static File file(String name, String content) throws Exception {
        // Writes the content as UTF-8 into the app's files directory, replacing any earlier file
        // of that name, so the attachment has a real local path to upload.
        File f = new File(app().getFilesDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static QyxMsg stored(long groupId, long peerId, String msgNo) {
        // Queries the local store with 10 and 0 for the current user, peerId and groupId, and
        // returns the listed row whose msg_no matches, or null when none matches. Callers pass 0
        // for whichever id does not apply, for example group 4242 with peer 0.
        for (QyxMsgView view : new TalkMsgManager().queryMsg(10, 0, Long.parseLong(QYXApplication.getCustId()), peerId, groupId).getList()) {
            if (msgNo.equals(view.msg.msg_no)) {
                return view.msg;
            }
        }
        return null;
    }

    @Test
    public void imageIsUploadedFirstAndSentWithTheServersFileId() throws Exception {
        // 双方在服务器上是好友，本地好友表里也有对方
        peer.connect();
        requestAcceptedBy(peer);
        FriendEntity friend = new FriendEntity();
        friend.cust_id = peer.custId;
        FriendDB.updateFriend(friend);
        connectPushService();

        MsgImageModel image = new MsgImageModel();
        AttachModel attach = new AttachModel();
        attach.setFileLocalPath(file("photo.jpg", "jpeg bytes").getPath());
        image.setAttachmentModel(attach);
        send(image, 1, Long.parseLong(peer.custId));
        // 行立刻出现（发送中），上传完成后才发出
        assertEquals(1, sent.size());
        // The callback has already fired once, before the upload, and an empty send_status marks
        // the row as still sending.
        assertEquals("", sent.get(0).send_status);

        // A status broadcast with code 200 and the same msg_no ties the server's answer to the row
        // created above. Since sent still holds exactly one entry, the callback did not fire again
        // after the upload.
        waitUntil(() -> !broadcasts(BroadcastAction.ACTION_MSG_SEND_STAUTS).isEmpty());
        Intent status = broadcasts(BroadcastAction.ACTION_MSG_SEND_STAUTS).get(0);
        assertEquals(200, status.getIntExtra("status_code", 0));
        assertEquals(sent.get(0).msg_no, status.getStringExtra("msg_no"));
        assertEquals(1, sent.size());

        // Skips unrelated messages until one of content type 2, the image, arrives. Its
        // content_json carries a fileid that must equal the id the upload wrote back into attach,
        // plus a filehash.
        JSONObject got = peer.next("msg").getJSONObject("msg");
        while (got.getInt("msg_content_type") != 2) {
            got = peer.next("msg").getJSONObject("msg");
        }
        JSONObject content = new JSONObject(got.getString("content_json"));
        assertEquals(attach.getFileId(), content.getString("fileid"));
        // Downloads the file by fileid and filehash, to show the server holds exactly the bytes
        // that were written locally.
        byte[] onServer = new URL(server.baseUrl() + "Communal/Communal/getFile?fileid=" + content.getString("fileid")
                + "&filehash=" + content.getString("filehash")).openStream().readAllBytes();
        assertArrayEquals("jpeg bytes".getBytes(StandardCharsets.UTF_8), onServer);
    }

    @Test
    public void failedUploadReportsTheMsgNoOfTheStoredRow() throws Exception {
        // Points the app's base URL at port 1 on localhost, where no server is expected to listen,
        // so the upload fails.
        System.setProperty("app.base.url", "http://127.0.0.1:1/");
        MsgAudioModel voice = new MsgAudioModel();
        AttachModel attach = new AttachModel();
        attach.setFileLocalPath(file("voice.amr", "amr bytes").getPath());
        voice.setAttachmentModel(attach);
        send(voice, 2, 4242L);

        waitUntil(() -> !uploadFailed.isEmpty());
        // The failure is reported with the msg_no of the row the first callback handed back. The
        // stored row is then looked up by group 4242 with peer 0, and it is marked "n".
        assertEquals(sent.get(0).msg_no, uploadFailed.get(0));
        assertEquals("n", stored(4242L, 0L, uploadFailed.get(0)).send_status);
    }

    @Test
    public void textToSomeoneNotInTheFriendListIsNotSentAndComesBackAsNotAFriend() {
        // No friend-table entry was written for the peer, so this send comes back at once with
        // result 1 and status "n". The row is still stored and keeps the recipient name taken from
        // the model.
        MsgTextModel text = new MsgTextModel();
        text.setContent("在吗");
        text.setToCustName("小王");
        send(text, 1, Long.parseLong(peer.custId));

        assertEquals(Integer.valueOf(1), results.get(0));
        QyxMsg msg = sent.get(0);
        assertEquals("n", msg.send_status);
        assertEquals("小王", msg.to_cust_name);
        assertEquals("n", stored(0L, Long.parseLong(peer.custId), msg.msg_no).send_status);
    }
}
