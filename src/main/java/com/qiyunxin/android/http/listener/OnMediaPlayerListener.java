/*
 * Callbacks from Player; onPlayComplete and onFail arrive after the player has been released.
 */
package com.qiyunxin.android.http.listener;

/** 音频播放的回调 */
public interface OnMediaPlayerListener {
	void onSeekComplete(int arg0, int arg1, int arg2, int arg3);

	void onPlayComplete();

	void onFail(String log);
}
