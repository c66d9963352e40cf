package com.brivalio.qiyunxinim.callback;

/**
 * Success fires once all uploads finish, with the results as one JSON array string.
 */
public interface OnUploadFile2Listener {

	/**
	 * 上传文件全部成功
	 * 
	 * @param json_array_string
	 */
	public void OnUploadFileSuccess(String json_array_string);

	/**
	 * 上传文件失败
	 * 
	 * @param error_msg
	 */
	public void OnUploadFileFail(String error_msg);
}
