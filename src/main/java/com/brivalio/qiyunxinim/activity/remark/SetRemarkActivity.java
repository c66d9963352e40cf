/*
 * Screen for editing the remark of one contact: a name, up to five phone numbers, and a memo of at
 * most 200 characters. onCreate reads the contact id and update flag from the intent and wires the
 * views. It may then fetch the saved remark through RemarkHandle, decides from FriendDB whether
 * the contact is a friend, and fills the fields from the locally stored remark JSON. On save, a
 * friend's remark goes to the server first; on status 0 it then goes into the friend table, the
 * top message list and local config. A stranger's remark goes straight to local config. Both save
 * paths end by returning RESULT_OK and closing.
 */
package com.brivalio.qiyunxinim.activity.remark;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.brivalio.qiyunxinim.BroadcastAction;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.sict.heshiuniversity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置好友的解释信息
 */
public class SetRemarkActivity extends BaseActivity
{
    
    private EditText remark_describe_edit;// 解释描述信息
    
    private TextView remark_describe_count; //描述多少个字了
    
    /**
     * Contact id from the to_cust_id extra. It keys every server call, the friend table lookup and
     * both local config entries, and udpateDBAndSendBroadCast parses it as a long.
     */
    private String custid; //好友id
    
    private EditText remark_name;           // 姓名
    /**
     * The five phone fields map to one comma-separated string: saving joins the non-empty fields
     * in order, and loading splits the string back across them.
     */
    private EditText phone_edit1;           //手机电话1
    private EditText phone_edit2;           //手机电话2
    private EditText phone_edit3;           //手机电话3
    private EditText phone_edit4;           //手机电话4
    private EditText phone_edit5;           //手机电话5
    
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    
    /**
     * Taken from the is_update extra; it alone decides whether the remark is fetched from the
     * server on open.
     */
    private boolean is_update = false;
    
    private RemarkHandle mRemarkHandle = new RemarkHandle();
    //是否是好友，若是，解释信息对接对接口，若不是，解释信息放在本地，用来标识id的名字
    private boolean is_friend = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_set_remark_layout);
        // Without a to_cust_id extra, custid stays null and is still passed to the lookups below.
        if (getIntent() != null && getIntent().hasExtra("to_cust_id"))
        {
            custid = getIntent().getStringExtra("to_cust_id");
        }
        if (getIntent() != null && getIntent().hasExtra("is_update"))
        {
            is_update = getIntent().getBooleanExtra("is_update", true);
        }
        // initView must run before getRemark and getRemarkInfoByLoca, since both write into the
        // views it looks up.
        initView();
        initListener();
        backListener(phone_edit1);
        if (is_update)
        {
            getRemark();
        }
        
        // A contact with no row in the friend table, or a row without cust_id, is a stranger whose
        // remark is saved only in local config.
        FriendEntity mFriendEntity = FriendDB.getFriend(custid);
        if (mFriendEntity == null || TextUtils.isEmpty(mFriendEntity.cust_id))
        {
            is_friend = false;
        }
        
        // The local copy is read for friends too, because a successful server save also stores it
        // locally; only fields with a non-empty stored value are filled.
        getRemarkInfoByLoca();
    }
    
    @Override
    protected void initView()
    {
        ((TextView)findViewById(R.id.title_textview)).setText(R.string.remark_info);
        loading = findViewById(R.id.loading);
        ((TextView)findViewById(R.id.title_right_tv)).setText(R.string.save);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        remark_describe_edit = (EditText)findViewById(R.id.remark_describe_edit);
        remark_describe_count = (TextView)findViewById(R.id.remark_describe_count);
        remark_name = (EditText)findViewById(R.id.remark_name);
        phone_edit1 = (EditText)findViewById(R.id.phone_edit1);
        phone_edit2 = (EditText)findViewById(R.id.phone_edit2);
        phone_edit3 = (EditText)findViewById(R.id.phone_edit3);
        phone_edit4 = (EditText)findViewById(R.id.phone_edit4);
        phone_edit5 = (EditText)findViewById(R.id.phone_edit5);

        // The userName extra pre-fills the name; a non-empty name loaded later from the server or
        // local config replaces it.
        if (getIntent() != null && getIntent().hasExtra("userName"))
        {
            String uname = getIntent().getStringExtra("userName");
            remark_name.setText(uname);
        }

    }
    
    @Override
    protected void initListener()
    {
        
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                String remarkName = remark_name.getText().toString();
                String remarkDescribe = remark_describe_edit.getText().toString();
                // phoneNum collects the non-empty phone fields in order, separated by commas, with
                // no comma before the first. For example, fields 111, empty, 333, empty, 555 give
                // 111,333,555. On the next load these land in fields one to three, so gaps close
                // up.
                String phoneNum = "";
                String phoneNum1 = phone_edit1.getText().toString();  
                String phoneNum2 = phone_edit2.getText().toString(); 
                String phoneNum3 = phone_edit3.getText().toString();  
                String phoneNum4 = phone_edit4.getText().toString();  
                String phoneNum5 = phone_edit5.getText().toString();  
                if(!TextUtils.isEmpty(phoneNum1)){  
                    phoneNum = phoneNum1;  
                } 
                
                if(!TextUtils.isEmpty(phoneNum2)){  
                    // The emptiness check decides whether this number is the first one kept or
                    // needs a leading comma.
                    if(TextUtils.isEmpty(phoneNum)){
                        phoneNum = phoneNum2;
                    }else{
                        phoneNum += ","+phoneNum2; 
                    }
                }   

                if(!TextUtils.isEmpty(phoneNum3)){  
                    if(TextUtils.isEmpty(phoneNum)){
                        phoneNum = phoneNum3;
                    }else{
                        phoneNum += ","+phoneNum3; 
                    } 
                }   

                if(!TextUtils.isEmpty(phoneNum4)){  
                    if(TextUtils.isEmpty(phoneNum)){
                        phoneNum = phoneNum4;
                    }else{
                        phoneNum += ","+phoneNum4; 
                    }  
                } 
                 
                if(!TextUtils.isEmpty(phoneNum5)){  
                    if(TextUtils.isEmpty(phoneNum)){
                        phoneNum = phoneNum5;
                    }else{
                        phoneNum += ","+phoneNum5; 
                    }  
                } 
                
                // is_friend was settled in onCreate: friends save through the server, strangers
                // only locally.
                if (is_friend)
                {
                    setRemark(remarkName, phoneNum, remarkDescribe);
                }
                else
                {
                    setRemarkInfoToLoca(remarkName, phoneNum, remarkDescribe);
                }
                
            }
        });
        remark_describe_edit.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
                String remark_describe = remark_describe_edit.getText().toString();
                // Text longer than 200 characters is cut to its first 200 and the cursor moved to
                // the end. The setText call fires this watcher again, which then stops because the
                // length is exactly 200.
                if (!TextUtils.isEmpty(remark_describe) && remark_describe.length() > 200)
                {
                    remark_describe = remark_describe.substring(0, 200);
                    remark_describe_edit.setText(remark_describe);
                    remark_describe_edit.setSelection(remark_describe.length());
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Shows how many of the 200 characters remain, so 150 typed shows 50. A negative
                // value is not shown, which leaves the previous count.
                int number = 200 - s.length();
                if (number >= 0)
                {
                    remark_describe_count.setText("" + number);
                }
            }
        });
    }
    
    /**
     * 设置信息
     */
    private void setRemark(final String nickName, final String phoneNums, final String memo)
    {
        // The loading view stays up until the callback, which hides it whatever the status.
        loading.setVisibility(View.VISIBLE);
        mRemarkHandle.setRemark(this.custid, nickName, phoneNums, memo, new RemarkHandle.ISetRemarkResultListener()
        {
            @Override
            public void setRemarkResult(int status, String msg)
            {
                loading.setVisibility(View.GONE);
                // Any non-empty server or request message is toasted, on success and failure
                // alike.
                if (!TextUtils.isEmpty(msg))
                {
                    QYXApplication.showToast(msg);
                }
                // Only status 0 updates the database and the local copy; any other status leaves
                // the screen open for another try.
                if (status == 0)
                {
                    udpateDBAndSendBroadCast(nickName);
                    // This stores the same values locally, then returns RESULT_OK and closes the
                    // screen.
                    setRemarkInfoToLoca(nickName, phoneNums, memo);
                    
                }
            }
            
        });
    }
    
    /**
     * 获取好友的解释信息
     */
    private void getRemark()
    {
        loading.setVisibility(View.VISIBLE);
        mRemarkHandle.getRemark(this.custid, new RemarkHandle.IGetRemarkResultListener()
        {
            @Override
            public void onGetRemarkResult(int status, String msg, QYXUserEntity mQyxUserEntity)
            {
                loading.setVisibility(View.GONE);
                if (status == 0)
                {
                    // Status 0 reaches here only from a parsed reply, whose entity is never null,
                    // so its fields are read directly. Empty values leave the current text in
                    // place.
                    if (!TextUtils.isEmpty(mQyxUserEntity.remarkname))
                    {
                        remark_name.setText(mQyxUserEntity.remarkname);
                    }
                    if (!TextUtils.isEmpty(mQyxUserEntity.remarkMemo))
                    {
                        remark_describe_edit.setText(mQyxUserEntity.remarkMemo);
                    }
                    if(!TextUtils.isEmpty(mQyxUserEntity.remarkPhonenumber)){
                        if(mQyxUserEntity.remarkPhonenumber.indexOf(",")>-1){
                            // A string with at least one comma splits into two or more parts, so
                            // index 1 is always present. The -1 limit keeps trailing empty parts,
                            // and parts past the fifth are dropped; for example a,b,c fills the
                            // first three fields.
                            String [] phoneNums = mQyxUserEntity.remarkPhonenumber.split(",", -1);
                            phone_edit1.setText(phoneNums[0]);
                            phone_edit2.setText(phoneNums[1]);
                            if(phoneNums.length>2){
                                phone_edit3.setText(phoneNums[2]);
                            }
                            if(phoneNums.length>3){
                                phone_edit4.setText(phoneNums[3]);
                            }
                            if(phoneNums.length>4){
                                phone_edit5.setText(phoneNums[4]);
                            }
                        }else{
                            // A single number with no comma goes into the first field only.
                            phone_edit1.setText(mQyxUserEntity.remarkPhonenumber); 
                        }
                    }
                    
                }
                else
                {
                    // On failure only the message is shown; the fields keep what they had.
                    if (!TextUtils.isEmpty(msg))
                    {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }
    
    /**
     * 更新数据库 发送广播
     */
    private void udpateDBAndSendBroadCast(String remark_name)
    {
        // 好友列表
        FriendEntity friendEntity = FriendDB.getFriend(custid);
        // The friend row was read before this update, so its nick_name is the fallback used below
        // when the new remark is empty. A successful update tells friend lists to refresh.
        boolean is_success = FriendDB.updateFriend(custid, "remarks_name", remark_name);
        if (is_success)
        {
            Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND);
            sendBroadcast(intent);
        }
        
        // chat_name 更新 最近一条信息
        String chat_name = "";
        // The chat name for the top message list is the remark, or the friend's nickname when the
        // remark is cleared; with neither it becomes empty.
        if (!TextUtils.isEmpty(remark_name))
        {
            chat_name = remark_name;
        }
        else
        {
            if (friendEntity != null)
            {
                chat_name = friendEntity.nick_name;
            }
        }
        
        boolean is_send = false;
        // custid must parse as a long here, or Long.valueOf throws. The name-refresh broadcast
        // goes out only when at least one top message row changed.
        if (topListMsgManager.updateTopMsgByField(Long.valueOf(custid),
            1,
            "chat_name",
            chat_name) > 0)
        {
            is_send = true;
        }
        
        if (is_send)
        {
            Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
            sendBroadcast(intent);
        }
        
    }
    
    /**
     * 陌生人 设置备注
     */
    private void setRemarkInfoToLoca(String remarkName, String phoneNum, String memo)
    {
        // Stores the three values as one JSON object under the contact id, the format
        // getRemarkInfoByLoca reads back. The remark name is also stored under its own key.
        JSONObject json = new JSONObject();
        try
        {
            json.put("remark_name", remarkName);
            json.put("phone_num", phoneNum);
            json.put("memo", memo);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        if (json != null)
        {
            QYXApplication.config.setStrangerFriendsJson(custid, json.toString());
        }
        // 本地保存备注名
        QYXApplication.config.setFriendsRemarkName(custid, remarkName);
        // Every save that reaches this method ends here, so the caller sees RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * 陌生人 获取备注信息
     */
    private void getRemarkInfoByLoca()
    {
        // Nothing changes when no JSON is stored for this id; a stored string that fails to parse
        // is only logged.
        String content = QYXApplication.config.getStrangerFriendsJson(custid);
        if (!TextUtils.isEmpty(content))
        {
            try
            {
                JSONObject json = new JSONObject(content);
                if (json != null)
                {
                    // Each key is applied only if present and non-empty, so an absent or blank
                    // value leaves what the userName extra or the server fetch set.
                    if (json.has("remark_name"))
                    {
                        String remarkName = json.optString("remark_name");
                        if (!TextUtils.isEmpty(remarkName))
                        {
                            remark_name.setText(remarkName);
                        }
                        
                    }
                    if (json.has("memo"))
                    {
                        String memo = json.optString("memo");
                        if (!TextUtils.isEmpty(memo))
                        {
                            remark_describe_edit.setText(memo);
                        }
                        
                    }
                    if (json.has("phone_num"))
                    {
                        String phone_num = json.optString("phone_num");
                        if (!TextUtils.isEmpty(phone_num))
                        {
                            if(phone_num.indexOf(",")>-1){
                                // Same split rule as the server path: a comma guarantees a second
                                // part, and up to five parts are shown.
                                String [] phoneNums = phone_num.split(",", -1);
                                phone_edit1.setText(phoneNums[0]);
                                phone_edit2.setText(phoneNums[1]);
                                if(phoneNums.length>2){
                                    phone_edit3.setText(phoneNums[2]);
                                }
                                if(phoneNums.length>3){
                                    phone_edit4.setText(phoneNums[3]);
                                }
                                if(phoneNums.length>4){
                                    phone_edit5.setText(phoneNums[4]);
                                }
                            }else{
                                phone_edit1.setText(phone_num); 
                            }
                        }
                        
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            
        }
        
    }
    
    @Override
    public void onBackPressed()
    {
        // finish is called before the default back handling; both end the screen.
        this.finish();
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy()
    {
        // Matches the addActivity call made in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
