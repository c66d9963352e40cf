/*
 * Keeps per-user settings and cached data in an Android SharedPreferences file named config_
 * followed by the customer id passed to the constructor, so instances built for different
 * customers never see each other's values. Each setter opens an editor, writes one key and calls
 * commit, which writes synchronously; the success result it returns is dropped. Each getter
 * returns a fixed default when its key is absent. The instance also fixes a storage root under
 * external storage named after the package, and the class holds one static single-thread executor
 * shared by every instance.
 */
package com.brivalio.qiyunxinim.configuration;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;

import com.qiyunxin.android.http.common.SystemUtil;
import com.brivalio.qiyunxinim.QYXApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BRIVALIOConfiguration {
	/**
	 * Assigned only in the constructor; every accessor below reads or writes through it.
	 */
	private SharedPreferences sharePreferences;
	/**
	 * Static, so one worker thread serves all instances and runs submitted tasks one at a time in
	 * submission order; it is created when the class is initialized.
	 */
	public static ExecutorService singleThreadExecutor = Executors
			.newSingleThreadExecutor();
	/**
	 * External storage directory plus the package name and a trailing separator, so file names
	 * such as record.amr can be appended directly.
	 */
	public final String root_path;


	/**
	 * 获取分享图标路径
	 */
	public String getSharePicPath() {
		// Uses the external storage root directly rather than root_path, so this path does not
		// depend on the package name.
		return Environment.getExternalStorageDirectory() + "/share.jpg";
	}

	/**
	 * 获取录音文件保存路径
	 */
	public String getRecorderPath() {
		// Returns the same fixed file name under root_path on every call.
		return root_path + "record.amr";
	}

	/**
	 * custid only selects the preferences file: the same custid opens the same file, and a null
	 * custid yields the name config_null.
	 */
	public BRIVALIOConfiguration(String custid) {
		String applicationName = QYXApplication.getAppContext().getPackageName();


		// MODE_PRIVATE keeps the file readable only by this app.
		sharePreferences = QYXApplication.getAppContext().getSharedPreferences(
				"config_"+custid, Activity.MODE_PRIVATE);
		root_path = SystemUtil.GetExternalStorageDir() + applicationName
				+ File.separator;

	}
    public void setMsgShake(int shake){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("shake", shake);
        editor.commit();
    }
    public void setMsgVoice(int voice){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("voice", voice);
        editor.commit();
    }
    public void setMsgNotic(int is_notice){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("is_notice", is_notice);
        editor.commit();
    }
	public void setMsgLockScreen(int is_lock_screen){
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putInt("is_lock_screen", is_lock_screen);
		editor.commit();
	}
	public int getMsgLockScreen(){
		// Lock screen, notice and voice default to 1 when never set, while shake defaults to 0.
		return sharePreferences.getInt("is_lock_screen", 1);
	}
    public int getMsgNotice(){
        return sharePreferences.getInt("is_notice", 1);
    }
    public int getMsgShake(){
        return sharePreferences.getInt("shake", 0);
    }
    public int getMsgVoice( ){
        return sharePreferences.getInt("voice", 1);
    }
    public long getFriendLastUpdateId() {
        // Returns 0 when no id has been stored yet, for example on first use for this customer.
        return sharePreferences.getLong("friendLastUpdateId", 0);
    }

    public void setFriendLastUpdateId(long last_update_id) {
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putLong("friendLastUpdateId", last_update_id);
        editor.commit();
    }
	public String getUserName() {
		return sharePreferences.getString("userName", "");
	}

	public void setUserName(String userName) {
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putString("userName", userName);
		editor.commit();
	}
	public String getUserSignature() {
		return sharePreferences.getString("UserSignature", "");
	}

	public void setUserSignature(String UserSignature) {
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putString("UserSignature", UserSignature);
		editor.commit();
	}

	public void setIsFirstLogin(boolean isfirstlogin){
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putBoolean("is_first_login", isfirstlogin);
		editor.commit();
	}
	public boolean getIsFirstLogin(){
		// Stays false until setIsFirstLogin(true) has been called for this customer's file.
		return sharePreferences.getBoolean("is_first_login", false);
	}

    public int getUnreadChatMsgCount() {
        return sharePreferences.getInt("unreadChatMsgCount", 0);
    }
    public void setUnreadChatMsgCount(int val){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("unreadChatMsgCount", val);
        editor.commit();
    }
    public void setIsNewFriend(int val){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("new_friend", val);
        editor.commit();
    }
    public int getIsNewFriend(){
        return sharePreferences.getInt("new_friend", 0);
    }
    public int getDynamicUnreadMsgCount() {
        return sharePreferences.getInt("dynamic_unread_count", 0);
    }
    public void setDynamicUnreadMsgCount(int dynamic_unread_count){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("dynamic_unread_count", dynamic_unread_count);
        editor.commit();
    }
    public String getDynamicUnreadMsgCustId() {
        return sharePreferences.getString("dynamic_unread_custid", "");
    }
    public void setDynamicUnreadMsgCustId(String dynamic_unread_custid){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("dynamic_unread_custid", dynamic_unread_custid);
        editor.commit();
    }
    public String getDynamicLastSendCustId() {
        return sharePreferences.getString("last_send_dynamic_cust_id", "");
    }
    public void setDynamicLastSendCustId(String last_send_dynamic_cust_id){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("last_send_dynamic_cust_id", last_send_dynamic_cust_id);
        editor.commit();
    }
    public void setDynamicBg(String dynamicBg){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("dynamicBg", dynamicBg);
        editor.commit();
    }
    public String getDynamicBg(){
        return sharePreferences.getString("dynamicBg", "");
    }
    public void setContactsJson(String contacts_json){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("contacts_json", contacts_json);
        editor.commit();
    }
    public String getContactsJson(){
        return sharePreferences.getString("contacts_json", "");
    }

    public void setSelectedCompanyId(int company_id){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("company_id", company_id);
        editor.commit();
    }
    public void setSelectedCompany(String company_name){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("company_name", company_name);
        editor.commit();
    }
    public String getSelectedCompany(){
        return sharePreferences.getString("company_name", "");
    }
    public int getSelectedCompanyId( ){
        return sharePreferences.getInt("company_id", 0);
    }

    public void setStrangerFriendsJson(String cust_id, String friends_remark_json){
        SharedPreferences.Editor editor = sharePreferences.edit();
        // The key is friends_remark_json_ followed by cust_id, so each cust_id gets its own entry
        // within this customer's file.
        editor.putString("friends_remark_json_"+cust_id, friends_remark_json);
        editor.commit();
    }

    public String getStrangerFriendsJson(String cust_id){
        return sharePreferences.getString("friends_remark_json_"+cust_id, "");
    }

    public void setFriendsRemarkName(String cust_id, String remarkName){
        SharedPreferences.Editor editor = sharePreferences.edit();
        // This key has no underscore before cust_id, so it stays separate from the
        // friends_remark_json_ keys; for cust_id 42 the key is remark_name42.
        editor.putString("remark_name"+cust_id, remarkName);
        editor.commit();
    }
    public String getFriendsRemarkName(String cust_id){
        return sharePreferences.getString("remark_name"+cust_id,"");
    }

    public int getKeyBoardHeight( ){
        return sharePreferences.getInt("key_board_height", 0);
    }
    public void setKeyBoardHeight(int key_board_height){
            SharedPreferences.Editor editor = sharePreferences.edit();
            editor.putInt("key_board_height", key_board_height);
            editor.commit();
    }
    public String getCustomFaceJson(String cust_id) {
        return sharePreferences.getString("custom_face_json_" + cust_id, "");
    }

    public void setCustomFaceJson(String cust_id,String custom_face_json) {
        SharedPreferences.Editor editor = sharePreferences.edit();
        // Keyed per cust_id like the remark entries, using the prefix custom_face_json_.
        editor.putString("custom_face_json_" + cust_id, custom_face_json);
        editor.commit();
    }
    public String getRoomServer( ){
        // Falls back to a fixed address until setRoomServer stores one.
        return sharePreferences.getString("roomserver", "http://203.0.113.10:8080");
    }
    public void setRoomServer(String roomserver) {
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("roomserver", roomserver);
        editor.commit();
    }

}
