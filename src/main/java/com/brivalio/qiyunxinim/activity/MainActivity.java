/*
 * Startup entry that sends the user to another page and then finishes. When opened from a
 * notification, it goes at once to the tab menu if logged in, also opening new-friends for
 * category 8, or to login otherwise. When opened from the icon, it finishes at once if an existing
 * task was brought forward. Otherwise it shows a splash layout and, after 300 ms, goes to login or
 * signs in.
 */
package com.brivalio.qiyunxinim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.contacts.NewFriendsActivity;
import com.brivalio.qiyunxinim.activity.login.LoginActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.sict.heshiuniversity.R;

/**
 * @Description: 系统启动的时候显示的页面
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //点击通知打开APP，启动MainActivity。
        boolean is_from_notification = getIntent().getBooleanExtra("notification", false);
        if (is_from_notification) {
            if (!QYXApplication.getIsLogoutConfig()) {//登录状态
                Intent intent = new Intent(MainActivity.this, TabMenuActivity.class);
                startActivity(intent);
                // 好友申请通知
                if (getIntent().getIntExtra("category", 0) == 8) {
                    ActivityHandle.startActivity(this, NewFriendsActivity.class, null, -1);
                }
            } else {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            finish();
        } else {//点击App图标
            // The flag is set when the app's task already exists, so finishing here returns the
            // user to that task with no splash.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }

            setContentView(R.layout.activity_main);
            QYXApplication.getInstance().addActivity(this);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Any one of these counts as logged out: the logout flag, an empty phone
                    // number, or an empty access token.
                    if (QYXApplication.getIsLogoutConfig() || TextUtils.isEmpty(QYXApplication.getUserMobilePhone()) ||
                            TextUtils.isEmpty(QYXApplication.getAccessToken())) {//未登录
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    } else {
                        signIn();
                    }
                    finish();
                }
            }, 300);
        }
    }

    private void signIn() {
        // Starts the push connection before the tab menu opens, so the main pages start with it
        // running.
        PushServiceConn conn = PushServiceConn.getInstance(this);
        conn.startConn();
        Intent intent = new Intent(MainActivity.this, TabMenuActivity.class);
        startActivity(intent);
        finish();
    }

    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
