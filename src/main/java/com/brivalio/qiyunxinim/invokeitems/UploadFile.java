/*
 * Uploads a byte array as a single multipart/form-data file field named uploadedFile and reports
 * the server's reply through a listener. The constructor starts an AsyncTask at once, so
 * constructing an instance is what sends the request. The body is written on a background thread,
 * and the listener is called on the UI thread in onPostExecute. Success and failure are told apart
 * only by whether the response text is empty.
 */
package com.brivalio.qiyunxinim.invokeitems;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.qiyunxin.android.http.utils.StreamUtility;
import com.brivalio.qiyunxinim.callback.OnUploadFile2Listener;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadFile {
    private OnUploadFile2Listener _onUploadFileListener;
    // 上传目标地址，身份验证参数已包含在其中
    private String requestUrl;

    /**
     * AsyncTask.execute must be called on the UI thread, so this constructor must be too. The url
     * must already carry any authentication parameters.
     */
    public UploadFile(byte[] fileData, OnUploadFile2Listener onUploadFileListener,String url) {
        _onUploadFileListener = onUploadFileListener;
        this.requestUrl = url;
        FileUploadTask task = new FileUploadTask(fileData);
        task.execute();
    }


    private class FileUploadTask extends AsyncTask<Object, Integer, String> {
        byte[] toUploadData;
        /**
         * failReason stays empty unless an exception is caught, so a non-200 reply reaches
         * OnUploadFileFail with an empty reason.
         */
        String failReason = "";

        public FileUploadTask(byte[] fileData) {
            toUploadData = fileData;
        }

        @Override
        protected String doInBackground(Object... params) {
            String response = "";
            HttpURLConnection con = null;
            try {
                String end = "\r\n";
                String Mulitpart_Form_Data = "multipart/form-data";
                // Each part starts with "--" plus this boundary, and the body ends with "--" plus
                // the boundary plus "--".
                String BOUNDARY = "--------------------------7d03135102b8";
                String MULTIPART_FORM_DATA = Mulitpart_Form_Data + "; boundary=" + BOUNDARY;

                URL uri = new URL(requestUrl);
                con = (HttpURLConnection) uri.openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST");

                con.setRequestProperty("Content-Type", MULTIPART_FORM_DATA);

                DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                ds.writeBytes("--"+BOUNDARY+end);
                // The filename is the current time in milliseconds followed by .jpg, for example
                // 12345.jpg, whatever the bytes actually contain.
                ds.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\"; filename="+System.currentTimeMillis()+".jpg"+end);
                ds.writeBytes("Content-Type: application/octet-stream"+end);
                // The blank line separates the part headers from the raw bytes. The CRLF written
                // after the bytes comes before the closing boundary.
                ds.writeBytes(end);
                ds.write(toUploadData);
                ds.writeBytes(end);
                ds.writeBytes("--"+BOUNDARY+"--"+end);
                ds.flush();
                ds.close();

                // Only a 200 status reads the body. Any other code leaves response empty, so the
                // upload is reported as failed.
                int statusCode = con.getResponseCode();
                if (statusCode == 200) {
                    response = StreamUtility.readStream(con.getInputStream());
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Upload image failed. ");
                    sb.append("The http response status code is ");
                    sb.append(statusCode);
                    sb.append(". The request url is ");
                    sb.append(uri);
                }
            } catch (Exception e) {
                // Any exception, such as a failed connect or write, resets response to empty and
                // records its text for the fail callback.
                response = "";
                failReason = e.toString();
            } finally {
                // Calling disconnect in finally releases the connection on every path, including
                // after exceptions.
                if (con != null) {
                    con.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty body from a 200 reply is also reported as a failure.
            if (TextUtils.isEmpty(result)) {
                _onUploadFileListener.OnUploadFileFail(failReason);
            } else {
                _onUploadFileListener.OnUploadFileSuccess(result);
            }
        }

    }
}
