/*
 * Lets the user shake the phone to be matched with one nearby user. onCreate starts a location
 * lookup that fills lLatitude and lLongitude. onResume builds a fresh shake listener, and onPause
 * and onDestroy drop it. A shake stops the listener and plays an animation, a vibration and a
 * sound. Two seconds later the activity either closes, when there is no location yet, or requests
 * a match. Both request callbacks post message 1 to myHandler, which hides the loader and re-arms
 * the listener. Tapping the shown user opens that user's detail screen.
 */
package com.brivalio.qiyunxinim.activity.shake;

import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.weight.listener.ShakeListener;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.io.IOException;

public class ShakeActivity extends BaseActivity {
	private ShakeListener mShakeListener = null;
	private Vibrator mVibrator;
	private TextView nameTv;
	private TextView distanceTv;
	private ImageView sexIv;
	private RoundImageView avatarIv;
	private LinearLayout loading_layout;
	private RelativeLayout userLayout;
	/**
	 * Stays empty until a match succeeds, and the click handler ignores taps while it is empty.
	 */
	private String cust_id="";
	private MediaPlayer BackgroundMediaPlayer;
	/**
	 * Holds the asset last loaded into the player, so playSound can restart the same clip without
	 * reloading it.
	 */
	private String soundName="";
	private String lLatitude;
	private String lLongitude;
	/**
	 * Set while a request is in flight, so getShakePeople sends at most one at a time. Both
	 * callbacks clear it.
	 */
	private boolean getData=false;
	private TextView no_people_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_shake_layout);
		initView();
		initListener();
		backListener(null);
		getLoaction();

	}


	@Override
	protected void initView() {
		TextView title_tv=(TextView)this.findViewById(R.id.title_textview);
		title_tv.setText(R.string.shake);
		nameTv=(TextView)findViewById(R.id.name_tv);
		no_people_tv=(TextView)findViewById(R.id.no_people_tv);
		distanceTv=(TextView)findViewById(R.id.distance_tv);
		sexIv=(ImageView)findViewById(R.id.sex_iv);
		avatarIv=(RoundImageView)findViewById(R.id.avatar_iv);
		loading_layout=(LinearLayout)findViewById(R.id.loading_layout);
		userLayout=(RelativeLayout)findViewById(R.id.user_layout);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.user_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!TextUtils.isEmpty(cust_id)) {
					ActivityHandle.startUserDetailActivity(ShakeActivity.this, cust_id);
				}
			}
		});

	}

	private void initShake() {
		// The vibrator is kept across resumes, while the listener is rebuilt each time because
		// onPause nulls it.
		if(mVibrator == null) {
			mVibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
		}
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				startShakeAnim();
				startVibrator();
				// Stopping here keeps further shakes from retriggering until myHandler restarts
				// the listener after the request ends.
				mShakeListener.stop();
				playSound("shake_sound_male.mp3",false);
				userLayout.setVisibility(View.GONE);
				no_people_tv.setVisibility(View.GONE);
				// The 2000 ms delay lets the animation and vibration run before the match sound
				// plays and the request goes out.
				new Handler().postDelayed(new Runnable(){
					public void run() {
						playSound("shake_match.mp3",false);
						mVibrator.cancel();
						// If the location callback has not delivered coordinates by now, the
						// screen closes rather than querying without them.
						if(TextUtils.isEmpty(lLatitude)||TextUtils.isEmpty(lLongitude)){
							finish();
						}else {
							getShakePeople();
						}

					}
				}, 2000);

			}
		});
	}


	//振动准备
	private void startVibrator() {
		// The pattern gives durations in ms: wait 500, vibrate 200, wait 500, vibrate 200. A
		// repeat index of -1 plays it once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);  //振动
	}


	/**
	 * 摇一摇动画
	 *
	 */
	private void startShakeAnim(){
		//上面
		Animation ani_shake_top = AnimationUtils.loadAnimation(this,R.anim.up_shaketop);

		ImageView viewpager_shake_top = (ImageView) findViewById(R.id.viewpager_shake_top);
		viewpager_shake_top.startAnimation(ani_shake_top);
		//下面
		Animation ani_shake_bottom = AnimationUtils.loadAnimation(this,R.anim.down_shakebottom);
		ImageView viewpager_shake_bottom = (ImageView) findViewById(R.id.viewpager_shake_bottom);
		viewpager_shake_bottom.startAnimation(ani_shake_bottom);
	}


	private void getShakePeople(){
		if(!getData) {
			getData=true;
			loading_layout.setVisibility(View.VISIBLE);

			GetShakePeopleInvokItem item = new GetShakePeopleInvokItem(lLongitude, lLatitude);
			HttpRequestAsyncTaskQueue.getInstance()
					.AddTask(new HttpTextAsyncTask(item).SetRequestType(0)
							, new OnHttpRequestTextListener() {
						@Override
						public void OnFail(boolean isCache, String reason) {
							getData=false;
							// On failure the loader is hidden and shaking is re-armed, while the
							// result views stay hidden as onShake left them.
							myHandler.sendEmptyMessage(1);
						}

						@Override
						public void OnProgress(long total_bytes, long downloaded_bytes) {

						}

						@Override
						public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
							getData=false;
							// Message 1 is sent before the result is examined, so the loader hides
							// and shaking re-arms even when the result is null.
							myHandler.sendEmptyMessage(1);
							GetShakePeopleInvokItem.GetShakePeopleInvokItemResult result = ((GetShakePeopleInvokItem) item).getOutput();
							if (result != null) {
								if (result.status == 0) {
									cust_id = result.custid;
									nameTv.setText(result.nickname);
									distanceTv.setText(result.distance);
									avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(result.custid, 1));
									// sex 1 shows the male icon. Any other value, including the 0
									// left by a missing field, shows the female icon.
									if (result.sex == 1) {
										sexIv.setImageResource(R.drawable.icon_man);
									} else {
										sexIv.setImageResource(R.drawable.icon_woman);
									}
									userLayout.setVisibility(View.VISIBLE);
								} else {
									// A non-zero status, such as the 1 set for an unparsable
									// reply, shows the no-people text.
									no_people_tv.setVisibility(View.VISIBLE);
									userLayout.setVisibility(View.GONE);
								}
								loading_layout.setVisibility(View.GONE);
							}
						}
					});
		}
	}



	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Only what == 1 is acted on. Returning false passes the message on to the Handler's
			// own handleMessage.
			if(message.what == 1){
				if(loading_layout != null){
					loading_layout.setVisibility(View.GONE);
					if(mShakeListener != null){
						mShakeListener.start();
					}
				}
			}

			return false;
		}
	});


	/**
	 * All clips share one MediaPlayer. A name equal to the last one, ignoring case, only starts
	 * playback if it is not already playing. Any other name stops and resets the player, sets
	 * looping, loads the asset, prepares it synchronously and starts it.
	 */
	private void playSound(String name,boolean isLoop) {
		if(BackgroundMediaPlayer == null) {
			BackgroundMediaPlayer = new MediaPlayer();
		}
		if(BackgroundMediaPlayer != null) {
			if(name.equalsIgnoreCase(soundName)) {
				if(!BackgroundMediaPlayer.isPlaying())
					BackgroundMediaPlayer.start();
				return;
			}
			BackgroundMediaPlayer.stop();
			BackgroundMediaPlayer.reset();
			BackgroundMediaPlayer.setLooping(isLoop);
			AssetManager am = getAssets();
			// The asset descriptor is closed when this block exits, which is after prepare and
			// start.
			try (AssetFileDescriptor afd = am.openFd(name)) { //name的值为要播放的音频文件例如"test.mp3"
				BackgroundMediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
				BackgroundMediaPlayer.prepare();
				BackgroundMediaPlayer.start();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		soundName=name;
	}


	@Override
	protected void onResume() {
		initShake();
		super.onResume();
	}




	@Override
	protected void onPause() {
		super.onPause();
		if (mShakeListener != null) {
			// Nulling the listener makes myHandler's restart do nothing while paused, and onResume
			// builds a new one.
			mShakeListener.stop();
			mShakeListener = null;
		}
		//暂停语音播放
		if(BackgroundMediaPlayer != null && BackgroundMediaPlayer.isPlaying()) {
			// The clip is only paused, so a later playSound with the same name resumes it instead
			// of reloading.
			BackgroundMediaPlayer.pause();
		}
	}

	private void getLoaction(){
		QYXApplication.getInstance().GetBaiduLoacationUtil().getGoogleLoaction(new IGetLocationListener() {
			@Override
			public void onSuccess(BDLocation location) {
				// The coordinates are stored as decimal strings and remain null until this
				// callback runs.
				lLatitude=location.getLatitude()+"";
				lLongitude=location.getLongitude()+"";
			}

			@Override
			public void onFail() {
				// Without a location the screen cannot query, so it closes.
				finish();
			}
		});

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
		if (BackgroundMediaPlayer != null) {
			BackgroundMediaPlayer.release();
			BackgroundMediaPlayer = null;
			// Clearing the name keeps a newly created player from being treated as already holding
			// the old clip.
			soundName = "";
		}

	}


}
