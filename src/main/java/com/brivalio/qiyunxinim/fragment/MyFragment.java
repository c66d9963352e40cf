/*
 * Shows the "me" tab. The layout is inflated and wired once per fragment instance and then reused,
 * and each row opens its own activity. onStart refills the avatar, name and signature from the
 * application config every time the fragment starts, so values changed while it was stopped appear
 * when it returns.
 */
package com.brivalio.qiyunxinim.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.movement.MyMovementActivity;
import com.brivalio.qiyunxinim.activity.mycollect.MyCollectListActivity;
import com.brivalio.qiyunxinim.activity.personl.MeDetailActivity;
import com.brivalio.qiyunxinim.activity.personl.QRCodeActivity;
import com.brivalio.qiyunxinim.activity.personl.SettingActivity;
import com.brivalio.qiyunxinim.activity.red.RedActivity;
import com.brivalio.qiyunxinim.activity.wallet.MyRedPagerActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

public class MyFragment extends Fragment {
    private View view;
    private RoundImageView my_avatar;
    private TextView my_name;
    private TextView my_signature;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when the view is null keeps the widget fields and click listeners from
        // being set up twice when the fragment's view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_layout, container, false);
            initView();
            initLisenter();
        }
        // The cached view may still be attached to an earlier container. It is detached so that it
        // can be returned and added to the new one.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        ((TextView) view.findViewById(R.id.title_textview)).setText(getResources().getString(R.string.me));
        // As a tab, this screen hides the shared title bar's back button.
        view.findViewById(R.id.back_layout).setVisibility(View.GONE);

        my_avatar = (RoundImageView) view.findViewById(R.id.my_avatar);
        my_name = (TextView) view.findViewById(R.id.my_name);
        my_signature = (TextView) view.findViewById(R.id.my_signature);
    }

    private void initLisenter() {
        // Each row below opens exactly one activity, and no data is passed in the intents.
        view.findViewById(R.id.me_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MeDetailActivity.class);
                startActivity(intent);
            }
        });
       //  设置
        view.findViewById(R.id.setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        // 钱包
        view.findViewById(R.id.my_wallet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyRedPagerActivity.class);
                startActivity(intent);
            }
        });
        // 红包
        view.findViewById(R.id.my_red_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), RedActivity.class);
                startActivity(intent);
            }
        });
        //  我的收藏
        view.findViewById(R.id.collect_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyCollectListActivity.class);
                startActivity(intent);
            }
        });
        //  我的动态
        view.findViewById(R.id.movement_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyMovementActivity.class);
                startActivity(intent);
            }
        });
        //  我的二维码
        view.findViewById(R.id.qr_code_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        // The widgets used here are bound in initView, and the fragment lifecycle runs
        // onCreateView before onStart. The avatar URL is built from the current user's cust id
        // with the argument 1, and the name and signature are read from the application config.
        my_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1), true);
        my_name.setText(QYXApplication.config.getUserName());
        my_signature.setText(QYXApplication.config.getUserSignature());
        super.onStart();
    }
}
