/*
 * Shows incoming messages above the lock screen. The window flags let the activity appear over the
 * keyguard and turn the screen on. The message from the launching intent becomes the first list
 * row, and each later broadcast appends a row and wakes the screen by taking a wake lock and
 * disabling the keyguard. A timer calls closeWakeLock every 300 ms, so each wake lasts only until
 * the next tick. The main thread and the timer thread share the lock fields, so both lock methods
 * are synchronized. onDestroy stops the timer, unregisters the receiver and releases any lock
 * still held.
 */
package com.brivalio.qiyunxinim.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvalor.android.protocol.QyxMsg;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.adapter.LockScreenMessageAdapter;
import com.brivalio.qiyunxinim.configuration.ShareData;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <P>Description: 锁屏的消息</P>
 */
public class LockScreenMsgActivity extends Activity {

    private ListView new_msg_listview;
    private LockScreenMessageAdapter adapter = null;
    private PowerManager mPowerManager;
    private KeyguardManager mKeyguardManager;
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private MsgReceiver msgReceiver;
    private Timer timer = null;
    private ImageView colse_iv;

    protected void onCreate(Bundle savedInstanceState) {
        // These flags let the window show over the keyguard and switch the screen on when the
        // activity starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);//锁屏界面显示

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_screen_msg_layout);
        QYXApplication.getInstance().addActivity(this);

        initView();
        initListener();
        initData();

        // The launching intent must carry extras with a "message" parcelable, because getExtras()
        // returns null when the intent has none.
        QyxMsg message = getIntent().getExtras().getParcelable("message");
        // The adapter is created in initData, so this call has to come after it.
        adapter.addData(message);

        // Both managers are set before the receiver is registered in onResume, so acquireWakeLock
        // never runs without them.
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        wakeTimer();

    }

    private void initView() {
        colse_iv = (ImageView) findViewById(R.id.colse_iv);
        new_msg_listview = (ListView) findViewById(R.id.new_msg_listview);
    }

    private void initListener() {
        colse_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
        adapter = new LockScreenMessageAdapter(this, new ArrayList<QyxMsg>());
        new_msg_listview.setAdapter(adapter);
    }

    protected void onResume() {
        super.onResume();

        // The null check stops repeated onResume calls from registering a second receiver. The
        // receiver stays registered until onDestroy.
        if (msgReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            // This action string must match the one checked in MsgReceiver.onReceive.
            intentFilter.addAction(QYXApplication.getInstance().getAppPackageName() + ".new.msg.show.activity_ACTION");
            msgReceiver = new MsgReceiver();
            QYXApplication.registerAppReceiver(this, msgReceiver, intentFilter);
        }
        ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_LOCKE_SCREEN);
    }

    private synchronized void acquireWakeLock() {
        // Releasing first means a burst of messages replaces the lock instead of stacking several
        // held locks.
        closeWakeLock();
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, not just keep it on.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");
        mWakeLock.acquire();
        mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        mKeyguardLock.disableKeyguard();
    }

    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void wakeTimer() {
        timer = new Timer();
        // The first run comes after 300 ms, then every 300 ms on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 定时释放唤醒锁并恢复锁屏
                closeWakeLock();

            }
        }, 300, 300);
    }

    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
        // Releases a lock taken by a message that arrived after the last timer tick.
        closeWakeLock();
        QYXApplication.getInstance().removeActivity(this);
        // Clears the current-page marker set in onResume, unless the page below has already set
        // its own on resuming.
        if (ShareData.getInstance().getCurPage() == QYXApplication.PAGE.PAGE_LOCKE_SCREEN) {
            ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
        }
        super.onDestroy();
    }

    private synchronized void closeWakeLock() {
        // Nulling the field makes repeated calls release the wake lock only once.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
    }

    private class MsgReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String intent_action = intent.getAction();
            if (intent_action.equals(QYXApplication.getInstance().getAppPackageName() + ".new.msg.show.activity_ACTION")) {
                QyxMsg message = intent.getParcelableExtra("message");
                // A broadcast without a message adds no row and does not wake the screen.
                if (adapter != null && message != null) {
                    adapter.addData(message);
                    acquireWakeLock();
                }
            }
        }
    }

}
