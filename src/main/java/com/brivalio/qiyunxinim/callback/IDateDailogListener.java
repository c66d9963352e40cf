/*
 * Callback delivering a picked date range, in two forms, with a type.
 */
package com.brivalio.qiyunxinim.callback;

/**
 * @Description:选择日期回调方法
 */
public interface IDateDailogListener {

	public void OnDailogChick(String type, String begin_time, String end_time, String begin_time_long, String end_time_long);

}
