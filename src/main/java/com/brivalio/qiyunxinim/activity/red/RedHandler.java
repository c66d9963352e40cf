/*
 * Wraps each red-packet server call in the same pattern: build the matching invoke item, hand it
 * to HttpRequestHandle.onBaseRequest, and turn the raw callback into a typed listener call. A null
 * result object is reported as status -1 with the transport's failure reason and no payload.
 * Otherwise status and msg come from the item's parsed output. createRed, pickRed and
 * returnTanksRed are static, while sendRed and openRed need a RedHandler instance.
 */
package com.brivalio.qiyunxinim.activity.red;

import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

/**
 * 红包的服务器调用：创建、发到群、查看（pick）、领取（open）、感谢；status 0 为成功，没有应答时为 -1
 */
public class RedHandler {

	/**
	 * packetsid is the new packet's id when there is a reply, and null when there was none.
	 */
	public interface ICreateRedListener {
		void onCreateRed(int status, String msg, String packetsid);
	}

	public interface ISendRedResult {
		void onSendResult(int status, String reason);
	}

	/**
	 * The entity is null when there was no reply; otherwise it is whatever the parsed output
	 * holds.
	 */
	public interface IPickRedListener {
		void onPickRed(int status, String msg, ReceiveRedEntity mReceiveRedEntity);
	}

	public interface IOpenRedListener {
		void onOpenRed(int status, String msg, ReceiveRedEntity mReceiveRedEntity);
	}

	public interface ITanksRedListener {
		void onResult(int status, String msg);
	}

	/** 创建红包，钱从钱包扣出；type 1 拼手气，2 普通 */
	public static void createRed(String amount, String number, int type, String blessing, String paypassword, final ICreateRedListener listener) {
		HttpRequestHandle.onBaseRequest(new CreateRedInvokItem(amount, number, type, blessing, paypassword), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				// With no reply there is nothing to cast, so -1 is reported before the output is
				// touched.
				if (resultObject == null) {
					listener.onCreateRed(-1, failReason, null);
					return;
				}
				CreateRedInvokItem.CreateRedInvokItemResult result = ((CreateRedInvokItem) resultObject).getOutput();
				listener.onCreateRed(result.status, result.msg, result.packetsid);
			}
		});
	}

	/** 把红包发到会话，chatType 2 为群 */
	public void sendRed(String packetsid, String chatid, int chatType, final ISendRedResult listener) {
		HttpRequestHandle.onBaseRequest(new SendRedInvokItem(packetsid, chatid, chatType), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				// Casting to the shared base type is enough here, because only status and msg are
				// needed.
				HttpInvokeResult result = resultObject == null ? null : ((BaseHttpInvokeItem) resultObject).getOutput();
				// Both values are chosen by the same null test, so -1 always comes with failReason
				// and a real status always comes with the server's msg.
				listener.onSendResult(result == null ? -1 : result.status, result == null ? failReason : result.msg);
			}
		});
	}

	/** 查看红包：自己领没领、红包信息和领取记录，不领取 */
	public static void pickRed(String packetsid, final IPickRedListener listener) {
		HttpRequestHandle.onBaseRequest(new PickRedInvokItem(packetsid), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject == null) {
					listener.onPickRed(-1, failReason, null);
					return;
				}
				PickRedInvokItem.PickRedInvokItemResult result = ((PickRedInvokItem) resultObject).getOutput();
				listener.onPickRed(result.status, result.msg, result.mReceiveRedEntity);
			}
		});
	}

	/** 领取红包，领到的钱进钱包 */
	public void openRed(String packetsid, final IOpenRedListener listener) {
		HttpRequestHandle.onBaseRequest(new OpenRedInvokItem(packetsid), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				if (resultObject == null) {
					listener.onOpenRed(-1, failReason, null);
					return;
				}
				OpenRedInvokItem.OpenRedInvokItemResult result = ((OpenRedInvokItem) resultObject).getOutput();
				listener.onOpenRed(result.status, result.msg, result.mReceiveRedEntity);
			}
		});
	}

	/** 感谢发红包的人 */
	public static void returnTanksRed(String packetsid, String thankswords, final ITanksRedListener listener) {
		HttpRequestHandle.onBaseRequest(new ThanksRedInvokItem(packetsid, thankswords), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				// Same mapping as sendRed: only the common status and msg are reported.
				HttpInvokeResult result = resultObject == null ? null : ((BaseHttpInvokeItem) resultObject).getOutput();
				listener.onResult(result == null ? -1 : result.status, result == null ? failReason : result.msg);
			}
		});
	}
}
