/*
 * Turns a local image, passed as the "path" intent extra, into a custom sticker. The title-bar
 * button disables itself, shows a progress HUD and uploads the image. A GIF goes up unchanged, and
 * any other image is compressed to a JPEG and wrapped into a one-frame GIF first. An upload that
 * returns both a file id and a hash is registered through StickersHandle.addSticker. On success
 * the sticker is appended to the user's saved list, a refresh broadcast goes out, and the screen
 * finishes with RESULT_OK. An image that matches an already saved sticker is not uploaded, and the
 * screen just closes.
 */
package com.brivalio.qiyunxinim.activity.stickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.qiyunxin.android.http.common.ImageUtil;
import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.weight.jpg2gif.QyxAnimatedGifEncoder;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.SendFileResult;
import com.brivalio.qiyunxinim.invokeitems.talk.OnAttachedListener;
import com.brivalio.qiyunxinim.invokeitems.talk.UploadMessageAttachment;
import com.brivalio.qiyunxinim.widget.ZProgressHUD;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateStickerActivity extends BaseActivity {
    private MaskImageView custom_iv;
    private String file_path;
    /**
     * This helper supplies the album directory, saves the compressed JPEG and compares files for
     * the duplicate check.
     */
    private FileUtils fileUtils = new FileUtils("QiYunXin");
    private ZProgressHUD zProgressHUD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_create_sticker_layout);

        // The path may be absent, in which case the upload button does nothing.
        file_path = getIntent().getStringExtra("path");
        initView();
        backListener(null);
        initListener();

    }

    @Override
    protected void initView() {
        zProgressHUD = new ZProgressHUD(this);

        TextView title_tv = (TextView) this.findViewById(R.id.title_textview);
        title_tv.setText("");
        TextView right_tv = (TextView) this
                .findViewById(R.id.title_right_tv);
        right_tv.setText(R.string.use_face);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        custom_iv = (MaskImageView) findViewById(R.id.custom_iv);
        custom_iv.SetUrl(file_path);

    }

    @Override
    protected void initListener() {
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!TextUtils.isEmpty(file_path)) {
                    zProgressHUD.show();
                    // Disabling the button blocks a second upload. Each failure path re-enables
                    // it, and each success path finishes the screen.
                    findViewById(R.id.title_right_layout).setEnabled(false);
                    uploadFace();
                }
            }
        });
    }

    private void uploadFace(){
        OnAttachedListener mOnAttachedListener = new OnAttachedListener() {
            @Override
            public void onAttached(SendFileResult sendResult, boolean isFailed) {
                // isFailed is checked first, so the null result passed on a read failure is never
                // dereferenced. Both id and hash are required because together they form the
                // download URL.
                if(!isFailed && !TextUtils.isEmpty(sendResult.getFileHash())&&!TextUtils.isEmpty(sendResult.getFileId())) {
                    addCustomFace(sendResult.getFileId(), sendResult.getFileHash());
                }else{
                    zProgressHUD.dismiss();
                    findViewById(R.id.title_right_layout).setEnabled(true);
                }
            }
        };
        UploadMessageAttachment(file_path, mOnAttachedListener);
    }


    private void addCustomFace(final String fileId, final String fileHash){
        // This object starts with fileid and filehash. On success favoriteid and customefaceurl
        // are added, and the same object is stored locally.
        final JSONObject customFaceJson = new JSONObject();
        try {
            customFaceJson.put("fileid", fileId);
            customFaceJson.put("filehash", fileHash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StickersHandle.addSticker(customFaceJson.toString(), new StickersHandle.IAddStickerListener() {
            @Override
            public void onAddStrickerResult(int status, String msg, String favoriteid) {
                // The progress HUD is dismissed on every result. The button is re-enabled
                // whenever the sticker was not saved.
                zProgressHUD.dismiss();
                if (status == 0) {
                    try {
                        customFaceJson.put("favoriteid", favoriteid);
                        // This is the same URL that isExiste later looks up in the HTTP cache to
                        // spot duplicates.
                        customFaceJson.put("customefaceurl", APIConfiguration.getFileDownloadPath(fileId, fileHash));
                        saveCustomFaceToLocal(customFaceJson);
                        setResult(RESULT_OK);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        findViewById(R.id.title_right_layout).setEnabled(true);
                    }
                } else {
                    findViewById(R.id.title_right_layout).setEnabled(true);
                }
            }
        });
    }

    private void UploadMessageAttachment(String file_path, OnAttachedListener onAttachedListener) {
        if(!TextUtils.isEmpty(file_path)) {
            String[] arrs = null;
            try {
                // The extension is the last piece after splitting on dots, or after splitting on
                // slashes if there is no dot. For example, "/sd/a.gif" gives "gif", while
                // "/sd/img" gives "img" and is treated as a non-GIF.
                arrs = file_path.split("\\.");
                if(arrs.length<2)
                    arrs = file_path.split("\\/");
            } catch(Exception e) {
                arrs[0] = "log";
                arrs[1] = "error";
            }
            String end = arrs[arrs.length-1];
            if(end.equals("gif") || end.equals("GIF")) {
                byte[] file_bytes = null;

                File  file = new File(file_path);
                try {
                    file_bytes = Utils.getBytesFromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Reporting a failure makes the listener dismiss the HUD and re-enable the
                    // button.
                    onAttachedListener.onAttached(null, true);
                    return;
                }
                // A file identical to the cached copy of a saved sticker is not uploaded again.
                // The screen shows a toast and closes.
                if(!isExiste(file)) {
                    new UploadMessageAttachment(file_bytes, "gif", QYXApplication
                            .getAppContext(), onAttachedListener);
                }else{
                    QYXApplication.showToast(R.string.added_friend);
                    zProgressHUD.dismiss();
                    finish();
                }
            } else {
                // 非 gif 图片先压缩，再转成单帧 gif 上传
                Bitmap compressBitmap = ImageUtil.CompressImageSameRadioScale(file_path, 80, 300, 300);
                // The JPEG name is the MD5 of the source path, so the same source image always
                // maps to the same album file.
                String big_pic_filename = fileUtils.getAlbumDir() + "/" + Utils.md5(file_path) + ".jpg";
                byte[] bytes = fileUtils.compressPicAndSaveReturnBytes(compressBitmap, big_pic_filename, Bitmap.CompressFormat.JPEG, 80);
                // Every non-GIF sticker is written to this same temp.gif, which overwrites the
                // previous one.
                String filepath = Environment.getExternalStorageDirectory()+"/temp.gif";
                String[] strs = {big_pic_filename};
                jpg2gif(strs,filepath);
                File gifFile = new File(filepath);
                try {
                    // bytes is replaced by the GIF's content. If reading fails, it still holds the
                    // JPEG bytes from the previous step.
                    bytes = Utils.getBytesFromFile(gifFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The duplicate check runs on the generated GIF, not on the original image.
                if(!isExiste(gifFile)) {
                    new UploadMessageAttachment(bytes, "gif", QYXApplication
                            .getAppContext(), onAttachedListener);
                }else{
                    QYXApplication.showToast(R.string.added_friend);
                    zProgressHUD.dismiss();
                    finish();
                }
            }
        }
    }



    /**
     * Reads the user's stored JSON array, or starts a new one when nothing is stored, then appends
     * the sticker, writes the array back and broadcasts ACTION_REFRESH_STICKER. If the stored text
     * cannot be parsed, nothing is saved and no broadcast is sent.
     */
    private void saveCustomFaceToLocal(JSONObject customFaceJson) {
        try {
            if (customFaceJson != null) {
                JSONArray jsonArray;
                String jsonStr = QYXApplication.config.getCustomFaceJson(QYXApplication.getCustId());
                if (!TextUtils.isEmpty(jsonStr)) {
                    jsonArray = new JSONArray(jsonStr);
                } else {
                    jsonArray = new JSONArray();
                }
                if (jsonArray != null) {
                    jsonArray.put(customFaceJson);
                    QYXApplication.config.setCustomFaceJson(QYXApplication.getCustId(), jsonArray.toString());
                    Intent intent = new Intent(
                            BroadcastAction.ACTION_REFRESH_STICKER);
                    QYXApplication.getAppContext().sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);

    }

    /**
     * Writes each listed image as one frame with a delay of 200 into newPic, then finishes the
     * file. Any exception is only printed, so the output file may not be written.
     */
    private void jpg2gif(String[] pic, String newPic) {
        try {
            QyxAnimatedGifEncoder e = new QyxAnimatedGifEncoder();
            e.setRepeat(1);
            e.start(newPic);
            for (int i = 0; i < pic.length; i++) {
                e.setDelay(200);
                Bitmap src = BitmapFactory.decodeFile(pic[i]);
                e.addFrame(src);
            }
            e.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the user's saved stickers. For each one it asks HttpStreamCache for the local copy of
     * its download URL and compares that copy with file, returning true on the first match.
     * Stickers with no cached copy can never match, and an empty or unparsable list returns false.
     */
    private boolean  isExiste(File file){
        String customJson=QYXApplication.config.getCustomFaceJson(QYXApplication.getCustId());
        if(TextUtils.isEmpty(customJson)){
            return false;
        }else {
            try {
                JSONArray jsonArray=new JSONArray(customJson);
                if(jsonArray!=null&&jsonArray.length()>0){
                    int size=jsonArray.length();
                    for (int i = 0; i <size; i++) {
                        JSONObject jsonObject=jsonArray.optJSONObject(i);
                        String fileHash=jsonObject.optString("filehash");
                        String fileId=jsonObject.optString("fileid");
                        String temp = HttpStreamCache.getInstance().GetFilePath(APIConfiguration.getFileDownloadPath(fileId, fileHash));
                        if(!TextUtils.isEmpty(temp)) {
                            File tempFile = new File(temp);
                            if(fileUtils.compareFileIden(file, tempFile)){
                                return true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


}
