/*
 * Offers four file sources for sending in chat and returns the user's choice to the calling
 * screen. Each row starts a picker for a result through ActivityHandle.startActivity.
 * onActivityResult then hands back a SendFile under the "send_file" extra and finishes. The image
 * picker is capped at one photo. The music, download and other-file rows all share
 * CHOOSE_MUSIC_CODE and expect their picker to return a ready SendFile.
 */
package com.brivalio.qiyunxinim.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.util.ArrayList;

public class ChooseSendFileActivity extends BaseActivity {

	/**
	 * Shared by three pickers, whose results are all handled the same way.
	 */
	private final int CHOOSE_MUSIC_CODE = 100;

	private final int CHOOSE_PIC_CODE = 110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_send_file_type);
		QYXApplication.getInstance().addActivity(this);

		((TextView) findViewById(R.id.title_textview)).setText(
				getResources().getString(R.string.local_file));
		backListener(null);

		findViewById(R.id.choose_image_file_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// Starts with nothing selected and allows a single image, so the result
						// list normally holds one item.
						bundle.putInt("selected_count", 0);
						bundle.putInt("max_select_count", 1);
						ActivityHandle.startActivity(ChooseSendFileActivity.this,
								PhotoActivity.class, bundle, CHOOSE_PIC_CODE);
					}
				});

		findViewById(R.id.choose_music_file_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("is_music", true);
						ActivityHandle.startActivity(ChooseSendFileActivity.this,
								LocalMusicActivity.class, bundle, CHOOSE_MUSIC_CODE);
					}
				});

		findViewById(R.id.choose_download_file_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same picker as the music row, but without the is_music flag.
						ActivityHandle.startActivity(ChooseSendFileActivity.this,
								LocalMusicActivity.class, null, CHOOSE_MUSIC_CODE);
					}
				});

		findViewById(R.id.choose_other_file_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityHandle.startActivity(ChooseSendFileActivity.this,
								FolderListActivity.class, null, CHOOSE_MUSIC_CODE);
					}
				});
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The picker already built the SendFile, so its Intent is passed straight back to the
			// caller.
			if (requestCode == CHOOSE_MUSIC_CODE) {
				SendFile mSendFile = data
						.getParcelableExtra("send_file");
				data.putExtra("send_file", mSendFile);
				setResult(RESULT_OK, data);
				finish();
			} else if (requestCode == CHOOSE_PIC_CODE) {
				ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data
						.getSerializableExtra("gl_arr");
				if (select_gl_arr.size() > 0) {
					for (int i = 0; i < select_gl_arr.size(); i++) {
						String path = select_gl_arr.get(i).getPath();

						// Size is read from disk; a zero length, which File.length also gives for
						// a missing file, sets no result.
						File file=new File(path);
						long mSize=file.length();
						if(mSize>0) {
							String mName = file.getName();
							SendFile mSendFile = new SendFile();
							mSendFile.filePath = path;
							// fileSize holds getFileSize's display form of the byte count, passed
							// in as a string.
							mSendFile.fileSize = mSendFile.getFileSize(mSize+"");
							mSendFile.fileName = mName;
							data.putExtra("send_file", mSendFile);
							setResult(RESULT_OK, data);
						}
						// finish runs whether or not a result was set, so a zero-length image
						// leaves the caller with RESULT_CANCELED and no SendFile.
						finish();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
