/*
 * Shows the images of one album in a grid so the user can pick one and return it. The album comes
 * from the "aibum" intent extra and feeds both the title and LocalImageAdapter. A tap builds a
 * SendFile from that album's PhotoItem at the tapped position and marks the position in the
 * adapter. The title-bar button returns the SendFile as "send_file" with RESULT_OK.
 */
package com.brivalio.qiyunxinim.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.adapter.LocalImageAdapter;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.sict.heshiuniversity.R;

public class LocalImageActivity extends BaseActivity {

    private TextView title, sendTextView;
    private GridView mGridView;
    private LocalImageAdapter adapter;
    private PhotoAibum aibum;
    /**
     * Null until a grid item is tapped, so the send button has no effect before then.
     */
    private SendFile mSendFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_image_grid);
        QYXApplication.getInstance().addActivity(this);
        mGridView = (GridView) findViewById(R.id.local_image_gridview);
        title = (TextView) findViewById(R.id.title_textview);
        sendTextView = (TextView) findViewById(R.id.title_right_tv);
        sendTextView.setText(getResources().getString(R.string.send_file));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        // The launching intent must carry an extras bundle; the album itself may be absent.
        aibum = (PhotoAibum) this.getIntent().getExtras().get("aibum");
        if (aibum != null) {
            title.setText(aibum.getName());
        } else {
            // Without an album a generic title is shown, and the adapter still receives the null
            // album.
            title.setText(getResources().getString(R.string.choose_send_image));
        }
        adapter = new LocalImageAdapter(this, aibum);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(gvItemClickListener);
        backListener(null);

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
    }


    private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            // Positions index the album's bit list, the same album the adapter was built from.
            PhotoItem gridItem = (PhotoItem) aibum.getBitList().get(pos);
            // A new SendFile replaces the old one on every tap; if the item is null its fields
            // stay unset.
            mSendFile = new SendFile();
            if (gridItem != null) {
                mSendFile.filePath = gridItem.getPath();
                mSendFile.fileName = gridItem.getName();
                mSendFile.fileSize = gridItem.getSize();
            }
            adapter.setSelectImage(pos);
        }
    };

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
