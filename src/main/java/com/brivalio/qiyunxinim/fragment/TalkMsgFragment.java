/*
 * onCreateView builds the list with an empty adapter and registers a receiver; each refresh reads
 * all rows from TopListMsgManager, gives them to the adapter, stores the unread total in config
 * and pushes it to the host's tab badge. Refresh runs on resume, on becoming visible again and on
 * each matching broadcast. ShareData's current page is PAGE_TALK only while the fragment is both
 * resumed and shown, and is cleared on pause or hide.
 */
package com.brivalio.qiyunxinim.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.protocol.SessionModel;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.adapter.TopListMsgAdapter;
import com.brivalio.qiyunxinim.callback.FragmentCallBack;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.configuration.ShareData;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

/**
 * 消息标签页：会话列表（TopListMsgManager 的行），点一行进入聊天；显示期间当前页面为 PAGE_TALK，
 * 每次刷新把未免扰会话的未读总数存入配置并更新消息角标。
 */
public class TalkMsgFragment extends Fragment {
    private final TopListMsgManager topListMsgManager = new TopListMsgManager();
    private final GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
    private TopListMsgAdapter adapter;
    private FragmentCallBack mFragmentCallBack;
    private BroadcastReceiver msgReceiver;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement FragmentCallBack; any other host fails here with
        // ClassCastException, and refresh depends on this field.
        mFragmentCallBack = (FragmentCallBack) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_talk_msg_layout, container, false);
        ((TextView) view.findViewById(R.id.title_textview)).setText(R.string.tab_talk);
        view.findViewById(R.id.back_layout).setVisibility(View.GONE);
        ListView listView = (ListView) view.findViewById(R.id.talk_msg_listview);
        listView.setEmptyView(view.findViewById(R.id.no_data_text));
        // Starts empty; refresh fills it, and until then the no-data view is shown.
        adapter = new TopListMsgAdapter(getActivity(), new ArrayList<QyxTopMsg>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                QyxTopMsg top = (QyxTopMsg) parent.getAdapter().getItem(position);
                SessionModel session = top.sessionModel;
                ActivityHandle.startChat(getActivity(), session.getSessionId(), session.getSessionType(),
                        session.getOperationType(), top.chat_name, top.msg_count, null);
            }
        });
        // 推送来的新消息（TAKEING_MSG_TOP_MSG）与清空、退群（CLEAR_TALK_MSG_ACTION）后都从库里重新读
        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        IntentFilter filter = new IntentFilter(BroadcastAction.TAKEING_MSG_TOP_MSG);
        filter.addAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
        // Registered once per view; onDestroyView unregisters it, so a recreated view registers a
        // fresh receiver.
        QYXApplication.registerAppReceiver(getActivity(), msgReceiver, filter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // A fragment hidden in the tab host still gets onResume, so the page is only claimed when
        // it is visible.
        if (!isHidden()) {
            ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_TALK);
        }
    }

    @Override
    public void onPause() {
        ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
        // Hiding clears the page and showing sets it, matching onResume and onPause.
        ShareData.getInstance().setCurPage(hidden ? QYXApplication.PAGE.PAGE_NULL : QYXApplication.PAGE.PAGE_TALK);
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(msgReceiver);
        super.onDestroyView();
    }

    private void refresh() {
        // Rebuilt from the database each time, so the adapter never keeps rows that were cleared.
        ArrayList<QyxTopMsg> list = topListMsgManager.queryAll();
        int total = 0;
        // Example: sessions with 2, 5 and 1 unread, where the 5 belongs to a muted group, give a
        // total of 3.
        for (QyxTopMsg top : list) {
            if (!isMuted(top.sessionModel)) {
                total += top.msg_count;
            }
        }
        adapter.setData(list);
        // The same total goes to config and to the tab badge, so both show one number.
        QYXApplication.config.setUnreadChatMsgCount(total);
        mFragmentCallBack.updateTabMsg(FragmentCallBack.TABTYPE.TAB_TALK_MSG,
                FragmentCallBack.REMINDTYPE.TAB_REMIND_NEW_MSG, total);
    }

    /** 免扰的好友或群（is_remind 1）不计入角标，与 PushMsgReceiver 计数一致 */
    private boolean isMuted(SessionModel session) {
        // Session type 2 is looked up as a group; every other type is treated as a friend.
        if (session.getSessionType() == 2) {
            GroupTalkEntity group = groupTalkDbManager.queryGroupByGroupId(session.getSessionId());
            // A session with no local group or friend record counts as not muted.
            return group != null && group.is_remind == 1;
        }
        // FriendDB takes the id as a String, hence the concatenation.
        FriendEntity friend = FriendDB.getFriend("" + session.getSessionId());
        return friend != null && friend.is_remind == 1;
    }
}
