/*
 * Lists audio files known to the MediaStore on external storage so the user can pick one to send.
 * The "is_music" extra, true by default, decides whether queryAllMusic runs. When it is false only
 * the title changes and the list stays without an adapter. queryAllMusic turns each usable cursor
 * row into a SendFile in mlList, then shows either the list or the empty layout. A tap stores the
 * row's SendFile, and the title-bar button returns it as "send_file" with RESULT_OK.
 */
package com.brivalio.qiyunxinim.chat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.adapter.LocalMusicAdapter;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.sict.heshiuniversity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 本地音乐的列表
 */
public class LocalMusicActivity extends BaseActivity {
    private TextView title;
    private LinearLayout no_music_layout;
    private ListView mListView;
    private LocalMusicAdapter mAdapter;
    /**
     * Filled only by queryAllMusic and then shared with LocalMusicAdapter.
     */
    private ArrayList<SendFile> mlList = new ArrayList<>();
    private SendFile mSendFile = null;
    private TextView send_file_btn;
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Created in onCreate before queryAllMusic uses it.
     */
    private SimpleDateFormat formatter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_list);
        QYXApplication.getInstance().addActivity(this);
        //初始化SimpleDateFormat对象
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        no_music_layout = (LinearLayout) findViewById(R.id.no_music_layout);
        mListView = (ListView) findViewById(R.id.local_file_list);
        title = (TextView) findViewById(R.id.title_textview);
        backListener(null);
        send_file_btn = (TextView) findViewById(R.id.title_right_tv);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        send_file_btn.setText(getResources().getString(R.string.send_file));
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data;
                if (mSendFile != null) {
                    data = new Intent();
                    data.putExtra("send_file", mSendFile);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });


        // With false, nothing is queried: the empty layout is not shown and the send button stays
        // visible.
        boolean is_music = getIntent().getBooleanExtra("is_music", true);
        if (is_music) {
            title.setText(getResources().getString(R.string.choose_music_file));
            queryAllMusic();
        } else {
            title.setText(getResources().getString(R.string.choose_image_file));
        }


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSendFile = (SendFile) mListView.getItemAtPosition(position);
                // mAdapter is null when no songs were found or none were queried.
                if (null != mAdapter) {
                    mAdapter.setSelectedItem(position);
                }
            }
        });
    }

    private void queryAllMusic() {
        // 查询内容提供者
        Cursor cursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATE_ADDED}, null, null, null);

        // 解析cursor
        if (cursor != null && cursor.moveToFirst()) {

            do {
                // Reads title, file path, size in bytes, added date and display name from each row
                // by column name.
                String mName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String mSize = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                String date = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                String disply_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                // Rows whose display name has no extension are skipped. Inside do-while, continue
                // jumps to moveToNext, so the loop still advances.
                int dotIndex = disply_name.lastIndexOf(".");
                if (dotIndex < 0) {
                    continue;
                }

                String end;
                try {
                    // Example: display name "Song.MP3" gives dotIndex 4 and end ".mp3".
                    end = disply_name.substring(dotIndex, disply_name.length()).toLowerCase(Locale.getDefault());
                } catch (Exception e) {
                    end = ".qiyunxin";
                }
                // Rows with no size are skipped.
                if (TextUtils.isEmpty(mSize)) {
                    continue;
                }
                // DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds, e.g.
                // 1500000000 becomes 1500000000000.
                mCalendar.setTimeInMillis(Long.valueOf(date) * 1000);
                String add_date = formatter.format(mCalendar.getTime());


                // This local shadows the field of the same name, so the user's selection is not
                // touched.
                SendFile mSendFile = new SendFile();
                mSendFile.filePath = mData;
                mSendFile.fileSize = mSendFile.getFileSize(mSize);
                // The shown name joins the media title with the lowercased extension, e.g. "Song"
                // and ".mp3" give "Song.mp3".
                mSendFile.fileName = mName + end;
                mSendFile.fileAddDate = add_date;
                mlList.add(mSendFile);
            } while (cursor.moveToNext());
        }
        // The cursor is closed once all rows are read.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (null != mlList) {
            if (mlList.size() < 1) {

                // Reached when every row was skipped as well as when the query found nothing; send
                // is hidden then.
                no_music_layout.setVisibility(View.VISIBLE);
                send_file_btn.setVisibility(View.GONE);

            } else {

                mAdapter = new LocalMusicAdapter(this, mlList);
                mListView.setAdapter(mAdapter);
            }

        }
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }
}
