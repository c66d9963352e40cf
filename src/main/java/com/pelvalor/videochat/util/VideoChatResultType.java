package com.pelvalor.videochat.util;

/**
 * 视频聊天的返回类型，定义不同的类型，区分是 未接通的 &还是你接听了 呼叫结束
 * @ClassName: VideoChatResultType
 *
 *
 */
public class VideoChatResultType {

	/**
	 * 正常接通
	 */
	public static final int VideoChatResltTypeNormal = 1;
	
	/**
	 * 通话结束
	 */
	public static final int VideoChatResultTypeEndCall = 2;
	
	/**
	 * 拒接通话
	 */
	public static final int VideoChatResultTypeRefuse = 3;
	
	/**
	 * 取消呼叫
	 */
	public static final int VideoChatResultTypeCancelCall = 4;
	
	/**
	 * 正常接通结束
	 */
	public static final int VideoChatReusltTypeNormalEnd = 5;
	
	/**
	 * 忙、占线
	 */
	public static final int VideoChatResultTypeBusy = 6;
	
	/**
	 * 如果遇到新的结果类型 就用这个类型
	 */
	public static final int VideoChatResultTypeOtherResult = 7;
	
}
