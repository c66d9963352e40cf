/*
 * Shows one received file message and lets the user download or open it. onCreate reads the QyxMsg
 * extra and fills in the name, size and type. It sets the button to download or open, first
 * checking a local copy found by file hash. The button's label serves as the state: a click
 * compares it with string resources to choose downloadFile or openFileBySys. downloadFile runs on
 * a background thread and reports through myHandler with codes 0 (done), 1 (progress) and 2
 * (failed). On success it saves the path on the message and in the database, then broadcasts the
 * message.
 */
package com.brivalio.qiyunxinim.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.IDownloadProgress;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.DownloadFileEntity;
import com.brivalio.qiyunxinim.entities.FileType;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.brivalio.qiyunxinim.entities.chatbean.AttachModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgFileModel;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.util.Locale;

public class DownloadFileActivity extends BaseActivity {

	private FileUtils fileUtils = new FileUtils("QiYunXin");
	private TalkMsgManager takeMsgManager = new TalkMsgManager();//数据库

	private QyxMsg message = null; //消息实体
	private TextView file_size; // 文件大小
	private TextView file_name; //文件名称
	private TextView file_type_name; //文件后缀
	private Button download_btn; //下载按钮
	private ProgressBar download_progressBar; //下载进度
	private SendFile mSendFile = null;//发送文件实体

	/**
	 * Extension taken after the first dot of the file name; while empty it blocks both download
	 * and open.
	 */
	private String end = "";
	/**
	 * Download address built from the attachment's file id and hash; an empty value blocks
	 * downloading.
	 */
	private String fileDownloadPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file_activity);
		QYXApplication.getInstance().addActivity(this);
		mSendFile = new SendFile();
		initView();
		backListener(null);

		//获得传过来的消息实体
		message = (QyxMsg) getIntent().getExtras().getParcelable("mQyxMsg");
		AttachModel attachModel = null;
		MsgFileModel msgFileModel = (MsgFileModel) message.baseContentModel;
		if (msgFileModel != null) {
			attachModel = (AttachModel) msgFileModel.getAttachmentModel();
			fileDownloadPath = APIConfiguration.getFileDownloadPath(attachModel.getFileId(), attachModel.getFileHash());
			file_size.setText(mSendFile.getFileSize(msgFileModel.getSize()));
			file_name.setText(msgFileModel.getName());
			try {
				// e.g. "notes.tar.gz" gives "tar.gz"; a name with no dot gives the whole name,
				// since indexOf returns -1 and 1 is added. Any exception leaves end empty.
				end = msgFileModel.getName().substring(msgFileModel.getName().indexOf(".") + 1, msgFileModel.getName().length());
			} catch (Exception e) {
			}
			file_type_name.setText(FileType.getFileTypeName(msgFileModel.getName()));
		}
		// A missing model, or one with neither a name nor a size, disables the button with a
		// no-file label.
		if (msgFileModel == null || (TextUtils.isEmpty(msgFileModel.getName()) && TextUtils.isEmpty(msgFileModel.getSize()))) {
			download_btn.setText(getResources().getString(R.string.no_file));
			download_progressBar.setVisibility(View.GONE);
			download_btn.setBackgroundResource(R.drawable.button_bg_gray);
			download_btn.setTextColor(getResources().getColor(R.color.CLR8C8C8C));
			download_btn.setEnabled(false);
		} else {
			// This branch is only reached with a non-null msgFileModel, so attachModel has been
			// read; a known local path goes straight to the open state.
			if (!TextUtils.isEmpty(attachModel.getFileLocalPath())) {
				download_btn.setText(getResources().getString(R.string.open_file));
			} else {
				try {
					// Otherwise look for an earlier download by hash and extension; a non-empty
					// file becomes the attachment's local path.
					File file = fileUtils.getFile(attachModel.getFileHash(), end);
					if (file.exists() && file.length() > 0) {
						attachModel.setFileLocalPath(file.getAbsolutePath());
						download_btn.setText(getResources().getString(R.string.open_file));
						download_progressBar.setVisibility(View.GONE);
					} else {
						download_btn.setText(getResources().getString(R.string.download_file));
						download_progressBar.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {

				}
			}

		}

		//下载按钮
		download_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label, not a flag, decides the action, so any label set elsewhere must match
				// these string resources exactly.
				if (download_btn.getText().equals(getResources().getString(R.string.download_file))) { //下载文件
					if (TextUtils.isEmpty(end) || TextUtils.isEmpty(fileDownloadPath)) {
						return;
					} else {
						boolean is_have_network = Utils.isNetworkConnected(QYXApplication.getAppContext());
						if (!is_have_network) {
							QYXApplication.showToast(getResources().getString(R.string.no_network));
						} else {
							// Disabled so a second tap cannot start another download; myHandler
							// enables it again on code 0 or 2.
							download_btn.setEnabled(false);
							downloadFile();
						}
					}
				} else if (download_btn.getText().equals(getResources().getString(R.string.open_file))) { //打开文件
					openFileBySys(); //打开文件
				}
			}
		});
	}

	/**
	 * 下载文件
	 */
	private void downloadFile() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String localFilePath = "";
				String fileName = "";
				MsgFileModel msgFileModel = (MsgFileModel) message.baseContentModel;
				if (msgFileModel != null) {
					fileName = msgFileModel.getName();
				}
				// The return value is taken as the saved path, with empty meaning failure;
				// onProgress gets the total and downloaded amounts as the download proceeds.
				localFilePath = fileUtils.downloadFile1(fileDownloadPath, end, fileName, new IDownloadProgress() {

					@Override
					public void onProgress(long total, long down_total) {
						Message msg = myHandler.obtainMessage();
						DownloadFileEntity download_entity = new DownloadFileEntity();
						download_entity.total = total;
						download_entity.download_total = down_total;
						msg.what = 1;
						msg.obj = download_entity;
						myHandler.sendMessage(msg);
					}
				});
				if (TextUtils.isEmpty(localFilePath)) {
					Message msg = myHandler.obtainMessage();
					msg.what = 2;
					myHandler.sendMessage(msg);
					QYXApplication.showToast(getResources().getString(R.string.download_file_failure));
				} else {
					// The path is stored on the message itself so openFileBySys can find it
					// without reloading.
					message.baseContentModel.getAttachmentModel().setFileLocalPath(localFilePath);
					Message msg = myHandler.obtainMessage();
					msg.what = 0;
					myHandler.sendMessage(msg);
					// Persist the path under the message's row id, then broadcast the updated
					// message to receivers of UPDATE_DOWNLAOD_FILE_STAUS.
					takeMsgManager.updateMsgFilePath(message._id, localFilePath);
					Intent intent = new Intent(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS);
					Bundle bundle = new Bundle();
					bundle.putParcelable("msg", message);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
			}
		}).start();
	}

	//消息处理
	private Handler myHandler = new Handler(new Handler.Callback() {

		// myHandler is created with the activity on the main thread, so these view updates run on
		// the UI thread.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) { //下载完成
				if (download_progressBar != null) {
					download_progressBar.setVisibility(View.GONE);
					download_btn.setText(getResources().getString(R.string.open_file));
					download_btn.setEnabled(true);
				}
			} else if (msg.what == 1) { //正在下载
				DownloadFileEntity download_entity = (DownloadFileEntity) msg.obj;
				if (download_entity.total > 0) {
					// Multiplying before dividing keeps the long math from truncating: 500 of 2000
					// gives 50000/2000 = 25 percent. A zero total is skipped to avoid dividing by
					// zero.
					download_progressBar.setProgress((int) (100 * download_entity.download_total / download_entity.total));
				}
			} else if (msg.what == 2) { //下载失败
				download_btn.setEnabled(true);
			}
			return false;
		}
	});

	private void openFileBySys() {
		try {
			// Without an extension the file is not opened, even if a local path exists.
			if (TextUtils.isEmpty(end)) {
				QYXApplication.showToast(getResources().getString(R.string.can_not_open_file));
				return;
			}
			File file = new File(message.baseContentModel.getAttachmentModel().getFileLocalPath());
			Intent intent = new Intent();
			// NEW_TASK with ACTION_VIEW asks the system for any app that views this MIME type; if
			// none can, the exception path shows a toast.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);

		} catch (Exception e) {
			QYXApplication.showToast(getResources().getString(R.string.can_not_open_file));
		}
	}

	//根据文件后缀查找对应的MIME类型
	private String getMIMEType(File file) {

		String type = "*/*";
		String fName = file.getName();
		// The local end below shadows the field: it keeps the dot and uses the last one, so
		// "Report.TAR.GZ" yields ".gz".
		int dotIndex = fName.lastIndexOf(".");
		if (dotIndex < 0) {
			return type;
		}
		/* 获取文件的后缀名 */
		String end = fName.substring(dotIndex, fName.length()).toLowerCase(Locale.getDefault());
		if (end == "")
			return type;
		for (int i = 0; i < FileUtils.MIME_MapTable.length; i++) {
			if (end.equals(FileUtils.MIME_MapTable[i][0]))
				type = FileUtils.MIME_MapTable[i][1];
		}
		return type;
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initView() {

		((TextView) findViewById(R.id.title_textview)).setText(
				getResources().getString(R.string.file_detail));

		// These views must be bound before onCreate fills them, which is why onCreate calls
		// initView first.
		file_size = (TextView) findViewById(R.id.download_file_size);
		file_name = (TextView) findViewById(R.id.download_file_name);
		file_type_name = (TextView) findViewById(R.id.received_file_type_name);
		download_btn = (Button) findViewById(R.id.download_file_btn);
		download_progressBar = (ProgressBar) findViewById(R.id.download_progressBar);
	}

	@Override
	protected void initListener() {
	}
}
