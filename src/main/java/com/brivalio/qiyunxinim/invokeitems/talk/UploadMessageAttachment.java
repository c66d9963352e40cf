/*
 * Uploads one file's bytes to the sendFile endpoint as a multipart/form-data POST on a background
 * thread, then reports the parsed reply to a listener. Creating an UploadMessageAttachment starts
 * the upload at once, because the constructor builds the URL and executes a FileUploadTask. That
 * task's doInBackground writes the body and reads the reply into a SendFileResult plus a failure
 * flag. onPostExecute then passes both to the listener on the main thread.
 */
package com.brivalio.qiyunxinim.invokeitems.talk;

import android.content.Context;
import android.os.AsyncTask;

import com.qiyunxin.android.http.utils.StreamUtility;
import com.pelvalor.android.utilities.DateUtils;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.SendFileResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个文件上传
 */
public class UploadMessageAttachment {
    /**
     * Called once per upload from onPostExecute; it must be non-null, since that call is not
     * checked.
     */
    OnAttachedListener _onAttachedListener;
    Context _context;

    /**
     * end becomes the file-name extension: with end "jpg" the uploaded part is named <current
     * millis>.jpg.
     */
    public UploadMessageAttachment(byte[] fileData, String end, Context context, OnAttachedListener listener) {
        this._context = context;
        this._onAttachedListener = listener;
        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/sendFile?" + APIConfiguration.getCustIdAndToken();
        new FileUploadTask(url, end, fileData).execute();
    }

    private class FileUploadTask extends AsyncTask<Object, Integer, Void> {
        /**
         * Starts as true and is cleared only when the server answers HTTP 200 and the reply
         * parses. Null data, I/O errors and any other status code therefore all report failure.
         */
        boolean isFailed = true;
        /**
         * Filled field by field from the reply; on failure the listener still receives this object
         * with whatever fields were set before the error.
         */
        SendFileResult sendResult = new SendFileResult();

        String _url;
        String _fileName;
        byte[] _fileData;

        public FileUploadTask(String url, String fileName, byte[] fileData) {
            this._url = url;
            this._fileName = fileName;
            this._fileData = fileData;
        }

        @Override
        protected Void doInBackground(Object... params) {
            StringBuilder sbEnd;
            InputStream is;
            HttpURLConnection conn = null;
            OutputStream dos = null;
            try {
                // A random UUID makes it unlikely that the boundary appears inside the file bytes.
                String boundaryString = "--------------------------" + UUID.randomUUID().toString();
                URL uri = new URL(_url);
                conn = (HttpURLConnection) uri.openConnection();
                // Chunked mode streams the body in 10240-byte chunks, so the whole body is not
                // buffered first to compute a Content-Length.
                conn.setChunkedStreamingMode(10240); // 10 k bytes
                conn.setConnectTimeout(1000 * 60); // 60 seconds
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundaryString);
                StringBuilder sbHeader = new StringBuilder();
                // 参数头
                sbHeader.append("\r\n").append("--").append(boundaryString).append("\r\n");
                dos = conn.getOutputStream();
                dos.write(sbHeader.toString().getBytes());
                dos.write(("Content-Disposition: form-data; name=\"uploadedFile\"; filename=\"" + DateUtils.getCurrentMills() + "." + _fileName + "\"").getBytes());
                dos.write("\r\n".getBytes());
                dos.write(("Content-Type: application/octet-stream").getBytes());
                dos.write("\r\n".getBytes());
                dos.write("\r\n".getBytes());
                // With null data only the part headers are written, no response is read, and
                // failure is reported.
                if (_fileData != null) {
                    is = new ByteArrayInputStream(_fileData);
                    byte[] bytes = new byte[1024];
                    int len;
                    long unitSize = 0;
                    while ((len = is.read(bytes)) != -1) {
                        unitSize = unitSize + len;
                        // Progress is the cumulative percentage. unitSize is a long, so unitSize *
                        // 100 cannot overflow an int for large files. A 3000-byte file reports 34,
                        // 68, then 100.
                        publishProgress((int) (unitSize * 100 / _fileData.length));
                        dos.write(bytes, 0, len);
                    }
                    is.close();
                    dos.write("\r\n".getBytes());
                    sbEnd = new StringBuilder();
                    // A CRLF ends the file part, and the closing delimiter --boundary-- follows
                    // it.
                    sbEnd.append("--").append(boundaryString).append("--").append("\r\n");
                    dos.write(sbEnd.toString().getBytes());
                    dos.flush();
                    // 请求阶段
                    int statusCode = conn.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        // Cleared before parsing; a JSONException or IOException below sets it
                        // back to true in the catch.
                        isFailed = false;
                        String result = StreamUtility.readStream(conn.getInputStream());
                        JSONObject json = new JSONObject(result);
                        sendResult.setStatus(json.optInt("status"));
                        sendResult.setMsg(json.optString("msg"));
                        JSONObject dataJson = json.optJSONObject("data");
                        // Each data field is copied only if the key is present, so the setters for
                        // absent keys are never called.
                        if (dataJson != null) {
                            if (dataJson.has("filesize")) {
                                String size = dataJson.optString("filesize");
                                sendResult.setFileSize(size);
                            }
                            if (dataJson.has("filename")) {
                                String size = dataJson.optString("filename");
                                sendResult.setFileName(size);
                            }
                            if (dataJson.has("fileid")) {
                                String fileid = dataJson.optString("fileid");
                                sendResult.setFileId(fileid);
                            }
                            if (dataJson.has("filehash")) {
                                String filehash = dataJson.optString("filehash");
                                sendResult.setFileHash(filehash);
                            }
                        }
                    } else {
                        isFailed = true;
                        StringBuilder sb = new StringBuilder();
                        sb.append("Upload image failed. ").append("The http response status code is ").append(statusCode).append(". The request url is ").append(this._url);
                    }
                }
            } catch (JSONException | IOException e) {
                isFailed = true;
            } finally {
                // The stream and the connection are released on every path, including failures.
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, whether the upload succeeded or
            // failed.
            _onAttachedListener.onAttached(sendResult, isFailed);
        }
    }
}
