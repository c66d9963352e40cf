/*
 * Exercises the app's HTTP invoke items against the server that startServer launches, with a fresh
 * user registered before each test and the server stopped after it. The request helper hands an
 * item to HttpRequestHandle.onBaseRequest, blocks until the callback fires, and returns that same
 * item so the test can read its parsed output. Peer objects register further users and call the
 * server directly, so a test can act as the other side. The tests cover a friend request that is
 * then accepted, a group that gains a member, a file that is uploaded and downloaded by its id and
 * hash, and a refused token that shows up as a status.
 */
package com.brivalio.qiyunxinim.invokeitems;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.SendFileResult;
import com.brivalio.qiyunxinim.invokeitems.contacts.AcceptFriendInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.contacts.GetUserDetailInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.friends.GetFriends;
import com.brivalio.qiyunxinim.invokeitems.talk.GetGroupMembersListInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.talk.UploadMessageAttachment;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.entity.UserRequestEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** 应用的接口项经 HttpRequestHandle 对替身服务器：好友、群、文件、令牌被拒 */
@RunWith(RobolectricTestRunner.class)
public class ServerItemsTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000001", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * The callback writes into one-element arrays because a lambda can only capture effectively
     * final locals. waitUntil polls the done flag. The assertion checks only that some result
     * object arrived, not that the call succeeded. The item itself is returned because each test
     * reads the parsed response through its getOutput.
     */
    private static <T extends HttpInvokeItem> T request(T item) throws Exception {
        Object[] result = {null};
        boolean[] done = {false};
        HttpRequestHandle.onBaseRequest(item, 0, (r, success, msg) -> {
            result[0] = r;
            done[0] = true;
        });
        waitUntil(() -> done[0]);
        assertNotNull(result[0]);
        return item;
    }

    @Test
    public void friendRequestLandsWithTheOtherUserWhoAccepts() throws Exception {
        Peer peer = Peer.register("13900000002");
        // The peer sends the friend request, naming the app's current user by its cust id.
        peer.call("Friend/Friend/addFriend?custid=" + QYXApplication.getCustId() + "&notes=hi", null);
        // The push service connects only after the request has been sent, so the wait below
        // depends on the notice reaching the app once it connects.
        connectPushService();
        waitUntil(() -> !broadcasts(BroadcastAction.ACTION_FRIENDS_REQUEST).isEmpty());
        // The request is read back from local storage, and the first stored row is expected to
        // come from the peer.
        List<UserRequestEntity> requests = new FriendsRequestManager().queryAll();
        assertEquals(peer.custId, "" + requests.get(0).from_cust_id);

        // The accept call is keyed by the notice_id of the stored request. Status 0 is what the
        // test treats as success.
        AcceptFriendInvokeItem accept = request(new AcceptFriendInvokeItem("" + requests.get(0).notice_id));
        assertEquals(0, accept.getOutput().status);
        assertEquals(peer.custId, accept.getOutput().friend.cust_id);
        GetFriends friends = request(new GetFriends(0));
        assertEquals(peer.custId, friends.getOutput().friends.get(0).cust_id);
    }

    @Test
    public void groupKeepsTheMembersAdded() throws Exception {
        Peer first = Peer.register("13900000003");
        Peer second = Peer.register("13900000004");
        // The current user creates the group with the first peer, so after the second peer joins
        // there are three members.
        CreateGroupInvokeItem create = request(new CreateGroupInvokeItem("同学", first.custId, null));
        String chatId = create.getOutput().chatId;
        // The chat id returned by the create call is the only link between these calls.
        assertEquals(0, request(new GroupAddPersonInvokeItem(1, chatId, second.custId)).getOutPut().status);

        ArrayList<GroupMemberEntity> members = request(new GetGroupMembersListInvokeItem(chatId)).getOutput().participants;
        List<Long> ids = new ArrayList<Long>();
        for (GroupMemberEntity member : members) {
            ids.add(member.cust_id);
        }
        // The participants list is expected to hold the creator as well as both peers.
        assertEquals(3, ids.size());
        assertEquals(true, ids.contains(Long.valueOf(second.custId)));
    }

    @Test
    public void uploadedFileComesBackByItsIdAndHash() throws Exception {
        byte[] data = "附件内容".getBytes(StandardCharsets.UTF_8);
        SendFileResult[] sent = {null};
        // On failure the callback stores null, so the wait below keeps polling and never passes
        // for a failed upload.
        new UploadMessageAttachment(data, "txt", app(), (result, isFailed) -> sent[0] = isFailed ? null : result);
        waitUntil(() -> sent[0] != null);

        String url = APIConfiguration.getFileDownloadPath(sent[0].getFileId(), sent[0].getFileHash());
        String[] path = {null};
        // The download runs on its own thread. join waits for that thread to finish, so path[0] is
        // set before the file is read.
        Thread download = new Thread(() -> path[0] = new FileUtils("QiYunXin").downloadFile1(url, "txt", "a.txt", null));
        download.start();
        download.join();
        // Bytes are compared exactly, so any change in the content's encoding along the way fails
        // the test.
        assertArrayEquals(data, Files.readAllBytes(Paths.get(path[0])));
    }

    @Test
    public void refusedTokenReachesTheCallerAsAFailureStatus() throws Exception {
        // commit writes synchronously, so the request below already picks up the bad token from
        // "account_config".
        app().getSharedPreferences("account_config", 0).edit().putString("token", "expired").commit();
        GetUserDetailInvokeItem item = request(new GetUserDetailInvokeItem(QYXApplication.getCustId()));
        // The refusal reaches the caller as status 401 with a message in the output, not as a
        // thrown exception.
        assertEquals(401, item.getOutput().status);
        assertFalse(item.getOutput().msg.isEmpty());
    }
}
