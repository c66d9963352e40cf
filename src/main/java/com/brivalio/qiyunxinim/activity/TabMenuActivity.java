package com.brivalio.qiyunxinim.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.callback.FragmentCallBack;
import com.brivalio.qiyunxinim.callback.OnGetAllClassmate;
import com.brivalio.qiyunxinim.invokeitems.friends.GetFriends;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.fragment.ApplyFragment;
import com.brivalio.qiyunxinim.fragment.ContactsFragment;
import com.brivalio.qiyunxinim.fragment.MyFragment;
import com.brivalio.qiyunxinim.fragment.TalkMsgFragment;
import com.sict.heshiuniversity.R;

/**
 * 主界面：底部四个标签（消息、联系人、应用、我）及其角标，每个标签页是一个 Fragment，首次选中时加入
 */
public class TabMenuActivity extends FragmentActivity implements FragmentCallBack {
    private static final int[] TAB_IDS = {R.id.tab_talk_layout, R.id.tab_contacts_layout, R.id.tab_app_layout, R.id.tab_me_layout};
    private static final int[] TEXT_IDS = {R.id.tab_talk_tv, R.id.tab_contacts_tv, R.id.tab_app_tv, R.id.tab_me_tv};
    private static final int[] BADGE_IDS = {R.id.tab_talk_count_tv, R.id.tab_contacts_count_tv, R.id.tab_app_count_tv, R.id.tab_me_count_tv};
    private final TextView[] tabTexts = new TextView[4];
    private final TextView[] badges = new TextView[4];
    private BadgeReceiver badgeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_menu);
        QYXApplication.getInstance().addActivity(this);
        for (final TABTYPE type : TABTYPE.values()) {
            int i = type.ordinal();
            tabTexts[i] = (TextView) findViewById(TEXT_IDS[i]);
            badges[i] = (TextView) findViewById(BADGE_IDS[i]);
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(type);
                }
            });
        }
        selectTab(TABTYPE.TAB_TALK_MSG);
        IntentFilter filter = new IntentFilter(BroadcastAction.MSG_ACTION);
        filter.addAction(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
        filter.addAction(BroadcastAction.ACTION_FRIENDS_REQUEST);
        badgeReceiver = new BadgeReceiver();
        QYXApplication.registerAppReceiver(this, badgeReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 消息角标由会话列表在每次刷新时重算
        updateTabMsg(TABTYPE.TAB_CONTACTS, REMINDTYPE.TAB_REMIND_NEW_MSG, QYXApplication.config.getIsNewFriend());
        showAppBadge();
        syncFriends();
    }

    /** 启动时及接受好友请求、看过“新的朋友”之后，从服务器取好友表，把本地没有的好友存入（本地的备注保留） */
    private void syncFriends() {
        if (!QYXApplication.IS_GET_ALL_FRIENDS) {
            return;
        }
        QYXApplication.IS_GET_ALL_FRIENDS = false;
        QYXApplication.getAllClassmate(new OnGetAllClassmate() {
            @Override
            public void onSucceeful(GetFriends.getAllFriendResult result) {
                for (FriendEntity friend : result.friends) {
                    if (FriendDB.getFriend(friend.cust_id) == null) {
                        FriendDB.updateFriend(friend);
                    }
                }
                sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_FRIEND));
            }

            @Override
            public void onFail() {
            }
        });
    }

    /** 显示选中的标签页，隐藏其余的；页面以标签名为 tag，第一次选中时才创建 */
    private void selectTab(TABTYPE type) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (TABTYPE t : TABTYPE.values()) {
            Fragment f = fm.findFragmentByTag(t.name());
            tabTexts[t.ordinal()].setSelected(t == type);
            if (t != type) {
                if (f != null) {
                    ft.hide(f);
                }
            } else if (f == null) {
                ft.add(R.id.tab_content, newFragment(t), t.name());
            } else {
                ft.show(f);
            }
        }
        ft.commit();
        fm.executePendingTransactions();
    }

    private Fragment newFragment(TABTYPE type) {
        switch (type) {
            case TAB_CONTACTS:
                return new ContactsFragment();
            case TAB_APP:
                return new ApplyFragment();
            case TAB_ME:
                return new MyFragment();
            default:
                return new TalkMsgFragment();
        }
    }

    /** 应用页角标与 ApplyFragment 一致：有未读动态回复显示数目，否则有新动态显示红点 */
    private void showAppBadge() {
        int count = QYXApplication.config.getDynamicUnreadMsgCount();
        if (count > 0) {
            updateTabMsg(TABTYPE.TAB_APP, REMINDTYPE.TAB_REMIND_NEW_MSG, count);
        } else {
            updateTabMsg(TABTYPE.TAB_APP, REMINDTYPE.TAB_REMIND_NEW_DISCOVER,
                    TextUtils.isEmpty(QYXApplication.config.getDynamicLastSendCustId()) ? 0 : 1);
        }
    }

    /** id 为数目，0 隐藏角标；新消息显示数目（超过 99 为 99+），新发现只显示红点 */
    @Override
    public void updateTabMsg(TABTYPE type, REMINDTYPE remindType, int id) {
        TextView badge = badges[type.ordinal()];
        badge.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
        badge.setText(remindType == REMINDTYPE.TAB_REMIND_NEW_DISCOVER ? "" : id > 99 ? "99+" : "" + id);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(badgeReceiver);
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private class BadgeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastAction.MSG_ACTION.equals(action)) {
                updateTabMsg(TABTYPE.TAB_TALK_MSG, REMINDTYPE.TAB_REMIND_NEW_MSG, intent.getIntExtra("count", 0));
            } else if (BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION.equals(action)) {
                showAppBadge();
            } else { // 好友请求：新的朋友数加一，联系人角标和联系人页的“新的朋友”一起更新
                int count = QYXApplication.config.getIsNewFriend() + 1;
                QYXApplication.config.setIsNewFriend(count);
                updateTabMsg(TABTYPE.TAB_CONTACTS, REMINDTYPE.TAB_REMIND_NEW_MSG, count);
                sendBroadcast(new Intent(BroadcastAction.SHOW_NEW_FRIENDS_ACTION).putExtra("count", "" + count));
            }
        }
    }
}
