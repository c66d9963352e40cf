/*
 * Turns a registered peer into a friend of the signed-in account: the peer sends a request through
 * the server, the app gets it over the push connection, and ContactsHandle accepts it. Callers
 * must have connected the push service, because befriend waits for the friend-request broadcast.
 */
package com.brivalio.qiyunxinim.activity.contacts;

import static com.brivalio.qiyunxinim.AppTestSupport.broadcasts;
import static com.brivalio.qiyunxinim.AppTestSupport.waitUntil;

import com.brivalio.qiyunxinim.AppTestSupport.Peer;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.entity.FriendEntity;

/** 联系人测试共用：对方发来好友请求（经推送服务收到），应用经 ContactsHandle 接受并存入好友表 */
public final class ContactsTestSupport {

    public static void befriend(Peer peer) throws Exception {
        // Counting broadcasts beforehand lets a test call this several times, with each call
        // waiting for its own new broadcast.
        int before = broadcasts(BroadcastAction.ACTION_FRIENDS_REQUEST).size();
        peer.call("Friend/Friend/addFriend?custid=" + QYXApplication.getCustId() + "&notes=", null);
        waitUntil(() -> broadcasts(BroadcastAction.ACTION_FRIENDS_REQUEST).size() > before);
        // The notice id is read from the first stored request row.
        long noticeId = new FriendsRequestManager().queryAll().get(0).notice_id;
        FriendEntity[] friend = {null};
        ContactsHandle.acceptFriend("" + noticeId, (status, msg, f) -> friend[0] = f);
        waitUntil(() -> friend[0] != null);
        // The friend returned by the accept call is also written into FriendDB.
        FriendDB.updateFriend(friend[0]);
    }

    /** 注册一位起了昵称的用户并加为好友 */
    public static Peer befriendNamed(String mobile, String nickname) throws Exception {
        Peer peer = Peer.register(mobile);
        peer.call("Cust/Cust/saveCustInfoByField?field=nickname&value=" + Peer.encode(nickname), null);
        befriend(peer);
        return peer;
    }
}
