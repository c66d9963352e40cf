/*
 * Shows the phone contacts matched against server accounts. On create it first fills the list from
 * the cached JSON, so earlier rows appear at once. It then reads the device contacts on a
 * background task and uploads them, and a successful upload replaces the adapter with fresh merged
 * rows. The loading view is shown only when there is no cache, and it is hidden once contact
 * reading ends. If reading yields nothing and there is no cache, an empty result shows the no-data
 * text and a null result opens NoContactsPowerActivity and closes this screen.
 */
package com.brivalio.qiyunxinim.activity.contacts.phonebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.weight.contacts.ContactEntity;
import com.pelvalor.android.weight.contacts.GetContact;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.BaseActivity;
import com.brivalio.qiyunxinim.chat.ActivityHandle;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookListActivity extends BaseActivity {
    private  PhoneBookHandle mBookHandle=new PhoneBookHandle();
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs the second after the
     * first completes.
     */
    private  ArrayList<ContactEntity> allContacts=new ArrayList<>();
    private PhoneBookAdapter mPhoneBookAdapter=null;
    private ListView mListView =null;
    private TextView no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        QYXApplication.getInstance().addActivity(this);
        initView();
        initListener();
        backListener(null);
        // The cache decides whether a spinner is needed. With cached rows the user sees the old
        // list while the device contacts are read.
        String cacheJson=QYXApplication.config.getContactsJson();
        if(TextUtils.isEmpty(cacheJson)){
            loading.setVisibility(View.VISIBLE);
        }
        getCacheContacts(cacheJson);
        new GetContactsAsyncTask().execute();
    }

    @Override
    protected void initView() {
        TextView tv_title=(TextView) findViewById(R.id.title_textview);
        tv_title.setText(R.string.phone_book);
        mListView=(ListView) findViewById(R.id.listview);
        loading=(View) findViewById(R.id.loading) ;
        no_data=(TextView) findViewById(R.id.no_data_tv);
    }

    @Override
    protected void initListener() {
        // Only rows with an account id open the user detail screen. Tapping an unregistered
        // contact does nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobileContatcsEntity mMobileContatcsEntity=(MobileContatcsEntity) parent.getAdapter().getItem(position);
                if(mMobileContatcsEntity!=null&&!TextUtils.isEmpty(mMobileContatcsEntity.custId)){
                    ActivityHandle.startUserDetailActivity(PhoneBookListActivity.this,mMobileContatcsEntity.custId);
                }
            }
        });
    }

    /**
     * Rebuilds rows from the JSON written by PhoneBookHandle.saveFriends, using the same keys.
     * Malformed JSON is logged and leaves the list empty.
     */
    private void getCacheContacts(String cacheJson){
        ArrayList<MobileContatcsEntity> arrayList=new ArrayList<MobileContatcsEntity>();
        if(!TextUtils.isEmpty(cacheJson)){
            try {
                JSONArray arr=new JSONArray(cacheJson);
                if(arr!=null&&arr.length()>0){
                    int length=arr.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json=arr.optJSONObject(i);
                        MobileContatcsEntity mMobileContatcsEntity=new MobileContatcsEntity();
                        mMobileContatcsEntity.custId=json.optString("custid");
                        mMobileContatcsEntity.nickName=json.optString("nickname");
                        mMobileContatcsEntity._isfriend=json.optInt("_isfriend");
                        mMobileContatcsEntity._invited=json.optInt("_invited");
                        mMobileContatcsEntity.name=json.optString("name");
                        mMobileContatcsEntity.mobilePhone=json.optString("mobilephone");
                        arrayList.add(mMobileContatcsEntity);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no cached rows, the list has no adapter until an upload succeeds.
        if(arrayList!=null&&arrayList.size()>0){
            mPhoneBookAdapter=new PhoneBookAdapter(this,arrayList);
            mListView.setAdapter(mPhoneBookAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private class GetContactsAsyncTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            GetContact mContact = new GetContact();
            // The result may be null or empty, and onPostExecute handles these two cases
            // differently.
            allContacts = mContact.Getcontacts(QYXApplication.getAppContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loading.setVisibility(View.GONE);
            // When nothing was read but a cache exists, the cached rows stay on screen and no
            // upload is made.
            if(allContacts==null||allContacts.size()<1){
                String cacheContactsJson=QYXApplication.config.getContactsJson();
                if(TextUtils.isEmpty(cacheContactsJson)){
                    if(allContacts!=null&&allContacts.size()<1){
                        no_data.setVisibility(View.VISIBLE);
                    }else{
                        ActivityHandle.startActivity(PhoneBookListActivity.this, NoContactsPowerActivity.class,null,-1);
                        finish();
                    }
                }
            }else{
                mBookHandle.uploadContactsByPhoneBook(allContacts, new PhoneBookHandle.IUploadContactsResultListener() {
                    @Override
                    public void onUploadContactsResult(int status, String msg, ArrayList<MobileContatcsEntity> arrayList) {
                        // Status 0 replaces the cached rows with the merged list, and a null list
                        // gives zero rows. Any other status keeps the current rows and shows the
                        // message only if it is non-empty.
                        if(status==0){
                            mPhoneBookAdapter=new PhoneBookAdapter(PhoneBookListActivity.this,arrayList);
                            mListView.setAdapter(mPhoneBookAdapter);
                        }else if(!TextUtils.isEmpty(msg)){
                            QYXApplication.showToast(msg);
                        }
                    }
                });
            }
        }
    }
}
