/*
 * Runs shake-to-sign attendance. At creation it locates the device, shows the address and a static
 * map image, and stores the coordinates that every submission uses. While the screen is resumed, a
 * shake with a known location animates the screen, vibrates, plays a sound and pauses shake
 * detection. Two seconds later it submits an attendance record of the selected type, then resumes
 * detection. Tabs choose the record type, the map row opens a location picker that replaces the
 * coordinates, and a popup menu opens the settings or statistics screens for the same entity.
 */
package com.brivalio.qiyunxinim.activity.attendance;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.baidu.location.BDLocation;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.weight.listener.ShakeListener;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.map.baidu.LocationActivtiy;
import com.brivalio.qiyunxinim.callback.IPopupWindowListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.entities.PopupEntity;
import com.brivalio.qiyunxinim.views.MyPopupWindow;
import com.sict.heshiuniversity.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 摇一摇签到
 */
public class ShakeSignActivity extends BaseActivity {
    /**
     * Stay 0 until a location arrives. onShake treats a zero in either coordinate as having no
     * location.
     */
    private double latitude, longitude;
    private TextView position_tv, fieldTv, signInTv, signOutTv;
    private ImageView success_iv, fieldIv, signOutIv, signInIv;
    /**
     * Name of the asset currently loaded in the media player. playSound compares against it to
     * decide whether it must reload the player.
     */
    private String soundName = "";
    private MediaPlayer BackgroundMediaPlayer;
    private MaskImageView position_iv;
    /**
     * Created in each onResume and set to null in each onPause, so it exists only while the screen
     * is in the foreground.
     */
    private ShakeListener mShakeListener = null;
    private Vibrator mVibrator;
    private MyPopupWindow myPopupWindow;
    private AttendanceHandle mAttendanceHandle = new AttendanceHandle();
    private int entid = -1;
    /**
     * Record type sent with each submission: 1 for field work or sign-in, 2 for sign-out.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shake_attend_layout);

        entid = getIntent().getIntExtra("entid", -1);

        initView();
        initListener();
        backListener(null);
        getLoaction();
    }


    /**
     * 摇一摇
     */
    private void initShake() {
        if (mVibrator == null) {
            // The vibrator is fetched once and reused across resumes. The shake listener, by
            // contrast, is rebuilt every time this method runs.
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }

        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {
                if (latitude != 0 && longitude != 0) {
                    startShakeAnim();
                    startVibrator();
                    // Detection is stopped for the two-second wait so that repeated shakes cannot
                    // queue extra submissions.
                    mShakeListener.stop();
                    playSound("shake_sound_male.mp3", false);

                    // The Handler is bound to the main thread's looper, so the submission and
                    // second sound run on the UI thread. They still run if the screen has paused
                    // in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            attendance();
                            playSound("shake_match.mp3", false);
                            // onPause may have set the listener to null during the delay. In that
                            // case detection is left to the next onResume.
                            if (mShakeListener != null) {
                                mShakeListener.start();
                            }
                        }
                    }, 2000);

                } else {
                    QYXApplication.showToast(R.string.address_error);
                }

            }
        });
    }

    /**
     * 震动
     */
    private void startVibrator() {
        // The first entry is a delay and then the values alternate between on and off. That gives
        // a 500 ms wait, 200 ms of vibration, a 500 ms pause and another 200 ms of vibration.
        // Repeat index -1 plays the pattern once.
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }


    /**
     * 摇晃动画
     */
    private void startShakeAnim() {
        Animation ani_shake_top = AnimationUtils.loadAnimation(this, R.anim.up_shaketop);
        ImageView iv_ul = (ImageView) findViewById(R.id.viewpager_shake_top);
        iv_ul.startAnimation(ani_shake_top);

        Animation ani_shake_bottom = AnimationUtils.loadAnimation(this, R.anim.down_shakebottom);
        ImageView iv_dl = (ImageView) findViewById(R.id.viewpager_shake_bottom);
        iv_dl.startAnimation(ani_shake_bottom);
    }


    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.shake_attend);
        success_iv = (ImageView) findViewById(R.id.success_iv);
        fieldTv = (TextView) findViewById(R.id.field_tv);
        signInTv = (TextView) findViewById(R.id.sign_in_tv);
        signOutTv = (TextView) findViewById(R.id.sign_out_tv);
        fieldIv = (ImageView) findViewById(R.id.field_iv);
        signOutIv = (ImageView) findViewById(R.id.sign_out_iv);
        signInIv = (ImageView) findViewById(R.id.sign_in_iv);
        position_iv = (MaskImageView) findViewById(R.id.position_iv);
        position_tv = (TextView) findViewById(R.id.position_tv);
        findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.title_right_iv)).setImageResource(R.drawable.icon_more);
        findViewById(R.id.position_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHandle.startActivity(ShakeSignActivity.this, LocationActivtiy.class, null, 100);
            }
        });

        myPopupWindow = new MyPopupWindow(this, getPopData(), new IPopupWindowListener() {
            @Override
            public void itemClick(int index) {
                // The indexes match the ids given in getPopData: 1 is settings and 2 is
                // statistics. Both screens receive the same entid.
                if (index == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("entid", entid);
                    Utils.startActivity(ShakeSignActivity.this, ChooseAttendanceTypeActivity.class, bundle);
                } else if (index == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("entid", entid);
                    Utils.startActivity(ShakeSignActivity.this, SetSignInTimeActivity.class, bundle);
                }
            }
        });


    }

    @Override
    protected void initListener() {
        findViewById(R.id.title_right_iv_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPopupWindow != null) {
                    myPopupWindow.show(v);
                }
            }
        });

        findViewById(R.id.field_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelected(1);
            }
        });
        findViewById(R.id.sign_in_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelected(2);
            }
        });
        findViewById(R.id.sign_out_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelected(3);
            }
        });
    }


    private ArrayList<PopupEntity> getPopData() {
        ArrayList<PopupEntity> arrayList = new ArrayList<>();
        // The third argument, 1 or 2, is the number that the itemClick handler in initView
        // compares against.
        PopupEntity entity1 = new PopupEntity(R.drawable.icon_start_chat, R.string.setting, 1);
        PopupEntity entity2 = new PopupEntity(R.drawable.icon_add_friends, R.string.statistics, 2);
        arrayList.add(entity1);
        arrayList.add(entity2);
        return arrayList;
    }

    /**
     * Field work and sign-in both set type 1, and only sign-out sets type 2. The three branches
     * differ mainly in which icon and label they highlight. Any other value changes nothing.
     */
    private void updateSelected(int _type) {
        if (_type == 1) {
            //外勤
            type = 1;
            fieldTv.setTextColor(getResources().getColor(R.color.the_main_color_normal));
            fieldIv.setImageResource(R.drawable.icon_feild_selected);
            signOutIv.setImageResource(R.drawable.icon_sign_out);
            signInIv.setImageResource(R.drawable.icon_sign_in);
            signOutTv.setTextColor(getResources().getColor(R.color.the_color_gray));
            signInTv.setTextColor(getResources().getColor(R.color.the_color_gray));
        } else if (_type == 2) {
            //签到
            type = 1;
            signInTv.setTextColor(getResources().getColor(R.color.the_main_color_normal));
            signInIv.setImageResource(R.drawable.icon_sign_in_selected);
            signOutIv.setImageResource(R.drawable.icon_sign_out);
            fieldIv.setImageResource(R.drawable.icon_feild);
            signOutTv.setTextColor(getResources().getColor(R.color.the_color_gray));
            fieldTv.setTextColor(getResources().getColor(R.color.the_color_gray));
        } else if (_type == 3) {
            //签退
            type = 2;

            signOutTv.setTextColor(getResources().getColor(R.color.the_main_color_normal));
            signOutIv.setImageResource(R.drawable.icon_sing_out_selected);
            signInIv.setImageResource(R.drawable.icon_sign_in);
            fieldIv.setImageResource(R.drawable.icon_feild);
            signInTv.setTextColor(getResources().getColor(R.color.the_color_gray));
            fieldTv.setTextColor(getResources().getColor(R.color.the_color_gray));
        }
    }


    /**
     * 获取位置
     */
    private void getLoaction() {
        QYXApplication.getInstance().GetBaiduLoacationUtil().getGoogleLoaction(new IGetLocationListener() {
            @Override
            public void onSuccess(BDLocation location) {
                // The host comes from a system property with a built-in default. The fixed
                // parameters request a 280 by 140 image at zoom 11 and scale 2.
                String host = System.getProperty("baidu.staticmap.url", "http://api.map.baidu.com/staticimage/v2") + "?mcode=YOUR_SHA1_FINGERPRINT;com.brivalio.qiyunxinim";
                String params = "&ak=YOUR_BAIDU_MAP_AK&width=280&height=140&zoom=11&scale=2&center=";
                // The map center is written as longitude then latitude.
                String url = host + params + location.getLongitude() + "," + location.getLatitude();
                position_tv.setText(location.getAddrStr());
                position_iv.SetUrl(url);
                // Stores the location exactly as reported. A location picked later is stored after
                // conversion in onActivityResult instead.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void playSound(String soundFileName, boolean loop) {
        if (BackgroundMediaPlayer == null)
            BackgroundMediaPlayer = new MediaPlayer();

        if (BackgroundMediaPlayer == null)
            return;

        // When the same file is requested again, the player is only restarted if it is not already
        // playing. Since shake_sound_male and shake_match alternate, each shake usually reloads
        // the player.
        if (soundFileName.equalsIgnoreCase(soundName)) {
            if (!BackgroundMediaPlayer.isPlaying()) {
                BackgroundMediaPlayer.start();
            }
            return;
        }

        BackgroundMediaPlayer.stop();
        // reset returns the player to its idle state, which setDataSource requires.
        BackgroundMediaPlayer.reset();
        BackgroundMediaPlayer.setLooping(loop);

        AssetManager am = getAssets();
        // Closing the asset descriptor after prepare is allowed, because MediaPlayer lets the
        // caller close the descriptor once setDataSource returns.
        try (AssetFileDescriptor afd = am.openFd(soundFileName)) {
            BackgroundMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            BackgroundMediaPlayer.prepare();
            BackgroundMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        soundName = soundFileName;
    }

    @Override
    protected void onResume() {
        // The listener is rebuilt here because onPause discards it.
        initShake();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mShakeListener != null) {
            mShakeListener.stop();
            // Setting it to null is what makes the delayed runnable in onShake skip restarting
            // detection.
            mShakeListener = null;
        }
        if (BackgroundMediaPlayer != null) {
            if (BackgroundMediaPlayer.isPlaying()) {
                BackgroundMediaPlayer.pause();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BackgroundMediaPlayer != null) {
            BackgroundMediaPlayer.release();
            BackgroundMediaPlayer = null;
            // Clearing the name means a new player created afterwards never matches the old file
            // and always loads its data source.
            soundName = "";
        }
    }

    private void attendance() {
        // entid goes as a string, "-1" if it was missing. Longitude is passed before latitude.
        mAttendanceHandle.addAttendance(entid + "", type, longitude + "", latitude + "", new AttendanceHandle.IAttendanceResultListener() {
            @Override
            public void onResult(int status, String msg) {
                if (status == 0) {
                    // A successful type 1 record only plays the success animation. A successful
                    // type 2 record shows the server message instead.
                    if (type == 1) {
                        show();
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            QYXApplication.showToast(msg);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String host = System.getProperty("baidu.staticmap.url", "http://api.map.baidu.com/staticimage/v2") + "?mcode=YOUR_SHA1_FINGERPRINT;com.brivalio.qiyunxinim";
            String params = "&ak=YOUR_BAIDU_MAP_AK&width=280&height=140&zoom=11&scale=2&center=";
            // The map is centered on the picked coordinates as they arrive. The stored coordinates
            // below go through baiduToGaode first, so the map and the submitted values can differ.
            String url = host + params + data.getDoubleExtra("longitude", 0) + "," + data.getDoubleExtra("latitude", 0);
            position_iv.SetUrl(url);
            String address = data.getStringExtra("address");
            if (!TextUtils.isEmpty(address)) {
                position_tv.setText(address);
            }

            // Missing extras default to 0. If both are 0, the next shake is refused unless the
            // conversion makes them non-zero.
            double[] la_lg = BaiDuMapUtil.baiduToGaode(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
            latitude = la_lg[0];
            longitude = la_lg[1];
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void show() {

        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(1000);
        // Fill-after keeps the image at full opacity once the 1000 ms fade finishes.
        aa.setFillAfter(true);
        success_iv.startAnimation(aa);
        success_iv.setVisibility(View.VISIBLE);

        // Fires 3000 ms after the fade-in starts, so the image stays fully visible for about 2
        // seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gone();
            }
        }, 3000);
    }

    private void gone() {
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        // Fades out over 1500 ms and then sets the view to GONE, so it no longer takes up layout
        // space.
        aa.setDuration(1500);
        aa.setFillAfter(true);
        success_iv.startAnimation(aa);
        success_iv.setVisibility(View.GONE);
    }

}
