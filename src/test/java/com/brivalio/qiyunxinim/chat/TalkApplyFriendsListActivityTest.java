package com.brivalio.qiyunxinim.chat;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.activity.group.GroupMangerHandler;
import com.brivalio.qiyunxinim.entities.RequestAcceptGroupEntity;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** 群主同意入群申请：申请人进群，这条申请不再列出 */
@RunWith(RobolectricTestRunner.class)
public class TalkApplyFriendsListActivityTest {

    @After
    public void tearDown() {
        stop();
    }

    private static QyxMsg joinNotice() {
        for (Intent intent : broadcasts(BroadcastAction.ACTION_PUSH_MSG_RECIVE)) {
            ArrayList<QyxMsg> list = intent.getParcelableArrayListExtra("message");
            for (QyxMsg msg : list) {
                if (msg.content_json.contains("noticeid")) {
                    return msg;
                }
            }
        }
        return null;
    }

    private static ListAdapter requests(long groupId) {
        TalkApplyFriendsListActivity activity = Robolectric.buildActivity(TalkApplyFriendsListActivity.class,
                new Intent().putExtra("group_id", groupId)).setup().get();
        return ((ListView) activity.findViewById(R.id.apply_list)).getAdapter();
    }

    @Test
    public void acceptedRequestJoinsTheApplicantAndLeavesTheList() throws Exception {
        startServer();
        register("13800000041", "123456");
        connectPushService();
        Peer peer = Peer.register("13900000042");
        String[] chatId = {null};
        new GroupMangerHandler().createGroup("读书会", "", "", (status, msg, id) -> chatId[0] = id);
        waitUntil(() -> chatId[0] != null);
        peer.call("Chat/Chat/applyJoin", "chatid=" + chatId[0]);
        waitUntil(() -> joinNotice() != null);
        // 替身服务器把申请作为系统消息发给群主；应用从群聊记录里内容类型 25 的消息读申请，这里按此存入
        QyxMsg request = joinNotice();
        request.msg_content_type = 25;
        request.sessionModel.setSessionType(2);
        request.sessionModel.setSessionId(Long.parseLong(chatId[0]));
        new TalkMsgManager().insertMsg(request);

        ListAdapter list = requests(Long.parseLong(chatId[0]));
        assertEquals(1, list.getCount());
        assertEquals("13900000042申请加入群聊读书会", ((RequestAcceptGroupEntity) list.getItem(0)).content);
        list.getView(0, null, null).findViewById(R.id.apply_accept_btn).performClick();
        waitUntil(() -> list.getCount() == 0);

        assertEquals(0, peer.call("Chat/Chat/checkCustExist", "chatid=" + chatId[0]).getInt("status"));
        assertEquals(0, requests(Long.parseLong(chatId[0])).getCount());
    }
}
