/*
 * Browses the external storage directory so the user can walk into folders, step back up and pick
 * a file to return. currentParent and currentFiles hold the directory being shown. onCreate fills
 * them from the root, a tap on a folder replaces them with its contents, and goBack replaces them
 * with the parent's contents. Each path skips names starting with "." and then calls
 * inflateListView, which builds the rows and reorders currentFiles to match them. The send button
 * returns the chosen SendFile as "send_file" with RESULT_OK.
 */
package com.brivalio.qiyunxinim.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.adapter.FolderAdapter;
import com.brivalio.qiyunxinim.entities.SendFile;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.util.ArrayList;

public class FolderListActivity extends BaseActivity {
    private ListView lvFiles;
    private FolderAdapter adapter = null;
    /**
     * Directory whose contents are on screen; goBack compares it with storage_directory_path to
     * know when to close.
     */
    private File currentParent;
    private String storage_directory_path = "";
    /**
     * Kept in the same order as the ListView rows, because click positions index straight into it.
     */
    private ArrayList<File> currentFiles = new ArrayList<>();
    private SendFile mSendFile;
    private TextView send_file_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_list);
        QYXApplication.getInstance().addActivity(this);
        lvFiles = (ListView) findViewById(R.id.files);
        send_file_btn = (TextView) findViewById(R.id.title_textview);
        send_file_btn.setText(getResources().getString(R.string.send_file));
        ((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.send_file));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.choose_file));
        backListener(null);
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (mSendFile != null) {
                    intent = new Intent();
                    intent.putExtra("send_file", mSendFile);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // If storage is not mounted the path stays empty. When root.exists() is false nothing is
        // listed and currentParent stays null, so Back simply closes the page.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            storage_directory_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        try {
            File root = new File(storage_directory_path);
            if (root.exists()) {
                File[] tem = root.listFiles();
                // An unreadable root still sets currentParent and shows an empty list after the
                // toast.
                if (tem == null) {
                    QYXApplication.showToast(getResources().getString(R.string.the_path_no_file));
                    tem = new File[0];
                }

                int len = tem.length;
                for (int i = 0; i < len; i++) {
                    if (!tem[i].getName().startsWith(".")) {
                        currentFiles.add(tem[i]);
                    }
                }
                currentParent = root;
                inflateListView(currentFiles);
            }
        } catch (Exception e) {

        }

        //添加监听器
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                // Valid only because inflateListView put currentFiles in row order.
                if (currentFiles.get(position).isFile()) {

                    //点击的文件是文件，则选中文件
                    mSendFile = (SendFile) lvFiles.getItemAtPosition(position);
                    // The selection is kept when navigating into another folder; only a new file
                    // tap replaces mSendFile.
                    adapter.setSelectedItem(position);

                } else {

                    // An empty or unreadable folder leaves the current listing and currentParent
                    // unchanged.
                    File[] tem = currentFiles.get(position).listFiles();
                    //当前路径的列表不为空,则直接跳转到下一个路径
                    if (null != tem && tem.length != 0) {
                        currentParent = currentFiles.get(position);
                        currentFiles.clear();
                        int len = tem.length;
                        for (int i = 0; i < len; i++) {
                            if (!tem[i].getName().startsWith(".")) {
                                currentFiles.add(tem[i]);
                            }
                        }
                        inflateListView(currentFiles);
                    } else {
                        //路径下内容为空
                        QYXApplication.showToast(getResources().getString(R.string.the_path_no_file));
                    }
                }

            }
        });
    }

    /**
     * 返回上级目录，已在根目录时关闭页面
     */

    private void goBack() {
        try {
            if (currentParent == null) {
                finish();
            } else if (!currentParent.getAbsolutePath().equals(storage_directory_path)) {
                //获取上级目录
                currentParent = currentParent.getParentFile();
                //列出当前目录下所有文件
                File[] tem = currentParent.listFiles();
                // Example: from root/Music/a, one Back shows root/Music, a second shows root, and
                // a third finds the path equal to storage_directory_path and finishes.
                currentFiles.clear();
                if (tem == null) {
                    tem = new File[0];
                }

                // tem is null if the parent can't be listed. The list is then shown empty.
                int len = tem.length;
                for (int i = 0; i < len; i++) {
                    //遍历文件，过滤了以"."开头的隐藏文件。
                    if (!tem[i].getName().startsWith(".")) {
                        currentFiles.add(tem[i]);
                    }
                }
                inflateListView(currentFiles);
            } else {

                finish();
            }
        } catch (Exception e) {

        }
    }


    /**
     * 将数据显示到ListView中
     */
    private void inflateListView(ArrayList<File> files) {


        //进行排序和显示
        ArrayList<SendFile> list = new ArrayList<>();

        // Each directory is moved to the front of both lists. Example: [f1,d1,f2,d2] becomes rows
        // [d2,d1,f1,f2] and currentFiles [d2,d1,f1,f2]. Index i still reaches every element, since
        // a move only shifts already-visited items.
        for (int i = 0; i < files.size(); i++) {

            SendFile sendFile = new SendFile();
            sendFile.fileName = files.get(i).getName();
            sendFile.filePath = files.get(i).getAbsolutePath();
            sendFile.fileSize = sendFile.getFileSize(files.get(i).length() + "");

            if (files.get(i).isDirectory()) {
                // is_file marks rows for the adapter: 0 for a directory, 1 for a file.
                sendFile.is_file = 0;
                list.add(0, sendFile);

                File file = files.get(i);
                files.remove(i);
                files.add(0, file);
            } else {

                sendFile.is_file = 1;
                list.add(sendFile);
            }

        }

        // A fresh adapter is built for every listing, so any highlighted row is dropped.
        adapter = new FolderAdapter(list, this);

        lvFiles.setAdapter(adapter);

    }


    @Override
    public void onBackPressed() {
        // Back walks up one directory rather than leaving at once.
        goBack();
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
