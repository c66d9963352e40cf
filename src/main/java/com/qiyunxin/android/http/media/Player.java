/*
 * Singleton that owns at most one MediaPlayer. Play releases any current player, prepares the file
 * synchronously and starts it. Completion, errors and setup exceptions all go through Finish,
 * which releases the player and informs the listener.
 */
package com.qiyunxin.android.http.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.qiyunxin.android.http.listener.OnMediaPlayerListener;

/** 全局音频播放器：一次播放一个本地音频文件，结束或出错时（在主线程）告诉监听 */
public class Player {
	private static final Player instance = new Player();
	private MediaPlayer mediaPlayer;
	private OnMediaPlayerListener listener;

	public static Player getInstance() {
		return instance;
	}

	public void SetOnMediaPlayerListener(OnMediaPlayerListener listener) {
		this.listener = listener;
	}

	public boolean GetIsPlaying() {
		return mediaPlayer != null;
	}

	/** 停掉当前播放（不回调监听） */
	public void Stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void Play(String localFilePath) {
		Stop();
		MediaPlayer mp = new MediaPlayer();
		mediaPlayer = mp;
		mp.setOnCompletionListener(m -> Finish(m, null));
		mp.setOnErrorListener((m, what, extra) -> {
			Finish(m, "error " + what + "/" + extra);
			// Returning true marks the error handled, so MediaPlayer does not also fire the
			// completion listener.
			return true;
		});
		try {
			mp.setDataSource(localFilePath);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			String failure = e.toString();
			// Setup failures are posted to the main thread so the listener is reached the same way
			// as for player events.
			new Handler(Looper.getMainLooper()).post(() -> Finish(mp, failure));
		}
	}

	private void Finish(MediaPlayer mp, String failure) {
		// Events from a player that a newer Play call has replaced are dropped, so they cannot
		// stop the new sound.
		if (mp != mediaPlayer) {
			return;
		}
		Stop();
		if (listener == null) {
			return;
		}
		if (failure == null) {
			listener.onPlayComplete();
		} else {
			listener.onFail(failure);
		}
	}
}
