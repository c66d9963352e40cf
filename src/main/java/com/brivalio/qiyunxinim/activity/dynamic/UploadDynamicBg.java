/*
 * Uploads raw image bytes as a multipart POST on an AsyncTask and hands the resulting FileMessage
 * to the listener on the main thread. The constructor stores the listener and starts the task at
 * once, so creating the object is what sends the file.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import android.os.AsyncTask;

import com.qiyunxin.android.http.utils.StreamUtility;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadDynamicBg {
    private IUploadFileListener _onUploadFileListener;

    public UploadDynamicBg(byte[] fileData, IUploadFileListener onUploadFileListener) {
	_onUploadFileListener = onUploadFileListener;
	FileUploadTask fileUploadTask = new FileUploadTask(fileData);
	fileUploadTask.execute();
    }

    private class FileUploadTask extends AsyncTask<Object, Integer, FileMessage> {
	byte[] toUploadData;

	public FileUploadTask(byte[] fileData) {
	    toUploadData = fileData;
	}

	@Override
	protected FileMessage doInBackground(Object... params) {
	    FileMessage fileMessage = new FileMessage();
	    HttpURLConnection con = null;
	    try {
		String end = "\r\n";
		// This is the full Content-Type value. In multipart bodies each delimiter line is two
		// hyphens plus the boundary, and the closing delimiter also ends in two hyphens.
		String boundary = "multipart/form-data; boundary=";
		boundary += "--------------------------7d03135102b8";

		// 请求网址的URL

		String strRequestUrl = "";
		// The endpoint is picked by query parameters appended as a query string to the base URL.
		String pattern = "type=setFriendDynamicBgPic&method=eliteall.friend";
		strRequestUrl = APIConfiguration.getBaseUrl() + "?" + pattern;
		URL url = new URL(strRequestUrl);
		// 建立连接
		con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", boundary);
		// 写数据
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		ds.writeBytes("----------------------------" + "7d03135102b8" + end);
		// The file is sent as the part named uploadedFile with a fixed file name, whatever the
		// bytes contain.
		ds.writeBytes("Content-Disposition: form-data; " + "name=\"uploadedFile\"; filename=\"abc.jpg\"" + end);
		ds.writeBytes("Content-Type: application/octet-stream" + end);

		// The blank line ends the part headers; the raw bytes follow directly after it.
		ds.writeBytes(end);

		ds.write(toUploadData);

		ds.writeBytes(end);

		ds.writeBytes("----------------------------" + "7d03135102b8--" + end);

		ds.flush();

		// getResponseCode sends the request and blocks until the status line arrives.
		int statusCode = con.getResponseCode();
		if (statusCode == HttpURLConnection.HTTP_OK) {
		    String result = StreamUtility.readStream(con.getInputStream());

		    JSONObject jsonData = new JSONObject(result);
		    // Fields are read from the top level of the response JSON, not from a nested data
		    // object.
		    fileMessage.status = jsonData.optInt("status");
		    fileMessage.msg = jsonData.optString("msg");
		    fileMessage.fileid = jsonData.optString("fileid");
		    fileMessage.filehash = jsonData.optString("filehash");
		} else {
		    // 非200返回码
		    StringBuilder errorMessage = new StringBuilder();
		    errorMessage.append("Upload image failed. ");
		    errorMessage.append("The http response status code is ");
		    errorMessage.append(statusCode);
		    errorMessage.append(". The request url is ");
		    errorMessage.append(url);
		}
	    } catch (Exception ex) {
		// On any exception the FileMessage goes back with only its default fields, and the
		// listener is still called.
		return fileMessage;
	    } finally {
		if (con != null) {
		    // The connection is closed on every path, including the early return from catch.
		    con.disconnect();
		}
	    }
	    return fileMessage;
	}

	@Override
	protected void onPostExecute(FileMessage result) {
	    // 返回上传结果
	    _onUploadFileListener.OnUploadFile(result);
	}

    }
}
