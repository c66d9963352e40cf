/*
 * Handles server calls for the phone-book feature and keeps a cached JSON copy of the result.
 * uploadContactsByPhoneBook joins all local numbers into one comma-separated list and queues the
 * upload. On reply it merges the server list with the local contacts into ordered
 * MobileContatcsEntity rows. invitationContacts queues a single invitation request. Both report
 * through the listener interfaces below, using status -1 for a failed request or an unparsable
 * reply. Merged lists and updated invitation state are written to QYXApplication.config, and
 * PhoneBookListActivity reads that cache when it is created.
 */
package com.brivalio.qiyunxinim.activity.contacts.phonebook;

import android.text.TextUtils;

import com.qiyunxin.android.http.listener.OnHttpRequestTextListener;
import com.qiyunxin.android.http.net.HttpInvokeItem;
import com.qiyunxin.android.http.net.HttpRequestAsyncTaskQueue;
import com.qiyunxin.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.weight.contacts.ContactEntity;
import com.brivalio.qiyunxinim.QYXApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookHandle {

    public void uploadContactsByPhoneBook(final ArrayList<ContactEntity> allContacts ,final IUploadContactsResultListener mIUploadContactsResultListener){
        String mobiles=getContactsMobiles(allContacts);
        UploadContactsByPhoneBookInvokeItem item=new UploadContactsByPhoneBookInvokeItem(mobiles);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean isCache, String errResason) {
                // The failure reason is dropped and the message is empty, so the list screen shows
                // no toast for a failed upload.
                mIUploadContactsResultListener.onUploadContactsResult(-1,"",null);
            }

            @Override
            public void OnProgress(long totalBytes, long downloadedBytes) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem httpInvokeItem, boolean isCache, String outPut) {
                UploadContactsByPhoneBookInvokeItem.UploadContactsByPhoneBookInvokeItemResult result=((UploadContactsByPhoneBookInvokeItem)httpInvokeItem).getOutPut();
                // There are three outcomes. A reply with a list is merged. A parsed reply without
                // a list passes its status and message with a null list, even when the status is
                // 0. No parsed reply is reported as -1.
                if(result!=null&&result.arrayList!=null){
                    mIUploadContactsResultListener.onUploadContactsResult(result.status,result.msg,getMobileContatcsEntitys(allContacts,result.arrayList));
                }else if(result!=null){
                    mIUploadContactsResultListener.onUploadContactsResult(result.status,result.msg,null);
                }else{
                    mIUploadContactsResultListener.onUploadContactsResult(-1,"",null);
                }
            }
        });
    }

    public void invitationContacts(String  username, final IInvitationResultListener mIInvitationResultListener){
        InvitationContactsByPhoneBookInvokeItem item=new InvitationContactsByPhoneBookInvokeItem(username);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),new OnHttpRequestTextListener() {
            @Override
            public void OnFail(boolean isCache, String errResason) {
                // Unlike the upload, an invitation failure passes the transport's reason through
                // as the message, and the adapter shows it as a toast.
                mIInvitationResultListener.onResultListener(-1,errResason);
            }

            @Override
            public void OnProgress(long totalBytes, long downloadedBytes) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem httpInvokeItem, boolean isCache, String outPut) {
                InvitationContactsByPhoneBookInvokeItem.InvitationContactsByPhoneBookInvokeItemResult result=((InvitationContactsByPhoneBookInvokeItem)httpInvokeItem).getOutPut();
                if(result!=null){
                    mIInvitationResultListener.onResultListener(result.status,result.msg);
                }else{
                    mIInvitationResultListener.onResultListener(-1,"");
                }
            }
        });
    }

    /**
     * Joins the numbers with commas, then strips all spaces. For example "12 3" and "456" become
     * "12 3,456" and then "123,456". While the result is still empty, a number replaces it instead
     * of being appended, so no leading comma appears.
     */
    public String getContactsMobiles(ArrayList<ContactEntity> allContacts){
        String mobiles = "";
        int size=allContacts.size();
        for (int i = 0; i < size; i++) {
            if(TextUtils.isEmpty(mobiles)){
                mobiles=allContacts.get(i).mobilePhone;
            }else{
                mobiles+=","+allContacts.get(i).mobilePhone;
            }
        }
        mobiles=mobiles.replace(" ","");
        return mobiles;
    }

    /**
     * Matches local contacts against the server list; result order is
     * registered non-friends, then unregistered contacts, then friends.
     */
    public ArrayList<MobileContatcsEntity> getMobileContatcsEntitys(ArrayList<ContactEntity> allContacts,ArrayList<MobileContatcsEntity> serviceArrayList){
        // Each local contact is matched only by its space-stripped number against the server
        // number as given. Contacts with no match, or with a friend flag other than 0 or 1, are
        // left out. Friends are appended in phone-book order. Contacts without an account are
        // inserted at index 0, which reverses their order. Non-friends with accounts are collected
        // and put in front at the end. Local A (no account), B (friend), C (account) and D (no
        // account) give C, D, A, B.
        ArrayList<MobileContatcsEntity> arrayList=new ArrayList<MobileContatcsEntity>();
        ArrayList<MobileContatcsEntity> notFriendsList=new ArrayList<>();
        int size=allContacts.size();
        for (int i = 0; i < size; i++) {
            int length=serviceArrayList.size();
            for (int j = 0; j < length; j++) {
                // Contacts without a number never match any server entry.
                if(!TextUtils.isEmpty(allContacts.get(i).mobilePhone)){
                    String mobile=allContacts.get(i).mobilePhone.replace(" ","");
                    if(mobile.equals(serviceArrayList.get(j).mobilePhone)){
                        MobileContatcsEntity mMobileContatcsEntity=new MobileContatcsEntity();
                        mMobileContatcsEntity.custId=serviceArrayList.get(j).custId;
                        mMobileContatcsEntity.nickName=serviceArrayList.get(j).nickName;
                        mMobileContatcsEntity.name=allContacts.get(i).name;
                        mMobileContatcsEntity.mobilePhone=allContacts.get(i).mobilePhone;
                        mMobileContatcsEntity._isfriend=serviceArrayList.get(j)._isfriend;
                        mMobileContatcsEntity._invited=serviceArrayList.get(j)._invited;
                        if(mMobileContatcsEntity._isfriend==1){
                            arrayList.add(arrayList.size(),mMobileContatcsEntity);
                        }else if(TextUtils.isEmpty(mMobileContatcsEntity.custId)&&mMobileContatcsEntity._isfriend==0){
                            arrayList.add(0,mMobileContatcsEntity);
                        }else if(!TextUtils.isEmpty(mMobileContatcsEntity.custId)&&mMobileContatcsEntity._isfriend==0){
                            notFriendsList.add(mMobileContatcsEntity);
                        }
                        // Only the first server entry with the same number is used for each
                        // contact. Two local contacts with the same number each produce a row.
                        break;
                    }
                }
            }
        }
        if(notFriendsList.size()>0){
            arrayList.addAll(0,notFriendsList);
        }
        // Every successful merge replaces the cached JSON, so the cache follows the latest server
        // state.
        saveFriends(arrayList);
        return arrayList;
    }

    /**
     * These keys must match the ones PhoneBookListActivity.getCacheContacts reads back.
     */
    public void saveFriends(ArrayList<MobileContatcsEntity> arrayList){
        JSONArray contactsArr=new JSONArray();
        int size=arrayList.size();
        for (int i = 0; i < size; i++) {
            JSONObject json=new JSONObject();
            try {
                json.put("name",arrayList.get(i).name);
                json.put("nickname",arrayList.get(i).nickName);
                json.put("_isfriend",arrayList.get(i)._isfriend);
                json.put("_invited",arrayList.get(i)._invited);
                json.put("custid",arrayList.get(i).custId);
                json.put("mobilephone",arrayList.get(i).mobilePhone);
                contactsArr.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The array is never null here. The length check means an empty list leaves the previous
        // cache in place instead of clearing it.
        if(contactsArr!=null&&contactsArr.length()>0){
            QYXApplication.config.setContactsJson(contactsArr.toString());
        }
    }

    /**
     * Callers treat status 0 as success. The list is null whenever the reply carried none or the
     * request failed.
     */
    public interface IUploadContactsResultListener{
        void onUploadContactsResult(int status, String msg, ArrayList<MobileContatcsEntity> arrayList);
    }

    /**
     * Status 0 means the invitation was accepted, and msg carries the server or failure text.
     */
    public interface IInvitationResultListener{
        void onResultListener(int status,String msg);
    }

}
