/*
 * Binds MobileContatcsEntity rows to list items, each with one action button. The button's label
 * and behaviour depend on the friend flag, the invited flag and whether the contact has an account
 * id. A tap either sends an invitation through PhoneBookHandle or a friend request through
 * ContactsHandle. A successful invitation marks the matching row invited, refreshes the list and
 * rewrites the cached contact JSON. The adapter keeps a reference to the list passed in, so its
 * row changes are seen by anyone else holding that list.
 */
package com.brivalio.qiyunxinim.activity.contacts.phonebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.contacts.ContactsHandle;
import com.brivalio.qiyunxinim.callback.OnCommonCallBack;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.widget.RoundImageView;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class PhoneBookAdapter extends BaseAdapter {
    private PhoneBookHandle mBookHandle=null;
    private ArrayList<MobileContatcsEntity> mArrayList = null;
    private LayoutInflater mLayoutInflater = null;

    public PhoneBookAdapter(Context mContext, ArrayList<MobileContatcsEntity> mArrayList) {
        super();
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mArrayList = mArrayList;
        mBookHandle=new PhoneBookHandle();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList == null ? null : mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneBookViewHodler mBookViewHodler = null;
        final MobileContatcsEntity mMobileContatcsEntity = mArrayList.get(position);
        // Row views are recycled: a new view gets its child views looked up once and stored in the
        // tag, and a reused view takes them back from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_phone_book_list_layout, parent,false);
            mBookViewHodler = new PhoneBookViewHodler();
            mBookViewHodler.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            mBookViewHodler.phoneNumTv = (TextView) convertView.findViewById(R.id.phone_num_tv);
            mBookViewHodler.avatarIv = (RoundImageView) convertView.findViewById(R.id.avatar_iv);
            mBookViewHodler.submitBtn = (Button) convertView.findViewById(R.id.submit_btn);
            convertView.setTag(mBookViewHodler);
        } else {
            mBookViewHodler = (PhoneBookViewHodler) convertView.getTag();
        }
        // The name text is set only when the contact has a name, with any nickname appended in
        // brackets; name Ann and nickname ann88 show as Ann(ann88).
        if(!TextUtils.isEmpty(mMobileContatcsEntity.name)){
            if(TextUtils.isEmpty(mMobileContatcsEntity.nickName)){
                mBookViewHodler.nameTv.setText(mMobileContatcsEntity.name);
            }else{
                mBookViewHodler.nameTv.setText(mMobileContatcsEntity.name+"("+mMobileContatcsEntity.nickName+")");
            }
        }
        mBookViewHodler.phoneNumTv.setText(mMobileContatcsEntity.mobilePhone);
        mBookViewHodler.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(mMobileContatcsEntity.custId, 1));
        // Button states: a friend hides the button, and a non-friend with an account id gets an
        // enabled add-friend button. Without an account id, an invited contact gets a disabled
        // gray button and all others get an enabled invite button. Because the account check comes
        // first, a contact with an account shows add-friend even if its invited flag is 1.
        if(mMobileContatcsEntity._isfriend==1){
            mBookViewHodler.submitBtn.setVisibility(View.GONE);
        }else{
            mBookViewHodler.submitBtn.setVisibility(View.VISIBLE);
            if(mMobileContatcsEntity._isfriend==0&&!TextUtils.isEmpty(mMobileContatcsEntity.custId)){
                mBookViewHodler.submitBtn.setText(R.string.add_friends);
                mBookViewHodler.submitBtn.setBackgroundResource(R.drawable.button_bg_normal);
                mBookViewHodler.submitBtn.setEnabled(true);
            }else if (mMobileContatcsEntity._invited==1) {
                mBookViewHodler.submitBtn.setText(R.string.inviteed_contacts);
                mBookViewHodler.submitBtn.setBackgroundResource(R.drawable.button_bg_gray);
                mBookViewHodler.submitBtn.setEnabled(false);
            }else{
                mBookViewHodler.submitBtn.setText(R.string.invite_contacts);
                mBookViewHodler.submitBtn.setBackgroundResource(R.drawable.button_bg_normal);
                mBookViewHodler.submitBtn.setEnabled(true);
            }
        }

        // A new listener is attached on every bind, so a recycled button always acts on the row
        // now shown. The tap rules mirror the display rules and do nothing for a contact with no
        // phone number.
        mBookViewHodler.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mMobileContatcsEntity.mobilePhone)){
                    if(mMobileContatcsEntity._invited==0&&mMobileContatcsEntity._isfriend==0&&TextUtils.isEmpty(mMobileContatcsEntity.custId)){
                        // Spaces are removed before sending, so "12 34" is sent as "1234".
                        // updateContactsData later compares against the same stripped form.
                        String username=mMobileContatcsEntity.mobilePhone.replace(" ", "");
                        invitationContacts(username);
                    }else if(!TextUtils.isEmpty(mMobileContatcsEntity.custId)&&mMobileContatcsEntity._isfriend==0){
                        addFriend(mMobileContatcsEntity.custId);
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views in the row view's tag.
     */
    private class PhoneBookViewHodler {
        private TextView nameTv;
        private TextView phoneNumTv;
        private RoundImageView avatarIv;
        private Button submitBtn;
    }

    /**
     * Status 0 means the invitation went out, and the row is then updated. Any other status shows
     * the server or failure message, and only if that message is non-empty.
     */
    private void invitationContacts(final String  username){
        mBookHandle.invitationContacts(username, new PhoneBookHandle.IInvitationResultListener() {
            @Override
            public void onResultListener(int status, String msg) {
                if(status==0){
                    updateContactsData(username);
                }else{
                    if(!TextUtils.isEmpty(msg)){
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }

    /**
     * Marks only the first row whose space-stripped number equals the given number and redraws the
     * list. The whole list is saved to the cache even when no row matched.
     */
    private void updateContactsData(String mobilePhone){
        int size=mArrayList.size();
        for (int i = 0; i < size; i++) {
            if(!TextUtils.isEmpty(mArrayList.get(i).mobilePhone)){
                String phone=mArrayList.get(i).mobilePhone.replace(" ","");
                if(mobilePhone.equals(phone)){
                    mArrayList.get(i)._invited=1;
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
        mBookHandle.saveFriends(mArrayList);
    }

    /**
     * Sends a friend request with an empty message. On success the row's flags are left unchanged,
     * so the add-friend button stays as it was.
     */
    private void addFriend(String custId){
        ContactsHandle.applyAddFriend(custId, "", new OnCommonCallBack() {
            @Override
            public void onSuccess(Object o) {
                QYXApplication.showToast(R.string.success);
            }

            @Override
            public void onFailed(String s) {
                if(!TextUtils.isEmpty(s)){
                    QYXApplication.showToast(s);
                }
            }
        });
    }

}
