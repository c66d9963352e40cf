/*
 * Builds the contacts tab. On first creation it inflates the layout once, wires every click, and
 * starts an asynchronous company-list request, then reuses that same view on later onCreateView
 * calls. refresh loads friends from FriendDB into the friends field and posts a message to
 * myHandler, so initData turns them into letter-tagged SortModel rows for the sorted list.
 * Broadcasts caught by the receiver that onResume registers reload the friends, the company list
 * or the avatar rows, and update the new-request badge. Typing in the search box hides the scroll
 * view and filters the same friends list by nickname into a separate result list.
 */
package com.brivalio.qiyunxinim.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.weight.view.MyListView;
import com.pelvalor.android.weight.view.sortlistview.CharacterParser;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.company.CompanyAdapter;
import com.brivalio.qiyunxinim.activity.company.CompanyEntity;
import com.brivalio.qiyunxinim.activity.company.CompanyHandle;
import com.brivalio.qiyunxinim.activity.company.CreateCompanyActivity;
import com.brivalio.qiyunxinim.activity.company.DepartmentsListActivity;
import com.brivalio.qiyunxinim.activity.contacts.NewFriendsActivity;
import com.brivalio.qiyunxinim.activity.contacts.PinyinComparator;
import com.brivalio.qiyunxinim.activity.contacts.SearchFriendsActivity;
import com.brivalio.qiyunxinim.activity.contacts.SortModel;
import com.brivalio.qiyunxinim.activity.contacts.phonebook.PhoneBookListActivity;
import com.brivalio.qiyunxinim.activity.group.AddGroupMemberActivity;
import com.brivalio.qiyunxinim.activity.group.MyGroupsActivity;
import com.brivalio.qiyunxinim.activity.group.SearchGroupsActivity;
import com.brivalio.qiyunxinim.activity.label.LabelListActivity;
import com.brivalio.qiyunxinim.activity.publicnumber.MyPublicNumberListActivity;
import com.brivalio.qiyunxinim.adapter.SortAdapter;
import com.brivalio.qiyunxinim.adapter.UserListAdatper;
import com.brivalio.qiyunxinim.callback.FragmentCallBack;
import com.brivalio.qiyunxinim.callback.IPopupWindowListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.entities.PopupEntity;
import com.brivalio.qiyunxinim.views.MyPopupWindow;
import com.brivalio.qiyunxinim.zxing.CaptureActivity;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The hosting activity must implement FragmentCallBack, because onAttach casts it without a check
 * and a mismatch throws ClassCastException when the fragment attaches.
 */
public class ContactsFragment extends Fragment {
    private View view;
    private RelativeLayout my_phone_book_layout;
    private RelativeLayout my_groups_layout;
    private RelativeLayout public_num_layout;
    private LinearLayout new_friends_layout;
    private MyListView user_listview;
    private MyListView company_contacts_listview;
    private ListView search_result_listview;
    /**
     * Stays null until the first onResume. Once it is non-null the receiver is registered, so
     * later resumes skip registration and never register twice.
     */
    private showMsgBroadcastReceiver msgBroadcastReceiver = null;
    /**
     * Rebuilt from scratch by each initData call and then handed to mSortAdapter.
     */
    private List<SortModel> SourceDateList;
    private CharacterParser characterParser;
    private EditText search_edittext;
    private TextView unreadRequestCountText;
    private FragmentCallBack mFragmentCallBack;
    private TextView noDataText;
    private TextView total_contacts;
    private UserListAdatper adapter;
    /**
     * Null until the first refresh. Both the search filter and initData iterate this same list, so
     * a refresh changes what the search sees too.
     */
    private ArrayList<FriendEntity> friends;
    private MyPopupWindow myPopupWindow;
    private CompanyHandle mCompanyHandle = new CompanyHandle();
    private CompanyAdapter mCompanyAdapter = null;
    private SortAdapter mSortAdapter;
    private PinyinComparator pinyinComparator;
    private ScrollView scroll_view;
    private Button create_company_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance. This keeps the widget fields,
        // listeners and company request from being set up again when the fragment's view is
        // requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_contacts_layout, container, false);
            initView();
            initLisenter();
            getCompanyContacts();
        }
        // A cached view can still be attached to the container it was returned to before. It is
        // detached here, because a view that already has a parent cannot be added to another
        // container.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        total_contacts = (TextView) view.findViewById(R.id.total_contacts_tv);
        scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
        ((TextView) view.findViewById(R.id.title_textview)).setText(getResources().getString(R.string.main_contacts));
        view.findViewById(R.id.back_layout).setVisibility(View.GONE);
        view.findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
        create_company_btn = (Button) view.findViewById(R.id.create_company_btn);
        search_edittext = (EditText) view.findViewById(R.id.search_edittext);
        user_listview = (MyListView) view.findViewById(R.id.user_listview);
        company_contacts_listview = (MyListView) view.findViewById(R.id.company_contacts_listview);
        search_result_listview = (ListView) view.findViewById(R.id.search_result_listview);
        noDataText = (TextView) view.findViewById(R.id.no_data_text);
        unreadRequestCountText = (TextView) view.findViewById(R.id.unread_request_count);

        new_friends_layout = (LinearLayout) view.findViewById(R.id.new_friends_layout);
        my_groups_layout = (RelativeLayout) view.findViewById(R.id.my_groups_layout);
        my_phone_book_layout = (RelativeLayout) view.findViewById(R.id.my_phone_book_layout);
        public_num_layout = (RelativeLayout) view.findViewById(R.id.public_num_layout);
        // The popup's click callback maps the values 1 to 5 onto activities, and any other
        // position does nothing. These values match the third argument given to each entry in
        // getPopData, so adding an entry needs a new branch here too.
        myPopupWindow = new MyPopupWindow(getActivity(), getPopData(),
                new IPopupWindowListener() {
                    @Override
                    public void itemClick(int position) {
                        if (position == 1) {
                            Intent intent = new Intent(getActivity(), AddGroupMemberActivity.class);
                            startActivity(intent);
                        } else if (position == 2) {
                            Intent intent = new Intent(getActivity(), SearchFriendsActivity.class);
                            startActivity(intent);
                        } else if (position == 3) {
                            Intent intent = new Intent(getActivity(), SearchGroupsActivity.class);
                            startActivity(intent);
                        } else if (position == 4) {
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            startActivity(intent);
                        } else if (position == 5) {
                            Intent intent = new Intent(getActivity(), CreateCompanyActivity.class);
                            startActivity(intent);
                        }
                    }
                });
        // The adapter starts with an empty list and stays empty until the handler runs initData
        // and calls setData.
        mSortAdapter = new SortAdapter(getActivity(), new ArrayList<SortModel>());
        user_listview.setAdapter(mSortAdapter);

    }

    /**
     * Each entry pairs an icon with a label string and a number from 1 to 5. Those numbers are the
     * positions the popup listener in initView branches on.
     */
    private ArrayList<PopupEntity> getPopData() {
        ArrayList<PopupEntity> arrayList = new ArrayList<PopupEntity>();
        PopupEntity dataOne = new PopupEntity(R.drawable.icon_start_chat,
                R.string.start_group, 1);
        PopupEntity dataTwo = new PopupEntity(R.drawable.icon_add_friends,
                R.string.add_friends, 2);
        PopupEntity dataThree = new PopupEntity(R.drawable.icon_search_group,
                R.string.search_groups, 3);
        PopupEntity dataFour = new PopupEntity(R.drawable.icon_sweep_white,
                R.string.sweep, 4);
        //  创建团队
        PopupEntity dataFive = new PopupEntity(R.drawable.icon_create_company,
                R.string.create_company, 5);
        arrayList.add(dataOne);
        arrayList.add(dataTwo);
        arrayList.add(dataThree);
        arrayList.add(dataFour);
        arrayList.add(dataFive);
        return arrayList;
    }

    private void initLisenter() {
        // Tapping the right-hand title icon shows the popup anchored to the tapped view, if the
        // popup has been built.
        view.findViewById(R.id.title_right_iv_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (myPopupWindow != null) {
                            myPopupWindow.show(arg0);
                        }
                    }
                });
        //  标签分组
        view.findViewById(R.id.my_label_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), LabelListActivity.class);
                getActivity().startActivity(intent);
            }
        });
        new_friends_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), NewFriendsActivity.class);
                getActivity().startActivity(intent);
                // Opening the new-friends screen clears the reminder in two places. It reports a
                // count of 0 to the host tab through the callback, hides the local badge, and sets
                // the application-wide flag.
                mFragmentCallBack.updateTabMsg(FragmentCallBack.TABTYPE.TAB_CONTACTS,
                        FragmentCallBack.REMINDTYPE.TAB_REMIND_NEW_MSG, 0);
                unreadRequestCountText.setVisibility(View.GONE);
                QYXApplication.IS_GET_ALL_FRIENDS = true;
            }
        });

        my_groups_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyGroupsActivity.class);
                getActivity().startActivity(intent);
            }
        });
        public_num_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyPublicNumberListActivity.class);
                getActivity().startActivity(intent);
            }
        });
        my_phone_book_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), PhoneBookListActivity.class);
                getActivity().startActivity(intent);
            }
        });

        user_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows of this list come from SortAdapter as SortModel. A row with no friend
                // entity is ignored, and otherwise the friend's cust_id opens the user detail
                // screen.
                SortModel mSortModel = ((SortModel) parent.getAdapter().getItem(position));
                if (mSortModel != null && mSortModel.getmFriendEntity() != null) {
                    ActivityHandle.startUserDetailActivity(getActivity(),
                            mSortModel.getmFriendEntity().cust_id);
                }
            }
        });
        search_result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search list is backed by UserListAdatper, whose items are cast to
                // FriendEntity here. A null item is skipped.
                FriendEntity friendEntity = ((FriendEntity) parent.getAdapter().getItem(position));
                if (friendEntity != null) {
                    ActivityHandle.startUserDetailActivity(getActivity(),
                            friendEntity.cust_id);
                }
            }
        });
        company_contacts_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The company's entid and entname go to DepartmentsListActivity under the extras
                // "entid" and "superior_department".
                CompanyEntity mCompanyEntity = ((CompanyEntity) parent.getAdapter().getItem(position));
                Intent intent = new Intent();
                if (mCompanyEntity != null) {
                    intent.setClass(getActivity(), DepartmentsListActivity.class);
                    intent.putExtra("entid", mCompanyEntity.entid);
                    intent.putExtra("superior_department", mCompanyEntity.entname);

                    startActivity(intent);
                }
            }
        });
        create_company_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), CreateCompanyActivity.class);
                startActivity(intent);
            }
        });
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The filter runs again on every text change, each time building a new result list
                // and adapter.
                searchTextInUsers(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 根据输入框输入值的改变来过滤搜索
     */
    private void searchTextInUsers(CharSequence search_text) {
        // Non-empty input hides the contacts scroll view and shows either the results or the
        // no-data text. Clearing the input restores the scroll view and hides both the result list
        // and the no-data text.
        if (search_text != null && search_text.length() > 0) {
            scroll_view.setVisibility(View.GONE);
            if (TextUtils.isEmpty(search_text)) {
                noDataText.setVisibility(View.GONE);
            } else {
                // Matching is a case-insensitive substring test on nick_name. For example, the
                // query "Li" becomes "li" and matches the nickname "Alice". Each match is read
                // again from FriendDB by cust_id instead of reusing the list entry.
                ArrayList<FriendEntity> tempFirends = new ArrayList<FriendEntity>();
                for (FriendEntity friendEntity : friends) {
                    String charIndex = friendEntity.nick_name;
                    if (friendEntity.nick_name.toLowerCase(Locale.getDefault())
                            .contains(search_text.toString().toLowerCase(Locale.getDefault()))
                            || charIndex.contains(
                            search_text.toString().toLowerCase(Locale.getDefault()))) {
                        tempFirends.add(FriendDB.getFriend(friendEntity.cust_id));
                    }
                }
                if (tempFirends.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                    search_result_listview.setVisibility(View.VISIBLE);
                    // A new adapter is built for each query. Clearing the adapter before setting
                    // the new one makes the list drop its old rows first.
                    adapter = new UserListAdatper(getActivity(), tempFirends);
                    search_result_listview.setAdapter(null);
                    search_result_listview.setAdapter(adapter);
                } else {
                    search_result_listview.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            search_result_listview.setVisibility(View.GONE);
            scroll_view.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads from FriendDB when forced or when nothing has been loaded yet. Building the rows is
     * deferred to handler message 0, which runs on the handler's looper after this call returns.
     * The count label is set on every call, from the current friends size formatted into the
     * total_contacts string with MessageFormat.
     */
    private void refresh(boolean is_refresh) {
        if (is_refresh || friends == null) {
            friends = null;
            friends = FriendDB.getFriends();
            Message msg = myHandler.obtainMessage();
            msg.what = 0;
            myHandler.sendMessage(msg);
        }
        total_contacts.setText(MessageFormat.format(getResources().getString(R.string.total_contacts), friends.size()));
    }

    /**
     * The badge count comes from the application config. A count of 0 or less hides the badge, a
     * count above 99 shows "99+" (for example, 120 → "99+"), and otherwise the number is shown as
     * is (for example, 7 → "7").
     */
    private void SetNewFriends() {
        int count = QYXApplication.config.getIsNewFriend();
        if (count <= 0) {
            unreadRequestCountText.setVisibility(View.GONE);
        } else {
            if (count > 99) {
                unreadRequestCountText.setText("99+");
            } else {
                unreadRequestCountText.setText(count + "");
            }
            unreadRequestCountText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SetNewFriends();
        // Friends are loaded only the first time. Later reloads come from the broadcasts handled
        // by showMsgBroadcastReceiver.
        if (friends == null) {
            refresh(false);
        }
        // Registers for the seven actions that the receiver below handles. It goes through
        // QYXApplication.registerAppReceiver only once, guarded by the null check.
        if (msgBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BroadcastAction.SHOW_NEW_FRIENDS_ACTION);
            intentFilter.addAction(BroadcastAction.DELETE_FRIEND_ACTION);
            intentFilter.addAction(BroadcastAction.ACTION_AGREE_REQUEST);
            intentFilter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND);
            intentFilter.addAction(BroadcastAction.ACTION_REFRESH_ORG);
            intentFilter.addAction(BroadcastAction.ACTION_REFRESH_AVATAR);
            intentFilter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
            msgBroadcastReceiver = new showMsgBroadcastReceiver();
            QYXApplication.registerAppReceiver(getActivity(), msgBroadcastReceiver, intentFilter);
        }
    }

    /**
     * The four friend-change actions force refresh(true) and so rebuild the sorted list. A
     * new-friends broadcast shows the badge with the intent's "count" string extra. The org action
     * asks for the company list again, and the avatar action only redraws the existing rows
     * without reloading.
     */
    public class showMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.DELETE_FRIEND_ACTION)) {
                refresh(true);
            } else if (intent.getAction().equals(BroadcastAction.ACTION_AGREE_REQUEST)) {
                refresh(true);
            } else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_FRIEND)) {
                refresh(true);
            } else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_FRIEND_NAME)) {
                refresh(true);
            } else if (intent.getAction().equals(BroadcastAction.SHOW_NEW_FRIENDS_ACTION)) {
                if (unreadRequestCountText != null) {
                    unreadRequestCountText.setVisibility(View.VISIBLE);
                    unreadRequestCountText.setText(intent.getStringExtra("count"));
                }
            } else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_ORG)) {
                getCompanyContacts();
            } else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_AVATAR)) {
                if (mSortAdapter != null) {
                    mSortAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host is stored before super.onAttach and used later when the new-friends row is
        // clicked.
        mFragmentCallBack = (FragmentCallBack) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        if (msgBroadcastReceiver != null) {
            // Unregisters only when onResume actually created and registered a receiver.
            getActivity().unregisterReceiver(msgBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * For each friend it uses remarks_name if that is non-empty, and nick_name otherwise,
     * converting it with characterParser.getSelling. The first character of the result,
     * uppercased, becomes the section letter. Only A–Z or 0–9 are kept: "zhang" gives "Z", while
     * an empty result gives "", which fails the pattern and becomes "#". The rows are then sorted
     * with pinyinComparator and passed to the adapter.
     */
    private void initData() {
        SourceDateList = new ArrayList<>();
        int size = friends.size();
        for (int i = 0; i < size; i++) {
            SortModel sortModel = new SortModel();
            String pinyin;
            if (!TextUtils.isEmpty(friends.get(i).remarks_name)) {
                pinyin = characterParser.getSelling(friends.get(i).
                        remarks_name);
            } else {
                pinyin = characterParser.getSelling(friends.get(i).nick_name);
            }
            String sortString = "";
            if (!TextUtils.isEmpty(pinyin)) {
                sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
            }
            if (sortString.matches("[A-Z]|[0-9]")) {
                sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
            } else {
                sortModel.setSortLetters("#");
            }
            sortModel.setmFriendEntity(friends.get(i));
            SourceDateList.add(sortModel);
        }
        Collections.sort(SourceDateList, pinyinComparator);
        mSortAdapter.setData(SourceDateList);
    }

    /**
     * Messages 0 and 1 both rebuild the sorted rows. Returning false lets Handler's own
     * handleMessage run as well. refresh sends only what = 0.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                initData();
            } else if (msg.what == 1) {
                initData();
            }
            return false;
        }
    });

    private void getCompanyContacts() {
        // The list is requested with the arguments 1 and 1. A non-empty result fills the company
        // list and hides the create button. A null or empty result sets an empty adapter and shows
        // the create button instead.
        mCompanyHandle.getMyCompanyList(1, 1, new CompanyHandle.IGetMyCompanyListener() {
            @Override
            public void onGetCompanyResult(int callBackType, String errorMess, ArrayList<CompanyEntity> arrayList) {
                if (arrayList != null && arrayList.size() > 0) {
                    mCompanyAdapter = new CompanyAdapter(getActivity(), arrayList, false);
                    company_contacts_listview.setAdapter(mCompanyAdapter);
                    create_company_btn.setVisibility(View.GONE);
                } else {
                    mCompanyAdapter = new CompanyAdapter(getActivity(), new ArrayList<CompanyEntity>(), false);
                    company_contacts_listview.setAdapter(mCompanyAdapter);
                    create_company_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
