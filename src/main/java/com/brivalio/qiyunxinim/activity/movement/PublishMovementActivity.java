/*
 * Shows a form for creating a new activity or, when launched with a movementId extra, editing an
 * existing one. Each row opens an editor screen, the area picker, a date dialog or a cover picker.
 * onActivityResult writes the returned value into the matching row and re-runs checkBtnStatus,
 * which copies the fields into cached strings and enables submit once the required ones are
 * filled. Submit uploads a newly chosen cover first to get a fileid and filehash, then passes the
 * cached fields to MovementHandler.publishMovement. A loading view stays visible during these
 * network steps and is hidden through myHandler when they end.
 */
package com.brivalio.qiyunxinim.activity.movement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.qiyunxin.android.http.listener.OnUploadFileListener;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpUploadFileAsyncTask;
import com.qiyunxin.android.http.utils.FileUtils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.activity.area.AreaActivity;
import com.brivalio.qiyunxinim.activity.photo.TakePhotoActivity;
import com.brivalio.qiyunxinim.callback.IDateDailogListener;
import com.brivalio.qiyunxinim.callback.IOnBottomDialogListener;
import com.brivalio.qiyunxinim.choosemorepic.PhotoActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.ImageSize;
import com.brivalio.qiyunxinim.widget.BottomDialog;
import com.brivalio.qiyunxinim.widget.MyMinuteDateDialog;
import com.sict.heshiuniversity.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布/编辑活动的界面
 */
public class PublishMovementActivity extends BaseActivity {
    private RelativeLayout cover_layout;
    private MaskImageView movement_cover_iv;

    private RelativeLayout movement_title_layout;
    private TextView movement_title_tv;

    private RelativeLayout movement_date_layout;
    private TextView movement_date_tv;

    private RelativeLayout movement_address_layout;
    private TextView movement_address_tv;

    private RelativeLayout movement_specific_address_layout;
    private TextView movement_specific_address_tv;

    private RelativeLayout movement_num_layout;
    private TextView movement_num_tv;

    private RelativeLayout movement_introduce_layout;
    private TextView movement_introduce_tv;

    private RelativeLayout movement_cost_layout;
    private TextView movement_cost_tv;

    private Button submit_btn;
    private View loading;

    /**
     * Request codes for the two cover sources; they are kept apart from codes 1 to 6, which
     * onActivityResult uses for the field editors and the area picker.
     */
    private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
    private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
    /**
     * Path of a cover picked on this screen, either local or http. When it is non-empty, submit
     * uploads it before publishing; otherwise the current fileid and filehash are sent.
     */
    private String picPath;
    /**
     * Set once a new cover file has been read. checkBtnStatus tests it only against null, as the
     * sign that a cover exists when creating a new activity.
     */
    private byte[] coverByte = null;
    private FileUtils fileUtils = new FileUtils("QiYunXin");

    private MovementHandler movementHandler = new MovementHandler();

    /**
     * Snapshots of the form taken by checkBtnStatus; publishMovement sends these fields, not the
     * current text of the views.
     */
    private String title;
    private String date;
    private String num;
    private String address;
    private String cost;
    private String introduce;

    /**
     * Zero means a new activity. A non-zero id comes from the launching intent and switches both
     * the request and the submit rule to edit mode.
     */
    private int movementId = 0;
    /**
     * Server identifiers of the cover. They come from the intent when editing and are replaced by
     * the upload reply when a new cover is sent.
     */
    private String fileid="",filehash="";
    /**
     * Raw fee string as entered. It is kept apart from the cost view because that view may show a
     * free-charge label instead of the number.
     */
    private String movementFree = "0";

    /**
     * 用于接收线程消息，改变UI。
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Message 1 is posted from the upload and publish callbacks to hide the loading view.
            // This Handler is created along with the activity on the main thread, so the view
            // change runs there. Returning false lets the Handler's own handleMessage run too.
            if (msg.what == 1) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen in the application's activity list; onDestroy removes it again.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_publish_movement_layout);

        // Views must be bound first, because the listeners and the edit data both dereference
        // these fields.
        initView();
        initListener();
        backListener(null);

        initData();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.movement_publish_movement));

        movement_cover_iv = (MaskImageView) findViewById(R.id.movement_cover_iv);
        movement_title_tv = (TextView) findViewById(R.id.movement_title_tv);
        movement_date_tv = (TextView) findViewById(R.id.movement_date_tv);
        movement_address_tv = (TextView) findViewById(R.id.movement_address_tv);
        movement_num_tv = (TextView) findViewById(R.id.movement_num_tv);
        movement_introduce_tv = (TextView) findViewById(R.id.movement_introduce_tv);
        movement_cost_tv = (TextView) findViewById(R.id.movement_cost_tv);
        movement_specific_address_tv = (TextView) findViewById(R.id.movement_specific_address_tv);

        cover_layout = (RelativeLayout) findViewById(R.id.cover_layout);
        movement_title_layout = (RelativeLayout) findViewById(R.id.movement_title_layout);
        movement_date_layout = (RelativeLayout) findViewById(R.id.movement_date_layout);
        movement_num_layout = (RelativeLayout) findViewById(R.id.movement_num_layout);
        movement_address_layout = (RelativeLayout) findViewById(R.id.movement_address_layout);
        movement_cost_layout = (RelativeLayout) findViewById(R.id.movement_cost_layout);
        movement_introduce_layout = (RelativeLayout) findViewById(R.id.movement_introduce_layout);
        movement_specific_address_layout = (RelativeLayout) findViewById(R.id.movement_specific_address_layout);

        loading = findViewById(R.id.loading);
        submit_btn = (Button) findViewById(R.id.submit_btn);
    }

    private void initData() {
        if (getIntent() != null && getIntent().hasExtra("movementId"))  //如果数据传递过来，说明是编辑活动，设置相应信息。
        {
            movementId = getIntent().getIntExtra("movementId", 0);
            movement_title_tv.setText(getIntent().getStringExtra("movementTitle"));
            movement_date_tv.setText(getIntent().getStringExtra("movementStartTime"));
            movement_address_tv.setText(getIntent().getStringExtra("movementAddress"));
            movement_introduce_tv.setText(getIntent().getStringExtra("movementDescription"));
            movement_cost_tv.setText(getIntent().getStringExtra("movementFee"));
            // movementFree receives the same raw fee as the label, so reopening the fee editor
            // starts from it and submit sends it.
            movementFree = getIntent().getStringExtra("movementFee");
            // The person count arrives as an int and is shown as text; a missing extra shows 0.
            movement_num_tv.setText(getIntent().getIntExtra("movementPersonNum", 0) + "");

            fileid = getIntent().getStringExtra("movementCoverFileId");
            filehash = getIntent().getStringExtra("movementCoverFileHash");

            // Shows the existing cover from the server. picPath stays empty, so submitting without
            // picking a new cover reuses this fileid and filehash.
            movement_cover_iv.SetUrl(APIConfiguration.getFileDownloadPath(fileid, filehash));

            ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.movement_edit_movement));
            // Caches the filled-in fields, which submit sends.
            checkBtnStatus();
            // In edit mode the button is enabled here whatever checkBtnStatus decided, so a loaded
            // activity can be resubmitted as it is.
            submit_btn.setText(R.string.movement_update);
            submit_btn.setBackgroundResource(R.drawable.button_bg_normal);
            submit_btn.setEnabled(true);
        }
    }

    @Override
    protected void initListener() {
        cover_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCoverDialog();
            }
        });

        movement_specific_address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishMovementActivity.this, EditMovementActivity.class);
                // Each editor is started with a request code equal to its update_type, here 6.
                // onActivityResult uses that code to pick the row that receives the result.
                intent.putExtra("update_type", (short) 6);
                intent.putExtra("oldStr", movement_specific_address_tv.getText().toString());
                startActivityForResult(intent, 6);
            }
        });

        movement_title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishMovementActivity.this, EditMovementActivity.class);
                intent.putExtra("update_type", (short) 1);
                intent.putExtra("oldStr", movement_title_tv.getText().toString());
                startActivityForResult(intent, 1);
            }
        });

        movement_date_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMovementDate();
            }
        });

        movement_num_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishMovementActivity.this, EditMovementActivity.class);
                intent.putExtra("update_type", (short) 2);
                intent.putExtra("oldStr", movement_num_tv.getText().toString());
                startActivityForResult(intent, 2);
            }
        });

        movement_address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishMovementActivity.this, AreaActivity.class);
                // The area picker uses request code 3. Its result becomes the base address, which
                // publishMovement puts in front of the specific address.
                startActivityForResult(intent, 3);
            }
        });

        movement_cost_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishMovementActivity.this, EditMovementActivity.class);
                intent.putExtra("update_type", (short) 4);
                // The fee editor is seeded with the raw fee string rather than the label, because
                // the label may read as free of charge.
                intent.putExtra("oldStr", movementFree);
                startActivityForResult(intent, 4);
            }
        });

        movement_introduce_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishMovementActivity.this, EditMovementActivity.class);
                intent.putExtra("update_type", (short) 5);
                intent.putExtra("oldStr", movement_introduce_tv.getText().toString());
                startActivityForResult(intent, 5);
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty picPath means a new cover was picked. In that case the cover is
                // uploaded and publishMovement runs from the upload callback; otherwise the form
                // is published at once with the current fileid and filehash.
                if (!TextUtils.isEmpty(picPath)) {
                    String url = APIConfiguration.getBaseUrl() + "Activity/Activity/sendFile?" + APIConfiguration.getCustIdAndToken();
                    uploadCover(url);
                } else {
                    publishMovement();
                }
            }
        });
    }

    private void uploadCover(String url) {
        // Loading is hidden through message 1 when the upload fails or when the publish step
        // answers.
        loading.setVisibility(View.VISIBLE);
        // An http path is replaced by the path that HttpStreamCache.GetFilePath returns for that
        // URL, so the upload task is given that path instead of the URL.
        if (picPath.startsWith("http")) {
            picPath = HttpStreamCache.getInstance().GetFilePath(picPath);
        }
        // Queues the upload with task id "1"; the listener below receives either the server's
        // reply text or an error.
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpUploadFileAsyncTask("1", picPath, url,
                "uploadedFile") {

        }, new OnUploadFileListener() {

            @Override
            public void OnSuccess(String taskId, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    try {
                        int status = json.optInt("status");
                        String msg = json.optString("msg");
                        JSONObject dataJson = json.optJSONObject("data");
                        // Success requires status 0 and a data object holding both fileid and
                        // filehash; any other reply shows the server msg and hides loading.
                        if (status == 0 && dataJson != null) {
                            if (dataJson.has("fileid") && dataJson.has("filehash")) {
                                fileid = dataJson.optString("fileid");
                                filehash = dataJson.optString("filehash");
                                // Loading stays visible on this path; the publish callback hides
                                // it.
                                publishMovement();
                            } else {
                                QYXApplication.showToast(msg);
                                myHandler.sendEmptyMessage(1);
                            }
                        } else {
                            QYXApplication.showToast(msg);
                            myHandler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void OnFail(String taskId, String error) {
                QYXApplication.showToast(error);
                myHandler.sendEmptyMessage(1);
            }

        });
    }

    /**
     * Runs either from the upload callback or straight from the submit click, and reads the fields
     * cached by checkBtnStatus.
     */
    private void publishMovement() {
        //拼接详细地址
        String specific_address = movement_specific_address_tv.getText().toString();
        // The two parts are joined with no separator: an area of "A" plus a specific address of
        // "B" gives "AB". An empty specific address leaves address as it is.
        String fullAddress = address;
        if (!TextUtils.isEmpty(specific_address)) {
            fullAddress = address + specific_address;
        }

        // The single chosen date is passed as both the start time and the end time.
        movementHandler.publishMovement(movementId, title, date, date, num, fullAddress, cost, introduce, fileid, filehash, new MovementHandler.IResultListener() {
            @Override
            public void onResult(int status, String message) {
                // Loading is hidden for every outcome before the status is checked.
                myHandler.sendEmptyMessage(1);
                if (status == 0) {
                    // On success the screen broadcasts ACTION_REFRESH_MOVEMENT and closes.
                    // RESULT_OK is set only when editing, so a new-activity caller gets the
                    // default result.
                    PublishMovementActivity.this.sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_MOVEMENT));
                    if (movementId != 0) {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    QYXApplication.showToast(message);
                }
            }
        });
    }

    private void chooseCoverDialog() {
        // Bottom sheet with three labels: the first button takes a photo, the second picks an
        // image from the gallery, and the third label is the cancel text.
        BottomDialog.showBottomDialog(this, getResources().getString(R.string.take_photo),
                getResources().getString(R.string.take_image),
                getResources().getString(R.string.cancel), -1,
                new IOnBottomDialogListener() {

                    @Override
                    public void onClicked() {
                        takePhoto();
                    }
                }, new IOnBottomDialogListener() {

                    @Override
                    public void onClicked() {
                        pickImage();
                    }
                });
    }

    private void takePhoto() {
        Intent getImageByCamera = new Intent(this, TakePhotoActivity.class);
        ArrayList<ImageSize> size = new ArrayList<ImageSize>();
        // Asks the camera screen for a single 960 by 960 image size.
        size.add(new ImageSize(960, 960, ""));
        Bundle bundle = new Bundle();
        bundle.putSerializable("size", size);
        getImageByCamera.putExtras(bundle);
        startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
    }

    private void pickImage() {
        Intent getImage = new Intent(this, PhotoActivity.class);
        // Starts the picker with no image preselected.
        getImage.putExtra("selected_count", 0);
        getImage.putExtra("max_select_count", 1);// 允许选择图片最大数
        startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
    }

    private void setMovementDate()  //设置活动时间
    {
        // These -1 values go to the dialog unchanged when the label is empty or cannot be parsed.
        int selectYear = -1;
        int selectMonth = -1;
        int selectDate = -1;
        // Only the leading year-month-day of the label is used. parse stops there and ignores the
        // trailing minute and second parts that the dialog writes back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (!TextUtils.isEmpty(movement_date_tv.getText().toString())) {
            Calendar calendar = Calendar.getInstance();
            try {
                // The parsed time goes through milliseconds into a Calendar, which splits out the
                // year, the zero-based month and the day of month.
                String time = String.valueOf(sdf.parse(movement_date_tv.getText().toString()).getTime());
                calendar.setTimeInMillis(Long.valueOf(time));
                selectYear = calendar.get(Calendar.YEAR);
                selectMonth = calendar.get(Calendar.MONTH);
                selectDate = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        MyMinuteDateDialog dateDialog = new MyMinuteDateDialog(selectYear, selectMonth, selectDate, this,
                new IDateDailogListener() {
                    @Override
                    public void OnDailogChick(String year, String Month, String Day, String minute, String second) {
                        // Writes five dash-joined parts in the order the dialog supplies them.
                        // This string is also what submit sends as the date.
                        movement_date_tv.setText(year + "-" + Month + "-" + Day + "-" + minute + "-" + second);
                        checkBtnStatus();
                    }
                });
        dateDialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing and skip checkBtnStatus.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_IMAGE_REQUEST_CODE)  //打开图片成功
            {
                @SuppressWarnings("unchecked")
                ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data
                        .getSerializableExtra("gl_arr");
                if (select_gl_arr.size() > 0) {
                    // With the picker limited to one image the loop runs once; if more items came
                    // back, the last one would win.
                    for (int i = 0; i < select_gl_arr.size(); i++) {
                        picPath = select_gl_arr.get(i).getPath();
                        movement_cover_iv.SetUrl(picPath);
                        // Reading the file bytes marks for checkBtnStatus that a cover is now
                        // available.
                        coverByte = fileUtils.getBytesFromFile(new File(picPath));
                    }
                }
            } else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
                // The camera screen returns the saved file path under big_pic_filename.
                picPath = data.getStringExtra("big_pic_filename");
                movement_cover_iv.SetUrl(picPath);
                coverByte = fileUtils.getBytesFromFile(new File(picPath));
            } else if (requestCode == 1) {
                movement_title_tv.setText(data.getStringExtra("result"));
            } else if (requestCode == 2) {
                movement_num_tv.setText(data.getStringExtra("result"));
            } else if (requestCode == 3) {
                movement_address_tv.setText(data.getStringExtra("result"));
            } else if (requestCode == 4) {
                // A zero or negative fee shows the free-charge label. For example, "0" and "-5"
                // show the label while "12.5" is shown as it is; movementFree keeps the raw string
                // in every case, so "0" is what gets sent.
                if (Double.valueOf(data.getStringExtra("result")) <= 0) {
                    movement_cost_tv.setText(R.string.movement_free_charge);
                } else {
                    movement_cost_tv.setText(data.getStringExtra("result"));
                }
                movementFree = data.getStringExtra("result");
            } else if (requestCode == 5) {
                movement_introduce_tv.setText(data.getStringExtra("result"));
            } else if (requestCode == 6) {
                movement_specific_address_tv.setText(data.getStringExtra("result"));
            }
            // Runs after every successful result so the button and the cached fields follow the
            // latest values.
            checkBtnStatus();
        }
    }

    private void checkBtnStatus() {
        // Refreshes the cached fields that publishMovement sends; cost comes from movementFree
        // rather than from the label.
        title = movement_title_tv.getText().toString();
        num = movement_num_tv.getText().toString();
        address = movement_address_tv.getText().toString();
        cost = movementFree;
        introduce = movement_introduce_tv.getText().toString();
        date = movement_date_tv.getText().toString();

        // Submit needs title, person count, area address, fee and description to be non-empty,
        // plus either a newly read cover or an existing activity. Date and specific address are
        // not checked here.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(num)
                && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(cost)
                && !TextUtils.isEmpty(introduce) && (coverByte != null || movementId != 0)) {
            submit_btn.setBackgroundResource(R.drawable.button_bg_normal);
            submit_btn.setEnabled(true);
        } else {
            submit_btn.setEnabled(false);
            submit_btn.setBackgroundResource(R.drawable.button_bg_gray);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
