/*
 * Builds the apply tab: a header with the selected company, a banner carousel, the OA application
 * groups for that company, and shortcut tiles to other screens. onCreateView inflates and
 * initialises everything once, and later calls return the cached root. initView must run before
 * initLisenter and the two loaders, because they use the views and the mOaHandle it creates. The
 * company id entid is read from QYXApplication.config, passed to the company picker, used to fetch
 * OA data and checked before any app opens; a picker result that changes it is saved back to
 * config and the OA list is reloaded. A broadcast receiver and onResume both refresh the
 * unread-dynamic badge from config.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h5.common.H5Utils;
import com.pelvalor.android.weight.view.MyGridView;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.OaWebViewActivity;
import com.brivalio.qiyunxinim.activity.attendance.ShakeSignActivity;
import com.brivalio.qiyunxinim.activity.company.AllCompanyListActivity;
import com.brivalio.qiyunxinim.activity.company.CompanyEntity;
import com.brivalio.qiyunxinim.activity.dynamic.DynamicActivity;
import com.brivalio.qiyunxinim.activity.movement.MovementListActivity;
import com.brivalio.qiyunxinim.activity.nearby.NearByPeopelActivity;
import com.brivalio.qiyunxinim.activity.oa.AppEntity;
import com.brivalio.qiyunxinim.activity.oa.AppGroupEntity;
import com.brivalio.qiyunxinim.activity.oa.OaHandle;
import com.brivalio.qiyunxinim.activity.oa.OaModuleAdapter;
import com.brivalio.qiyunxinim.activity.search.SearchPeopleActivity;
import com.brivalio.qiyunxinim.activity.shake.ShakeActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.RotateImageViewEntity;
import com.brivalio.qiyunxinim.widget.DialogUtility;
import com.brivalio.qiyunxinim.widget.MyViewPage;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.brivalio.qiyunxinim.zxing.CaptureActivity;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class ApplyFragment extends Fragment {

    /**
     * Root view, cached across onCreateView calls so inflation and data loading happen only once.
     */
    private View view;

    /**
     * Banner entries; replaced by the getBlan result before myHandler builds the carousel from
     * them.
     */
    private ArrayList<RotateImageViewEntity> _list = new ArrayList<>();

    /**
     * Carousel container; hidden when the banner list comes back null or empty.
     */
    private LinearLayout blan_layout;

    /**
     * Holds one inflated group view per OA application group; cleared before each successful load.
     */
    private   LinearLayout oa_layout;
    /**
     * Number badge for unread dynamics; its text and visibility are set only by setDynamicMsg.
     */
    private TextView unread_dynamic_count_tv;
    private RoundImageView new_msg_avatar;
    private ImageView new_dynamic_iv;

    /**
     * Created and registered on the first onResume only; the null check stops a second
     * registration on later resumes.
     */
    private UnredaMsgReceiver msgReceiver;
    /**
     * Selected company id; 0 means no company is chosen, which blocks opening OA apps.
     */
    private int entid;

    /**
     * Source of the OA groups and the banners; created in initView, so both loaders must run after
     * it.
     */
    private OaHandle mOaHandle;
/**
 * Progress view; shown while OA data loads and hidden when the result arrives, whether it
 * succeeded or failed.
 */
private View loading;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates and loads. Later calls reuse the cached view and do not
        // fetch data again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_apply_layout, container, false);
            initView();
            initLisenter();
            getOaData();
            getBlan();

        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;

    }

    private void initView() {
        mOaHandle = new OaHandle();
        view.findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
        loading =  view.findViewById(R.id.loading);
        ((ImageView) view.findViewById(R.id.title_right_iv)).setImageResource(R.drawable.icon_choose_company);
        ((TextView) view.findViewById(R.id.title_textview)).setText(getResources().getString(R.string.apply));
        view.findViewById(R.id.back_layout).setVisibility(View.GONE);
        oa_layout = (LinearLayout)view.findViewById(R.id.oa_layout);
        unread_dynamic_count_tv = (TextView) view.findViewById(R.id.unread_dynamic_count_tv);
        new_msg_avatar = (RoundImageView) view.findViewById(R.id.new_msg_avatar);
        new_dynamic_iv = (ImageView) view.findViewById(R.id.new_dynamic_iv);
        blan_layout = (LinearLayout) view.findViewById(R.id.blan_layout);
        // The title starts as the apply string and is replaced by the stored company name only
        // when that name is non-empty.
        String companyName = QYXApplication.config.getSelectedCompany();
        if (!TextUtils.isEmpty(companyName)) {
            ((TextView) view.findViewById(R.id.title_textview)).setText(companyName);
        }
        entid = QYXApplication.config.getSelectedCompanyId();
    }

    /**
     * Wires every tile. Each feature has a first and a second tile: the first opens a screen, and
     * each second tile only shows a toast, except movement_layout2, which opens an H5 page.
     */
    private void initLisenter() {
        view.findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 routes the picker's result back to onActivityResult; the
                // current entid is passed along with the choose flag.
                Intent intent = new Intent(getActivity(), AllCompanyListActivity.class);
                intent.putExtra("choose_company", true);
                intent.putExtra("entid", entid);
                startActivityForResult(intent, 100);
            }
        });
        //跳转到动态
        view.findViewById(R.id.dynamic_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DynamicActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.dynamic_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QYXApplication.showToast("功能建设中");
            }
        });
        //跳转到摇一摇
        view.findViewById(R.id.shake_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ShakeActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.shake_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QYXApplication.showToast("功能建设中");
            }
        });
        //跳转到附近的人
        view.findViewById(R.id.people_nearby_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), NearByPeopelActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.people_nearby_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QYXApplication.showToast("功能建设中");
            }
        });
        // 跳转到搜索人
        view.findViewById(R.id.search_people_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchPeopleActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.search_people_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QYXApplication.showToast("功能建设中");
            }
        });
        //跳转到扫一扫
        view.findViewById(R.id.sweep_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.sweep_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QYXApplication.showToast("功能建设中");
            }
        });
        //跳转到活动
        view.findViewById(R.id.movement_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MovementListActivity.class);
                startActivity(intent);
            }
        });
        //打开H5页面
        view.findViewById(R.id.movement_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5Utils.startH5(view.getContext());
            }
        });
    }


    @Override
    public void onResume() {
        // Registration happens once; the receiver is then kept until onDestroy.
        if (msgReceiver == null) {
            msgReceiver = new UnredaMsgReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
            QYXApplication.registerAppReceiver(getActivity(), msgReceiver, filter);
        }

        // Runs on every resume, so unread counts written to config while the fragment was paused
        // show up.
        setDynamicMsg();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The guard covers a fragment destroyed before its first resume, when no receiver exists
        // yet.
        if (msgReceiver != null) {
            getActivity().unregisterReceiver(msgReceiver);
        }
        super.onDestroy();
    }


    /**
     * Shows the loader, then asks mOaHandle for the groups of the current entid. On state 0 the
     * layout is cleared and rebuilt with one view per group, so a reload after a company switch
     * does not stack old groups; a null or empty list leaves it empty. Any other state only shows
     * failMsg as a toast, and only if it has text.
     */
    private void getOaData() {
        loading.setVisibility(View.VISIBLE);
        mOaHandle.getOaData(entid, new OaHandle.IGetOaDataResultListener() {

            @Override
            public void onDataResult(int state, String failMsg, ArrayList<AppGroupEntity> appGroupList) {
                loading.setVisibility(View.GONE);
                if (state == 0) {
                    oa_layout.removeAllViews();
                    if (appGroupList != null && appGroupList.size() > 0) {
                        int size = appGroupList.size();
                        for (int i = 0; i < size; i++) {
                            oa_layout.addView(getOaView(appGroupList.get(i)));
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(failMsg)) {
                        QYXApplication.showToast(failMsg);
                    }
                }
            }
        });
    }

    // 获取轮播图
    private void getBlan() {
        // The result's state and failMsg are ignored; only the list decides. A non-empty list is
        // stored in _list and the container is shown; otherwise the container is hidden.
        mOaHandle.getBlan(new OaHandle.IGetBlanResultListner() {

            @Override
            public void onGetBlanResult(int state, String failMsg, ArrayList<RotateImageViewEntity> blanList) {
                if (blanList != null && blanList.size() > 0) {
                    _list = blanList;
                    blan_layout.setVisibility(View.VISIBLE);
                    // The carousel is built in handleMessage from _list, so _list must be assigned
                    // before this message is sent.
                    myHandler.sendEmptyMessage(0);
                } else {
                    blan_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    // 轮播图
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 0 builds a carousel: it wraps _list in a new MyViewPage and adds its
            // view to blan_layout. Returning false leaves the message unhandled, so
            // Handler.handleMessage also runs.
            if (msg.what == 0) {
                MyViewPage myViewPage = new MyViewPage(getActivity(), _list, R.color.transparent,
                        new MyViewPage.IRotaryPhotoListener() {
                            @Override
                            public void onClicked(RotateImageViewEntity rotateEntity, int position) {
                                // Tapping a banner opens its web_url in OaWebViewActivity; an
                                // entry with no URL does nothing.
                                if (rotateEntity != null && !TextUtils.isEmpty(rotateEntity.web_url)) {
                                    Intent intent = new Intent(getActivity(), OaWebViewActivity.class);
                                    intent.putExtra("url", rotateEntity.web_url);
                                    startActivity(intent);
                                }
                            }
                        });
                blan_layout.addView(myViewPage.getView());
            }
            return false;
        }
    });

    /**
     * When a last-sender id is stored, the avatar shows that sender's avatar with the new-dynamic
     * dot; otherwise it shows the default icon without the dot. The count then sets the badge:
     * below 1 the badge is INVISIBLE and keeps its space, 1 to 99 show as is (42 shows "42"), and
     * above 99 shows "99+" (150 shows "99+"). A visible badge also hides the dot, so the dot and
     * the count never show together.
     */
    private void setDynamicMsg() {
        String lastSendCusId = QYXApplication.config.getDynamicLastSendCustId();
        int count = QYXApplication.config.getDynamicUnreadMsgCount();
        if (!TextUtils.isEmpty(lastSendCusId)) {// 新动态
            new_msg_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(lastSendCusId, 1), true);

            new_dynamic_iv.setVisibility(View.VISIBLE);
        } else {
            new_msg_avatar.setImageResource(R.drawable.icon_dynamic);
            new_dynamic_iv.setVisibility(View.GONE);
        }
        if (count < 1) {
            unread_dynamic_count_tv.setVisibility(View.INVISIBLE);
        } else {
            if (count <= 99) {
                unread_dynamic_count_tv.setText(count + "");
            } else {
                unread_dynamic_count_tv.setText("99+");
            }
            new_dynamic_iv.setVisibility(View.GONE);
            unread_dynamic_count_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the company picker with the same request code 100 and extras as the title button, so
     * the choice lands in onActivityResult.
     */
    private void showNoCompanyDialog() {
        DialogUtility.showDialog(getActivity(), R.string.not_choose_company, R.string.sure, R.string.cancel, true,
                new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        Intent intent = new Intent(getActivity(), AllCompanyListActivity.class);
                        intent.putExtra("choose_company", true);
                        intent.putExtra("entid", entid);
                        startActivityForResult(intent, 100);
                    }
                });
    }

    /**
     * Inflates one group block: the group name as its header and a grid of its apps. No parent is
     * passed to inflate; the caller adds the result to oa_layout.
     */
    private View getOaView(AppGroupEntity appGroupEntity) {
        View oaView = LayoutInflater.from(getActivity()).inflate(R.layout.item_office_layout, null);
        TextView oa_type_tv = (TextView) oaView.findViewById(R.id.oa_type_tv);
        MyGridView oa_gridview = (MyGridView) oaView.findViewById(R.id.oa_gridview);
        oa_type_tv.setText(appGroupEntity.groupname);
        OaModuleAdapter adapter = new OaModuleAdapter(getActivity(),appGroupEntity.arrayList);
        oa_gridview.setAdapter(adapter);

        oa_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With entid 0 (no company chosen), the picker dialog is shown instead of the app.
                if (entid == 0) {
                    showNoCompanyDialog();
                } else {
                    AppEntity mAppEntity = (AppEntity) parent.getAdapter().getItem(position);
                    if (mAppEntity != null) {
                        Intent intent = new Intent();
                        // Type 1 opens the app's url in OaWebViewActivity, and type 2 opens
                        // attendance sign-in; both receive entid.
                        if (mAppEntity.type == 1) {
                            intent.setClass(getActivity(), OaWebViewActivity.class);
                            intent.putExtra("url", mAppEntity.url);
                            intent.putExtra("entid", entid);
                        } else if (mAppEntity.type == 2) {// 考勤签到
                            intent.setClass(getActivity(), ShakeSignActivity.class);
                            intent.putExtra("entid", entid);
                        }
                        startActivity(intent);
                    }
                }
            }
        });
        return oaView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 100 with RESULT_OK and non-null data. Picking the company that
        // is already selected returns early, so nothing is saved or reloaded. A different company
        // updates entid, stores its name and id in config, and sets the title.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            CompanyEntity mCompanyEntity = (CompanyEntity) data
                    .getSerializableExtra("mCompanyEntity");
            if (mCompanyEntity != null) {
                if (entid == mCompanyEntity.entid) {
                    return;
                }
                entid = mCompanyEntity.entid;
                QYXApplication.config.setSelectedCompany(mCompanyEntity.entname);
                QYXApplication.config.setSelectedCompanyId(mCompanyEntity.entid);
                ((TextView) view.findViewById(R.id.title_textview)).setText(mCompanyEntity.entname);
                // 公司切换后重新获取应用数据
                getOaData();

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes the badge when the unread-count broadcast arrives; the filter lists only that
     * action, and onReceive checks the action again.
     */
    public class UnredaMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION)) {
                setDynamicMsg();
            }
        }
    }

}
