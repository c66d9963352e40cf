/*
 * Screen for writing and posting a dynamic with up to nine pictures. Camera and gallery results
 * are added to showPics, and setPicGd keeps one empty string at its end as the grid's add slot. On
 * send, each entry of showPics gets its own upload task; each callback puts its path in the
 * success or failure list, and once the two sizes add up to showPics.size(), the handler runs
 * sendDynamic with the collected FileMessages. Handler message 0 rebuilds the grid, 1 posts the
 * dynamic and 4 hides the loading view.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.qiyunxin.android.http.common.ImageUtil;
import com.qiyunxin.android.http.listener.OnUploadFileListener;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpUploadFileAsyncTask;
import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.view.MyGridView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.CameraActivity;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.ImageSize;
import com.brivalio.qiyunxinim.widget.BottomDialog;
import com.brivalio.qiyunxinim.widget.MyDialog;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDynamicActivity extends BaseActivity implements View.OnClickListener {
    /** 图库相片 **/
    private static final int PIC = 4;
    /** 拍照相片 **/
    private static final int PAIS = 3;

    /**
     * Loading overlay shown while a send is in progress and hidden by handler message 4.
     */
    private View loading;
    /** 发动态编辑框 **/
    private EditText send_text_et;
    /** 字数计数 **/
    private TextView textCount;
    /** 选择的图片九宫格 **/
    private MyGridView pic_gd;
    /**
     * Created on the first setPicGd call and later only given new data.
     */
    private SendDynamicPicAdapter dynamicPicAdapter;
    /**
     * Supplies the album directory where compressed gallery copies are written.
     */
    private FileUtils fileUtils = new FileUtils("QiYunXin");

    /** 添照片的所有路径 **/
    private ArrayList<String> showPics = new ArrayList<String>();
    /** 已经发送到服务器的图片地址 **/
    private ArrayList<String> sendSuccessPics = new ArrayList<String>();
    /** 上传失败的图片地址 **/
    private ArrayList<String> sendFailedPics = new ArrayList<String>();
    /** 上传成功后返回的图片地址信息 **/
    private ArrayList<FileMessage> fileMessages = new ArrayList<FileMessage>();
    /** 已选择的相片数 **/
    private int mIntSelectPicCount;
    /** 发到服务器的动态内容 **/
    private String mStrContent = "";
    /**
     * Image path from the launching intent, used only when no shared text was given.
     */
    private String mStrShareImgPath = "";
    /**
     * Text from the launching intent; it takes priority over a shared image.
     */
    private String mStrShareTextContent = "";

    /**
     * Replaced by the picker's list each time a gallery result arrives.
     */
    private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
    /**
     * Holds the single 720 by 720 size request sent to the camera screen.
     */
    private ArrayList<ImageSize> size = new ArrayList<ImageSize>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_friend_dynamic);
        QYXApplication.getInstance().addActivity(this);
        if (fileMessages != null) {
            fileMessages.clear();
        }
        Intent intent = getIntent();
        // Shared text wins: an imagePath extra is read only when textContent is empty.
        if (intent.getExtras() != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("textContent"))) {
                mStrShareTextContent = intent.getStringExtra("textContent");
            } else if (!TextUtils.isEmpty(intent.getStringExtra("imagePath"))) {
                mStrShareImgPath = intent.getStringExtra("imagePath");
            }
        }
        initView();
        initListener();
        if (!TextUtils.isEmpty(mStrShareTextContent)) {
            send_text_et.setText(mStrShareTextContent);
        } else if (!TextUtils.isEmpty(mStrShareImgPath)) {
            // A shared image counts as a selected picture, so sending goes through the upload
            // path.
            showPics.add(mStrShareImgPath);
            mIntSelectPicCount++;
        }
        // Called even with no pictures so the grid still gets its add slot.
        setPicGd();
    }

    @Override
    protected void initView() {
        TextView tittle_name = (TextView) findViewById(R.id.title_textview);
        tittle_name.setText(R.string.send_dynamic);
        TextView title_right = (TextView) findViewById(R.id.title_right_tv);
        title_right.setText(R.string.send);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        send_text_et = (EditText) findViewById(R.id.send_text_et);
        textCount = (TextView) findViewById(R.id.textCount);
        pic_gd = (MyGridView) findViewById(R.id.pic_gd);
        loading = findViewById(R.id.loading);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.title_right_layout).setOnClickListener(this);
        send_text_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining characters out of 400; past 400 the value is negative and the label
                // keeps its last value, e.g. 401 characters gives -1 and no update.
                int number = 400 - s.length();
                if (number >= 0) {
                    textCount.setText("" + number);
                }
            }
        });

    }

    /**
     * 发表评论所用选择图片的九宫格
     */
    private void setPicGd() {
            // Removes the first empty add slot, then appends one at the end if fewer than 9
            // entries remain. Example: ["a", "", "b"] after a camera result becomes ["a", "b"],
            // then ["a", "b", ""]. With nine pictures no slot is added, so no further pictures can
            // be picked from the grid.
            int size = showPics.size();
            for(int i=0;i<size; i++){
                if(showPics.get(i).equals("")){
                    // The loop stops after the first removal, so the index shift caused by remove
                    // never matters.
                    showPics.remove(i);
                    break;
                }
            }
            if(showPics.size() < 9 ){
                showPics.add(showPics.size(),"");
            }
        if (dynamicPicAdapter == null) {
            // The delete callback turns the grid index into a path, and delImg removes by that
            // path.
            dynamicPicAdapter = new SendDynamicPicAdapter(this, showPics, showPicDialogListener, new SendDynamicPicAdapter.IDeleteListener() {
                @Override
                public void onDelete(int index) {
                    delImg(showPics.get(index),index);
                }
            });
            pic_gd.setAdapter(dynamicPicAdapter);
        } else {
            dynamicPicAdapter.setData(showPics);
        }
    }

    View.OnClickListener showPicDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPicDialog();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                back();
                break;
            case R.id.title_right_layout:
                // The text is read before branching, so both the upload path and the direct path
                // post the same content.
                mStrContent = send_text_et.getText().toString();
                Utils.hideSoftKeyboard(send_text_et);
                // With pictures selected the text may be empty; the text check applies only when
                // there are no pictures.
                if (mIntSelectPicCount > 0) {
                    loading.setVisibility(View.VISIBLE);
                    // The send button stays disabled until the sendDynamic callback enables it
                    // again, so a second tap cannot start another send.
                    findViewById(R.id.title_right_layout).setEnabled(false);
                    // The lists are cleared first so the completion count in uploadPic starts from
                    // zero for this attempt.
                    sendSuccessPics.clear(); sendFailedPics.clear(); fileMessages.clear();
                    uploadPic(showPics);
                }else{
                    if(!TextUtils.isEmpty(mStrContent)) {
                        loading.setVisibility(View.VISIBLE);
                        findViewById(R.id.title_right_layout).setEnabled(false);
                        sendDynamic();
                    } else {
                        QYXApplication.showToast(R.string.no_content);
                    }
                }
                break;
        }
    }

    /**
     * Upload, delete and result callbacks post message codes here instead of touching the grid or
     * starting the post directly; returning false lets the Handler's own handleMessage run too.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setPicGd();
                    break;
                case 1:
                    sendDynamic();
                    break;
                    case 4:
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                        break;
            }
            return false;
        }
    });

    /**
     * 添加图片的dialog
     */
    protected void showPicDialog() {
        // The first listener opens the camera and the second opens the gallery picker.
        BottomDialog.showBottomDialog(this, getResources().getString(R.string.take_photo), getResources().getString(R.string.take_image), getResources().getString(R.string.cancel), -1, new IOnBottomDialogListener() {

            @Override
            public void onClicked() {
                size.clear();
                Intent getImageByCamera = new Intent(SendDynamicActivity.this,
                        CameraActivity.class);
                size.add(new ImageSize(720, 720, ""));
                Bundle bundle = new Bundle();
                bundle.putSerializable("size", size);
                getImageByCamera.putExtras(bundle);
                startActivityForResult(getImageByCamera, PAIS);
            }

        }, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                Bundle b = new Bundle();
                // The picker gets the current count and the cap of 9 so it can limit how many more
                // may be chosen.
                b.putInt("selected_count", mIntSelectPicCount);
                b.putInt("max_select_count", 9);
                ActivityHandle.startActivity(SendDynamicActivity.this, PhotoActivity.class, b, PIC);
            }
        });
    }

    //上传图片到服务器
    public void uploadPic(final ArrayList<String> list) {
        // One upload URL with the customer id and token is shared by every task.
        String url = APIConfiguration.getBaseUrl()
                + "Dynamic/Dynamic/sendFile?" +APIConfiguration.getCustIdAndToken();
        for (int i = 0; i < list.size(); i++) {
            String imgUrl = list.get(i);
            // Entries that are http URLs are swapped for the local file path from the HTTP stream
            // cache.
            if (imgUrl.startsWith("http")) {
                imgUrl = HttpStreamCache.getInstance().GetFilePath(imgUrl);
            }
            // The task key is the entry's index as text; the callbacks parse it back to find the
            // path in list.
            HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpUploadFileAsyncTask(String.valueOf(i), imgUrl, url, "uploadedFile") {}, new OnUploadFileListener() {
                @Override
                public void OnSuccess(String key, String result) {
                    // The path counts as sent even when the response status is nonzero, but a
                    // FileMessage is kept only for status 0 with a data object, so fileMessages
                    // can end up shorter than the picture list.
                    sendSuccessPics.add(list.get(Integer.valueOf(key)));
                    FileMessage fileMessage = new FileMessage();
                    JSONObject jsonData = null;
                    try {
                        jsonData = new JSONObject(result);

                        fileMessage.status = jsonData.optInt("status");
                        JSONObject jo = jsonData.optJSONObject("data");
                        if(jo != null){
                            fileMessage.fileid = jo.optString("fileid");
                            fileMessage.filehash = jo.optString("filehash");
                            if (fileMessage != null && fileMessage.status == 0) {
                                fileMessages.add(fileMessage);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Whichever callback brings the total to showPics.size() triggers the post;
                    // e.g. 3 entries with 2 successes and 1 failure reach 3 and send message 1.
                    if ((sendSuccessPics.size() + sendFailedPics.size()) == showPics.size()) {
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void OnFail(String key, String reason) {
                    sendFailedPics.add(list.get(Integer.valueOf(key)));
                    // Failures count toward the same total, so one failed upload does not stop the
                    // post.
                    if ((sendSuccessPics.size() + sendFailedPics.size()) == showPics.size()) {
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    //发送动态到服务器
    public void sendDynamic() {
        DynamicHandle mDynamicHandle = new DynamicHandle();
        // The callback hides the loading view, shows any message, enables send again and closes
        // with RESULT_OK only when code is 0; otherwise the text and pictures stay for another
        // try.
        mDynamicHandle.sendDynamic(mStrContent,fileMessages, new DynamicHandle.IDynamicResult() {

            @Override
            public void onDynamicResult(int code, String msg) {
                handler.sendEmptyMessage(4);
                if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
                findViewById(R.id.title_right_layout).setEnabled(true);
                if (code == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    public void delImg(final String pos, int position) {
        MyDialog.Builder alertDialog = new MyDialog.Builder(SendDynamicActivity.this);
        alertDialog.setTitle(R.string.dialog_title);
        alertDialog.setMessage(getResources().getString(R.string.confirm_delete_image));
        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // remove takes the String here, so the first entry equal to the path is removed,
                // not the entry at position.
                showPics.remove(pos);
                mIntSelectPicCount--;
                // Message 0 rebuilds the grid, which puts the add slot back if it had been dropped
                // at nine pictures.
                handler.sendEmptyMessage(0);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip straight to the super call.
        if (resultCode != RESULT_OK) {
        } else {
            if (data == null) {
                // A null data intent returns before the super call.
                return;
            }

            switch (requestCode) {
                case PAIS:
                    try {
                        // The camera screen returns its saved file path under big_pic_filename.
                        String strPicPath = data.getStringExtra("big_pic_filename");
                        showPics.add(strPicPath);
                        mIntSelectPicCount++;
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PIC:
                    try {
                        select_gl_arr.clear();
                        select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
                        if (select_gl_arr.size() > 0) {
                            // The count grows by the number picked, before the compression below
                            // runs.
                            mIntSelectPicCount = mIntSelectPicCount + select_gl_arr.size();
                            for (int i = 0; i < select_gl_arr.size(); i++) {
                                String path = select_gl_arr.get(i).getPath();
                                // The copy is named from the md5 of the source path, so picking
                                // the same source again writes to the same file.
                                File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");
                                Bitmap compressBitmap = ImageUtil.CompressImage(path, 960, 960);
                                // try-with-resources closes the stream even if compress throws.
                                try (FileOutputStream fos = new FileOutputStream(compressFile)) {
                                    compressBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                }
                                String strPicPath = compressFile.getAbsolutePath();
                                showPics.add(strPicPath);
                            }
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void back() {
        Utils.hideSoftKeyboard(send_text_et);
        // The decision waits 300 ms after the keyboard is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes without asking only when the trimmed text is empty and no picture is
                // selected.
                if (TextUtils.isEmpty(send_text_et.getText().toString().trim()) && mIntSelectPicCount <= 0) {
                    SendDynamicActivity.this.finish();
                } else {
                    showDialog();
                }

            }
        }, 300);
    }

    /**
     * Asks before discarding text or pictures; only the positive button closes the screen.
     */
    public void showDialog() {
        MyDialog.Builder alertDialog = new MyDialog.Builder(SendDynamicActivity.this);
        alertDialog.setTitle(R.string.students_dynamic);
        alertDialog.setMessage(getResources().getString(R.string.giveup_edit));
        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title bar back button.
        back();
    }

    @Override
    protected void onDestroy() {
        // Removes this screen from the application list that onCreate added it to.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
