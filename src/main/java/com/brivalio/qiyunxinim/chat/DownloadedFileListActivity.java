/*
 * Shows the files in the app's download folder on external storage so the user can pick one and
 * hand it back to the caller. onCreate lists the folder once and wraps each entry in a SendFile
 * carrying its path, name, formatted size and last-modified time, then gives the list to
 * DownloadedFileAdapter. Tapping a row stores that SendFile and tells the adapter which position
 * is selected. The title-bar send button returns the stored SendFile as the "send_file" extra with
 * RESULT_OK and finishes. The activity registers with QYXApplication on create and unregisters on
 * destroy.
 */
package com.brivalio.qiyunxinim.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyunxin.android.http.utils.FileUtils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.adapter.DownloadedFileAdapter;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 已下载的文件的列表
 */
public class DownloadedFileListActivity extends BaseActivity {
    private LinearLayout no_download_file_layout;
    private ListView mListview;
    private DownloadedFileAdapter adapter;
    /**
     * One Calendar is reused for every file; setTimeInMillis resets it before each date is
     * formatted, so no value leaks between rows.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private SimpleDateFormat formatter = null;
    /**
     * Supplies the download sub-path that is appended to the external storage root when the folder
     * is listed.
     */
    private FileUtils fileUtils = new FileUtils("QiYunXin");
    private TextView send_file_btn;
    /**
     * Stays null until a row is tapped.
     */
    private SendFile mSendFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_file_list);
        QYXApplication.getInstance().addActivity(this);
        backListener(null);

        //初始化SimpleDateFormat对象
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        no_download_file_layout = (LinearLayout) findViewById(R.id.no_download_file_layout);
        mListview = (ListView) findViewById(R.id.download_file_list);

        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.choose_download_file));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        send_file_btn = (TextView) findViewById(R.id.title_right_tv);
        send_file_btn.setText(getResources().getString(R.string.send_file));
        send_file_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data;
                // Pressing send before any row is tapped does nothing and the page stays open.
                if (mSendFile != null) {
                    data = new Intent();
                    data.putExtra("send_file", mSendFile);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast requires the adapter's items to be the SendFile objects built below.
                mSendFile = (SendFile) mListview.getItemAtPosition(position);
                adapter.setSelectFile(position);

            }
        });


        // The two parts are joined by plain string concatenation, with no separator inserted
        // between them.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+fileUtils.getFileDownloadPath();
        ArrayList<SendFile> list = new ArrayList<>();
        try {

            File download_file = new File(path);
            File[] files = download_file.listFiles();

            // listFiles gives null when the path is missing, is not a directory or cannot be read.
            // Both that case and an empty folder show the empty layout, hide send and return
            // before any adapter is set.
            if(null == files || files.length < 1){

                no_download_file_layout.setVisibility(View.VISIBLE);
                send_file_btn.setVisibility(View.GONE);
                return;
            }
            // Entries are not filtered, so subfolders are listed alongside files.
            int lenght = files.length;
            for (int i = 0; i < lenght; i++) {
                SendFile mFile = new SendFile();
                mFile.filePath = (files[i]).getAbsolutePath();
                mFile.fileName = (files[i]).getName();
                mFile.fileSize = mFile.getFileSize((files[i]).length() + "");

                // lastModified is in milliseconds; it is formatted with the "yyyy-MM-dd HH:mm:ss"
                // pattern in the default locale.
                mCalendar.setTimeInMillis(files[i].lastModified());
                mFile.fileAddDate = formatter.format(mCalendar.getTime());
                list.add(mFile);
            }

        } catch (Exception e) {


        }
        // Also reached after an exception in the loop, in which case the list holds only the
        // entries added before it.
        adapter = new DownloadedFileAdapter(list, this);
        mListview.setAdapter(adapter);


    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {


    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }


}
