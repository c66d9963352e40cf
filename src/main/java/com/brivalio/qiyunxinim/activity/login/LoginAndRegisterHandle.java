/*
 * Wraps the login, registration, captcha, password-reset and phone-check requests. Each method
 * builds its invoke item, sends it through HttpRequestHandle.onBaseRequest with 0 as the second
 * argument and turns the outcome into one listener call. A null result object becomes status -1
 * with the request's failure reason. A result whose parsed output is null also becomes -1, with
 * either the failure reason or an empty message, depending on the method. Every listener call is
 * guarded, so a null listener still lets the request and its side effects run.
 */
package com.brivalio.qiyunxinim.activity.login;

import com.qiyunxin.android.http.cache.HttpStreamCache;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.stickers.StickersHandle;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.QYXUserEntity;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;
import com.brivalio.qiyunxinim.invokeitems.login.CheckMobileInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.login.ForgetPwdInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.login.LoginInvokItem;
import com.brivalio.qiyunxinim.invokeitems.login.RegisterInvokeItme;
import com.brivalio.qiyunxinim.invokeitems.login.ResendCaptchaInvokeItem;

public class LoginAndRegisterHandle {
	/**
	 * Used by both loginApp and registerApp. status is the server's code, or -1 when the result
	 * came back empty; in those local -1 cases the user entity is null.
	 */
	public interface ILoginResultListener{
		public void onLoginResult(int status,String msg, QYXUserEntity mQyxUserEntity);
		
	}
/**
 * 验证登录信息
 * @param account
 * @param pwd
 */
	public void loginApp(final String account, final String pwd, final ILoginResultListener mILoginResultListener) {
		LoginInvokItem loginInvokItem = new LoginInvokItem(account, pwd);
		HttpRequestHandle.onBaseRequest(loginInvokItem, 0, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if(resultObject != null){
					// Runs for any non-null response before the output or its status is inspected,
					// so a rejected login still re-registers the device number.
					QYXApplication.getInstance().regDeviceNo();
					LoginInvokItem loginResultItem = (LoginInvokItem)resultObject;
					LoginInvokItem.LoginInvokItemResult mLoginInvokItemResult = loginResultItem.getOutput();
					if(mLoginInvokItemResult !=null){
						// Only status 0 refreshes the custom sticker list and drops cached bitmaps
						// for the normal and big avatar URLs of QYXApplication.getCustId(). It
						// also saves the nickname, and stores the typed account as the phone
						// number LoginActivity later pre-fills.
						if(mLoginInvokItemResult.status == 0){
							StickersHandle.getCustomFaceList(null);
							HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1));
							HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(), 1));
							QYXApplication.config.setUserName(mLoginInvokItemResult.user.nickname);
							QYXApplication.setUserMobilePhone(account);

						}
							// The server's status, message and user are forwarded for every parsed
							// result, non-zero statuses included, so the caller decides how to
							// react.
							if(mILoginResultListener != null)
								mILoginResultListener.onLoginResult(mLoginInvokItemResult.status,mLoginInvokItemResult.msg,mLoginInvokItemResult.user);
					}else{
						if(mILoginResultListener != null)
							mILoginResultListener.onLoginResult(-1, failReason, null);
					}
				}else{
					if(mILoginResultListener != null)
						mILoginResultListener.onLoginResult(-1, failReason, null);
				}
			}
		});
	}	
	/**
	 * 获取验证码回调
	 *
	 */
	public interface IRegisterCaptchaResultListener{
		/**
		 * vercode is the code the server returned; both failure paths report it as an empty
		 * string.
		 */
		public void onRegisterCaptchaResult(int status,String msg,String vercode);
	}
	
	/**
	 * 获取验证码
	 * @param phoneNum
	 * @param mIRegisterCaptchaResultListener
	 */
	public void getRegisterCaptcha(final String phoneNum,int tplid,final IRegisterCaptchaResultListener mIRegisterCaptchaResultListener) {
	ResendCaptchaInvokeItem getRegisterCaptchaInvokeItem=new ResendCaptchaInvokeItem(phoneNum, tplid);
		HttpRequestHandle.onBaseRequest(getRegisterCaptchaInvokeItem, 0, new HttpRequestHandle.IRequestResultListener() {			
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if(resultObject != null){
					ResendCaptchaInvokeItem mResendCaptchaInvokeItem = (ResendCaptchaInvokeItem)resultObject;
					ResendCaptchaInvokeItem.ResendCaptchaResult resendCaptchaResult = mResendCaptchaInvokeItem.getOutput();
					if (resendCaptchaResult != null) {
						if(mIRegisterCaptchaResultListener != null)
							mIRegisterCaptchaResultListener.onRegisterCaptchaResult(resendCaptchaResult.status, resendCaptchaResult.msg,resendCaptchaResult.vercode);
					}else{
						if(mIRegisterCaptchaResultListener != null)
							mIRegisterCaptchaResultListener.onRegisterCaptchaResult(-1, "", "");
					}
				}else{
					if(mIRegisterCaptchaResultListener != null)
						mIRegisterCaptchaResultListener.onRegisterCaptchaResult(-1, failReason, "");
				}
			}
		});
	}
	
	/**
	 * 注册
	 * @param mobile_phone
	 * @param pwd
	 * @param phone_validate_code
	 * @param mILoginResultListener
	 */
	public void registerApp(final String mobile_phone,final String pwd,String phone_validate_code, final ILoginResultListener mILoginResultListener) {
		RegisterInvokeItme mRegisterInvokeItme = new RegisterInvokeItme(mobile_phone, pwd, phone_validate_code);
		HttpRequestHandle.onBaseRequest(mRegisterInvokeItme, 0, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if(resultObject != null){
					RegisterInvokeItme registerResultItem = (RegisterInvokeItme)resultObject;
					RegisterInvokeItme.RegisterInvokeItmeResult mRegisterResult = registerResultItem.getOutput();
					if(mRegisterResult !=null){
						// Nickname and phone are saved only when a user entity came back and the
						// status is 0. The listener still gets whatever status and entity the
						// server sent.
						if(mRegisterResult.mQYXUserEntity != null){
							if(mRegisterResult.status == 0){
								QYXApplication.config.setUserName(mRegisterResult.mQYXUserEntity.nickname);
								QYXApplication.setUserMobilePhone(mobile_phone);
							}
						}
						if(mILoginResultListener != null)
							mILoginResultListener.onLoginResult(mRegisterResult.status,mRegisterResult.msg,mRegisterResult.mQYXUserEntity);
					}else{
						if(mILoginResultListener != null)
							mILoginResultListener.onLoginResult(-1, "", null);
					}
				}else{
					if(mILoginResultListener != null)
						mILoginResultListener.onLoginResult(-1, failReason, null);
				}
			}
		});
	}
	
	/**
	 * 重置密码 回调接口
	 */
	public interface IResetPwdResultListener{
		/**
		 * Shared by resetPwd and checkMobileIsRegister; only a status and a message are reported.
		 */
		public void onResult(int status,String msg);
	}
	/**
	 * 重置密码
	 * @param mobile_phone
	 * @param phone_validate_code
	 * @param new_password
	 * @param mIResetPwdResultListener
	 */
	public void resetPwd(String mobile_phone,String phone_validate_code,String new_password,final IResetPwdResultListener mIResetPwdResultListener) {
		ForgetPwdInvokeItem forgetPwdInvokeItem = new ForgetPwdInvokeItem(mobile_phone, phone_validate_code, new_password);
		HttpRequestHandle.onBaseRequest(forgetPwdInvokeItem, 0, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if(resultObject != null){
					ForgetPwdInvokeItem resendCaptchaInvokeItem = (ForgetPwdInvokeItem)resultObject;
					ForgetPwdInvokeItem.ForgetPwdInvokeItemResult resendCaptchaResult = resendCaptchaInvokeItem.getOutput();
					if(resendCaptchaResult != null){
						if(mIResetPwdResultListener != null)
							mIResetPwdResultListener.onResult(resendCaptchaResult.status, resendCaptchaResult.msg);
					}else{
						if(mIResetPwdResultListener != null)
							mIResetPwdResultListener.onResult(-1, failReason);
					}
				}else{
					if(mIResetPwdResultListener != null)
						mIResetPwdResultListener.onResult(-1, failReason);
				}
			}
		});
		
	}
	/**
	 * 检测此手机号是否被注册
	 * @param mobile_phone
	 * @param mIResetPwdResultListener
	 */
	public void checkMobileIsRegister(String mobile_phone,final IResetPwdResultListener mIResetPwdResultListener) {
		// RegisterActivity treats status 0 from this check as clearance to request a captcha and
		// shows msg for any other status.
		CheckMobileInvokeItem checkMobileInvokeItem = new CheckMobileInvokeItem(mobile_phone);
		HttpRequestHandle.onBaseRequest(checkMobileInvokeItem, 0, new HttpRequestHandle.IRequestResultListener() {
			
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if(resultObject != null){
					CheckMobileInvokeItem getRegisterCaptchaInvokeItem = (CheckMobileInvokeItem)resultObject;
					CheckMobileInvokeItem.CheckMobileInvokeItemResult resendCaptchaResult = getRegisterCaptchaInvokeItem.getOutput();
					if(resendCaptchaResult != null){
						if(mIResetPwdResultListener != null)
							mIResetPwdResultListener.onResult(resendCaptchaResult.status, resendCaptchaResult.msg);
					}else{
						if(mIResetPwdResultListener != null)
							mIResetPwdResultListener.onResult(-1,"");
					}
				}else{
					if(mIResetPwdResultListener != null)
						mIResetPwdResultListener.onResult(-1, failReason);
				}
			}
		});
	}
}
