package com.brivalio.qiyunxinim.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.pelvalor.android.protocol.QyxMsg;
import com.sict.heshiuniversity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** 锁屏消息页：打开时的消息之后，广播来的新消息继续加进列表，新的在上 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenMsgActivityTest {

    private static QyxMsg msg(String content) {
        QyxMsg msg = new QyxMsg();
        msg.msg_content_type = 1;
        msg.from_cust_name = "小王";
        msg.content = content;
        msg.msg_time = System.currentTimeMillis() / 1000;
        return msg;
    }

    @Test
    public void laterMessagesAreAddedOnTop() {
        LockScreenMsgActivity activity = Robolectric.buildActivity(LockScreenMsgActivity.class,
                new Intent().putExtra("message", msg("第一条"))).setup().get();
        activity.sendBroadcast(new Intent(QYXApplication.getInstance().getAppPackageName()
                + ".new.msg.show.activity_ACTION").putExtra("message", msg("第二条")));
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) activity.findViewById(R.id.new_msg_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("第二条", ((QyxMsg) list.getAdapter().getItem(0)).content);
        assertEquals("第一条", ((QyxMsg) list.getAdapter().getItem(1)).content);
    }
}
