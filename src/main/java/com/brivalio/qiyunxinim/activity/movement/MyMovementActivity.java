/*
 * Hosts two tabs of the user's events, the ones joined and the ones published, with one fragment
 * for each. Fragments are found by the tags "joined" and "published". Each is added the first time
 * its tab is chosen; after that it is only hidden or shown, so it keeps its state across switches.
 * The activity registers with the application on create and unregisters on destroy.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.sict.heshiuniversity.R;

/**
 * 我的活动：两个标签页，我参加的（MyJoinedMovementFragment）和我发布的（MyPublishedMovementFragment）；
 * 页面第一次选中时才加入。
 */
public class MyMovementActivity extends FragmentActivity {
    private TextView joinedTab, publishedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_movement_layout);
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.my_movement);
        joinedTab = (TextView) findViewById(R.id.joined_movement_tv);
        publishedTab = (TextView) findViewById(R.id.published_movement_tv);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        joinedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(true);
            }
        });
        publishedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(false);
            }
        });
        selectTab(true);
    }

    /**
     * true selects the joined tab. For example, the first call selectTab(true) finds no fragments
     * and adds "joined". selectTab(false) then hides "joined" and adds "published". A later
     * selectTab(true) hides "published" and shows "joined".
     */
    private void selectTab(boolean joined) {
        joinedTab.setSelected(joined);
        publishedTab.setSelected(!joined);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment show = fm.findFragmentByTag(joined ? "joined" : "published");
        Fragment hide = fm.findFragmentByTag(joined ? "published" : "joined");
        if (hide != null) {
            ft.hide(hide);
        }
        if (show == null) {
            ft.add(R.id.movement_content, joined ? new MyJoinedMovementFragment() : new MyPublishedMovementFragment(),
                    joined ? "joined" : "published");
        } else {
            ft.show(show);
        }
        ft.commit();
        // This runs the commit at once, so a quick second tap finds the fragment just added by its
        // tag instead of adding a duplicate.
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // This pairs with addActivity in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
