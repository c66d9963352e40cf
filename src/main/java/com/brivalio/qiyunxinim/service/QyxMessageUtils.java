/*
 * Converts chat message content between typed content models and JSON, and fetches message
 * attachments in the background. These methods override hooks of MessageUtils. sendMsgContentJson
 * flattens an outgoing model into a JSON object whose keys depend on the numeric content type.
 * getContentModel reads received JSON back into a model field by field, while gsonToContentModel
 * lets Gson fill the model by reflection. downloadMsgEnclosure starts a DownloadAttacheAsyncTask
 * that saves audio or image files with the shared fileUtils and then records the saved path on the
 * stored message through the shared mTalkMsgManager.
 */
package com.brivalio.qiyunxinim.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiyunxin.android.http.utils.FileUtils;
import com.qiyunxin.android.http.utils.Utils;
import com.pelvalor.android.activity.QiYunXinApplication;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.DateUtils;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.entities.chatbean.AttachModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgAudioModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCancelCallVideoModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCradModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCrowdFundsModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgCrowdFundsSystemModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgFileModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgGifModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgImageModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgLocationModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRedModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRedSystemModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRefuseVideoChatModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRequestVideoChatModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgRevokeMsgModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgTextModel;
import com.brivalio.qiyunxinim.entities.chatbean.MsgTransferModel;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each content-type switch below uses the same integer codes. The three conversion methods handle
 * different sets of codes, so adding a type means touching each method that should know it.
 */
public class QyxMessageUtils extends MessageUtils {

    /**
     * Used only by the download task, to write the local file path onto a stored message once the
     * download finishes.
     */
    private TalkMsgManager mTalkMsgManager = new TalkMsgManager();

    /**
     * Shared by every download task started from this instance.
     */
    private FileUtils fileUtils;

    public QyxMessageUtils() {
        // Reads the application name from the QiYunXinApplication singleton, so that application
        // instance must exist before this object is built.
        fileUtils   = new FileUtils(QiYunXinApplication.getInstance().getAppName());
    }

    /**
     * Returns an empty JSONObject rather than null when the message or its content model is
     * missing, or when the type has no branch. Types 33, 29, 60 and 7 have no branch here, so they
     * also produce an empty object.
     */
    @Override
    protected JSONObject sendMsgContentJson(QyxMsg mQyxMsg) {
        JSONObject jsonObject = new JSONObject();
        if (mQyxMsg != null && mQyxMsg.baseContentModel != null) {
            // A JSONException from any put is printed and swallowed, so the object is returned
            // holding only the keys written before the failure.
            try {
                //文本
                if (mQyxMsg.msg_content_type == 1) {
                    // Each cast assumes msg_content_type matches the model's class; a mismatched
                    // pair throws ClassCastException, which the JSONException catch does not
                    // handle.
                    String content = ((MsgTextModel)mQyxMsg.baseContentModel).getContent();
                    jsonObject.put("content", content);
                //图片
                } else if (mQyxMsg.msg_content_type == 2) {
                    MsgImageModel messageModel = (MsgImageModel) mQyxMsg.baseContentModel;
                    AttachModel attachModel = (AttachModel)(messageModel.getAttachmentModel());
                    // With no attachment, only an empty object is sent for an image, since the
                    // dimensions live on the AttachModel too.
                    if (attachModel != null) {
                        jsonObject.put("fileid",attachModel.getFileId());
                        jsonObject.put("filehash",attachModel.getFileHash());
                        jsonObject.put("height",attachModel.getPic_height());
                        jsonObject.put("width",attachModel.getPic_width());
                    }
                //动画表情
                } else if (mQyxMsg.msg_content_type == 16) {
                    MsgGifModel messageModel = (MsgGifModel) mQyxMsg.baseContentModel;
                    String gif_name = messageModel.getGifName();
                    // The GIF name travels under the generic "content" key, which getContentModel
                    // reads back into setGifName.
                    jsonObject.put("content",gif_name);
                    String fileid = messageModel.getFileId();
                    String filehash = messageModel.getFileHash();
                    jsonObject.put("fileid",fileid);
                    jsonObject.put("filehash",filehash);
                //位置
                } else if (mQyxMsg.msg_content_type == 17) {
                    MsgLocationModel messageModel = (MsgLocationModel) mQyxMsg.baseContentModel;
                    jsonObject.put("latitude",messageModel.getLatitude());
                    jsonObject.put("longitude",messageModel.getLongitude());
                    jsonObject.put("content",messageModel.getContent());
                //名片
                }else if (mQyxMsg.msg_content_type == 31) {
                    MsgCradModel messageModel = (MsgCradModel) mQyxMsg.baseContentModel;
                    jsonObject.put("cust_id",messageModel.getCustId());
                    jsonObject.put("cust_name",messageModel.getCustName());
                    jsonObject.put("crad_type",messageModel.getCradType());
                }
                //红包
                else if (mQyxMsg.msg_content_type == 32) {
                    MsgRedModel messageModel = (MsgRedModel) mQyxMsg.baseContentModel;
                    jsonObject.put("content",messageModel.getContent());
                    jsonObject.put("packetsid",messageModel.getPacketsid());
                }
                //文件类型
                else if (mQyxMsg.msg_content_type == 6) {
                    MsgFileModel messageModel = (MsgFileModel) mQyxMsg.baseContentModel;
                    AttachModel attachModel = (AttachModel)(messageModel.getAttachmentModel());
                    // Name and size are written even when the attachment is absent, so a file
                    // message without upload data still carries its name.
                    if (attachModel != null) {
                        jsonObject.put("fileid",attachModel.getFileId());
                        jsonObject.put("filehash",attachModel.getFileHash());
                    }
                    String filename = messageModel.getName();
                    jsonObject.put("name",filename);
                    String size = messageModel.getSize();
                    jsonObject.put("size",size);
                //音频
                } else if (mQyxMsg.msg_content_type == 4) {
                    MsgAudioModel messageModel = (MsgAudioModel) mQyxMsg.baseContentModel;
                    AttachModel attachModel = (AttachModel)(messageModel.getAttachmentModel());
                    if (attachModel != null) {
                        jsonObject.put("fileid",attachModel.getFileId());
                        jsonObject.put("filehash",attachModel.getFileHash());
                    }
                    // The duration is written outside the attachment check, so an audio message
                    // always has "second".
                    jsonObject.put("second",messageModel.getSecond());

                }
                //众筹
                else if (mQyxMsg.msg_content_type == 28) {
                    MsgCrowdFundsModel messageModel = (MsgCrowdFundsModel) mQyxMsg.baseContentModel;
                    jsonObject.put("amount",messageModel.getAmount());

                    jsonObject.put("fundid",messageModel.getFundId());

                    jsonObject.put("content",messageModel.getContent());

                }
                //音视频点对点通话
                else if (mQyxMsg.msg_content_type == 34) {
                    MsgRequestVideoChatModel messageModel = (MsgRequestVideoChatModel) mQyxMsg.baseContentModel;
                    jsonObject.put("content",messageModel.getContent());
                }
                //取消呼叫音视频
                else if (mQyxMsg.msg_content_type == 37) {
                    MsgCancelCallVideoModel messageModel = (MsgCancelCallVideoModel) mQyxMsg.baseContentModel;
                    // The call message number goes under "content". For example, a cancel for call
                    // number "A7" is sent as {"content":"A7"} and read back by getContentModel
                    // into setCancelCallVideoMsgNo.
                    jsonObject.put("content",messageModel.getCancelCallVideoMsgNo());
                }
                //拒绝音视频
                else if (mQyxMsg.msg_content_type == 35) {
                    MsgRefuseVideoChatModel messageModel = (MsgRefuseVideoChatModel) mQyxMsg.baseContentModel;
                    jsonObject.put("content",messageModel.getRefuseVideoChatMsgNo());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Rebuilds a content model from received JSON by hand. It returns null for a null JSON object
     * or any type without a branch. optString gives an empty string and optInt gives 0 for missing
     * keys, so most fields are set even when the sender omitted them.
     */
    @Override
    protected BaseContentModel getContentModel(int msg_content_type, JSONObject contentJson) {
        if (contentJson == null) return null;
        //文本
        if (msg_content_type == 1) {
            MsgTextModel msgTextModel = new MsgTextModel();
            msgTextModel.setContent(contentJson.optString("content"));
            return msgTextModel;
        }
        //图片
        if (msg_content_type == 2) {
            MsgImageModel msgImageModel = new MsgImageModel();
            // Width and height are stored as strings here, whatever type the sender used. Reading
            // {"width":640} gives the string "640".
            AttachModel attachModel = new AttachModel();
            attachModel.setFileHash(contentJson.optString("filehash"));
            attachModel.setFileId(contentJson.optString("fileid"));
            attachModel.setPic_height(contentJson.optString("height"));
            attachModel.setPic_width(contentJson.optString("width"));
            msgImageModel.setAttachmentModel(attachModel);
            return msgImageModel;
        }
        //动画表情
        if (msg_content_type == 16) {
            MsgGifModel msgGifModel = new MsgGifModel();
            String content = contentJson.optString("content");
            msgGifModel.setGifName(content);
            // The has() checks leave fileHash and fileId untouched when absent, instead of
            // overwriting them with optString's empty default.
            if(contentJson.has("filehash")) {
                msgGifModel.setFileHash(contentJson.optString("filehash"));
            }
            if(contentJson.has("fileid")) {
                msgGifModel.setFileId(contentJson.optString("fileid"));
            }
            return msgGifModel;
        }
        //位置
        if (msg_content_type == 17) {
            MsgLocationModel msgLocationModel = new MsgLocationModel();
            msgLocationModel.setLatitude(contentJson.optString("latitude"));
            msgLocationModel.setLongitude(contentJson.optString("longitude"));
            msgLocationModel.setContent(contentJson.optString("content"));
            return msgLocationModel;
        }
        //名片
        if (msg_content_type == 31) {
            MsgCradModel msgCradModel = new MsgCradModel();
            msgCradModel.setCustId(contentJson.optString("cust_id"));
            msgCradModel.setCustName(contentJson.optString("cust_name"));
            // A missing crad_type becomes 0 through optInt.
            msgCradModel.setCradType(contentJson.optInt("crad_type"));
            return msgCradModel;
        }
        //红包
        if (msg_content_type == 32) {
            MsgRedModel msgRedModel = new MsgRedModel();
            msgRedModel.setPacketsid(contentJson.optString("packetsid"));
            msgRedModel.setContent(contentJson.optString("content"));
            return msgRedModel;
        }
        //文件类型
        if (msg_content_type == 6) {
            MsgFileModel messageModel = new MsgFileModel();
            AttachModel attachModel = new AttachModel();
            attachModel.setFileHash(contentJson.optString("filehash"));
            attachModel.setFileId(contentJson.optString("fileid"));
            messageModel.setName(contentJson.optString("name"));
            messageModel.setSize(contentJson.optString("size"));
            messageModel.setAttachmentModel(attachModel);
            return messageModel;
        }
        //音频
        if (msg_content_type == 4) {
            MsgAudioModel messageModel = new MsgAudioModel();
            // A missing or non-numeric "second" yields 0, so the duration is 0 rather than an
            // error.
            messageModel.setSecond(contentJson.optInt("second"));
            AttachModel attachModel = new AttachModel();
            attachModel.setFileHash(contentJson.optString("filehash"));
            attachModel.setFileId(contentJson.optString("fileid"));
            messageModel.setAttachmentModel(attachModel);
            return messageModel;
        }
        //系统红包
        if (msg_content_type == 33) {
            MsgRedSystemModel msgRedModel = new MsgRedSystemModel();
            msgRedModel.setContent(contentJson.optString("content"));
            return msgRedModel;
        }
        //转账
        if (msg_content_type == 29) {
            MsgTransferModel msgTransferModel = new MsgTransferModel();
            msgTransferModel.setAmount(contentJson.optString("amount"));
            msgTransferModel.setTurnoverid(contentJson.optString("turnoverid"));
            msgTransferModel.setMemo(contentJson.optString("memo"));
            return msgTransferModel;
        }
        //众筹
        if (msg_content_type == 28) {
            MsgCrowdFundsModel msgRedModel = new MsgCrowdFundsModel();
            msgRedModel.setAmount(contentJson.optString("amount"));
            msgRedModel.setFundId(contentJson.optString("fundid"));
            msgRedModel.setContent(contentJson.optString("content"));
            return msgRedModel;
        }
        //众筹系统消息
        if (msg_content_type == 60) {
            MsgCrowdFundsSystemModel msgRedModel = new MsgCrowdFundsSystemModel();
            msgRedModel.setFundId(contentJson.optString("fundid"));
            msgRedModel.setContent(contentJson.optString("content"));
            return msgRedModel;
        }
        //消息撤回
        if (msg_content_type == 7) {
            // Only the sender's id is read for a revoke; any other keys in the JSON are ignored.
            MsgRevokeMsgModel msgRevokeMsgModel = new MsgRevokeMsgModel();
            msgRevokeMsgModel.setFromCustId(contentJson.optString("from_cust_id"));
            return msgRevokeMsgModel;
        }
        //音视频点对点通话
        if (msg_content_type == 34) {
            MsgRequestVideoChatModel messageModel = new MsgRequestVideoChatModel();
            messageModel.setContent(contentJson.optString("content"));
            // The call result is set only when the key is present, so a fresh call request keeps
            // the model's default result type.
            if(contentJson.has("video_chat_result")) {
                messageModel.setVideoChatResultType(contentJson.optInt("video_chat_result"));
            }
            return messageModel;
        }
        //取消呼叫音视频
        if (msg_content_type == 37) {
            MsgCancelCallVideoModel messageModel = new MsgCancelCallVideoModel();
            messageModel.setCancelCallVideoMsgNo(contentJson.optString("content"));
            return messageModel;
        }
        //拒绝音视频
        if (msg_content_type == 35) {
            MsgRefuseVideoChatModel messageModel = new MsgRefuseVideoChatModel();
            messageModel.setRefuseVideoChatMsgNo(contentJson.optString("content"));
            return messageModel;
        }
        // Any unknown type returns null, so callers must handle a null model.
        return null;
    }

    /**
     * Rebuilds a content model by letting Gson map the JSON onto the model class chosen by content
     * type. It covers 15 types, including 29, 33 and 60, but not 7. Each call creates a new Gson
     * instance.
     */
    @Override
    protected BaseContentModel gsonToContentModel(int msg_content_type, JSONObject contentJson) {
        Gson gson = new Gson();
        Type type;
        BaseContentModel baseContentModel = null;
        //文本
        if (msg_content_type == 1) {
            type = new TypeToken<MsgTextModel>(){}.getType();
            // Text returns straight away and skips the attachment step below.
            baseContentModel = gson.fromJson(contentJson.toString(),type);
            return baseContentModel;
        }
        //图片
        if (msg_content_type == 2) {
            type = new TypeToken<MsgImageModel>(){}.getType();
        }
        //语音
        else if (msg_content_type == 4) {
            type = new TypeToken<MsgAudioModel>(){}.getType();
        }
        //位置
        else if (msg_content_type == 17) {
            type = new TypeToken<MsgLocationModel>(){}.getType();
        }
        //名片
        else if (msg_content_type == 31) {
            type = new TypeToken<MsgCradModel>(){}.getType();
        }
        //文件类型
        else if (msg_content_type == 6) {
            type = new TypeToken<MsgFileModel>(){}.getType();
        }
        //动画表情
        else if (msg_content_type == 16) {
            type = new TypeToken<MsgGifModel>(){}.getType();
        }
        //红包
        else if (msg_content_type == 32) {
            type = new TypeToken<MsgRedModel>(){}.getType();
        }
        //转账
        else if (msg_content_type == 29) {
            type = new TypeToken<MsgTransferModel>(){}.getType();
        }
        //系统红包
        else if (msg_content_type == 33) {
            type = new TypeToken<MsgRedSystemModel>(){}.getType();
        }
        //音视频点对点通话
        else if (msg_content_type == 34) {
            type = new TypeToken<MsgRequestVideoChatModel>(){}.getType();
        }
        //取消呼叫音视频
        else if (msg_content_type == 37) {
            type = new TypeToken<MsgCancelCallVideoModel>(){}.getType();
        }
        //拒绝音视频
        else if (msg_content_type == 35) {
            type = new TypeToken<MsgRefuseVideoChatModel>(){}.getType();
        }
        //众筹
        else if(msg_content_type == 28){
            type = new TypeToken<MsgCrowdFundsModel>(){}.getType();
        }
        //众筹系统消息
        else if(msg_content_type == 60){
            type = new TypeToken<MsgCrowdFundsSystemModel>(){}.getType();
        }
        else {
            // A null type makes the method return the initial null without parsing.
            type = null;
        }
        if (type != null) {
            // Gson parses the whole JSON text, so field names in the JSON must match the model's
            // field names for values to be filled.
            baseContentModel = gson.fromJson(contentJson.toString(),type);
            // The attachment is parsed a second time only when Gson has already filled one and the
            // JSON has an "attachmentModel" key. That nested text is then read with AttachModel's
            // type, and the result replaces the attachment, so the model then holds an
            // AttachModel.
            if (baseContentModel.getAttachmentModel() != null && contentJson.has("attachmentModel") ) {
                String attachmentModelJson = contentJson.optString("attachmentModel");
                type = new TypeToken<AttachModel>(){}.getType();
                AttachModel attachModel = gson.fromJson(attachmentModelJson,type);
                baseContentModel.setAttachmentModel(attachModel);
            }
        }
        return baseContentModel;
    }

    /**
     * Returns true for every content type; the argument is not consulted.
     */
    @Override
    protected boolean isSaveToSystemInfo(int messageContentType) {
        return true;
    }

    /**
     * Like isSaveToSystemInfo, this accepts every type without checking the argument.
     */
    @Override
    protected boolean isSaveToTalkMsgInfo(int MsgContentType) {
        return true;
    }

    /**
     * Starts a download only when the content model has an attachment with both a non-empty file
     * id and a non-empty hash. Messages that fail the check are skipped silently.
     */
    @Override
    protected void downloadMsgEnclosure(QyxMsg qyxMsg) {
        if (qyxMsg.baseContentModel != null && qyxMsg.baseContentModel.getAttachmentModel() != null
                && !TextUtils.isEmpty(qyxMsg.baseContentModel.getAttachmentModel().getFileId())
                && !TextUtils.isEmpty(qyxMsg.baseContentModel.getAttachmentModel().getFileHash())) {
            // No download starts when getNetworkType reports 0 or 2. The value is queried once per
            // comparison, so the network state can be read twice.
            if (Utils.getNetworkType(QYXApplication.getAppContext()) == 0 || Utils.getNetworkType(QYXApplication.getAppContext()) == 2)
                return;
            // The download URL is built from the same id and hash pair that sendMsgContentJson
            // writes as "fileid" and "filehash".
            String url = APIConfiguration.getFileDownloadPath(qyxMsg.baseContentModel.getAttachmentModel().getFileId(),
                    qyxMsg.baseContentModel.getAttachmentModel().getFileHash());
            // The message's database _id goes with the URL so the finished task can update the
            // right stored row. Each call creates and runs a fresh task, because an AsyncTask can
            // execute only once.
            DownloadAttacheAsyncTask downloadAttacheAsyncTask = new DownloadAttacheAsyncTask(url,qyxMsg.msg_content_type,qyxMsg._id);
            downloadAttacheAsyncTask.execute();
        }
    }

    /**
     * An inner class rather than a static one, so it reaches fileUtils and mTalkMsgManager through
     * the enclosing instance and keeps that instance alive until it finishes.
     */
    private class DownloadAttacheAsyncTask extends AsyncTask<Void,Void,Void>{

        private String url;

        /**
         * The message content type; doInBackground downloads only for 4 and 2.
         */
        private int category;

        private long id;

        /**
         * Written on the background thread and read in onPostExecute; it stays null for any other
         * category.
         */
        private String path;

        public DownloadAttacheAsyncTask(String _url, int _category, long _id){
            url = _url;
            category = _category;
            id = _id;
        }

        /**
         * Runs off the main thread. The local file name comes from the current time in
         * milliseconds, so a download at 12345 ms is saved as "12345.amr" for audio or "12345.jpg"
         * for an image. Two downloads in the same millisecond with the same extension get the same
         * name.
         */
        @Override
        protected Void doInBackground(Void... params) {
            //音频
            if (category == 4) {
                path = fileUtils.downloadFile1(url,"amr",DateUtils.getCurrentMills()+".amr",null);
            }
            //图片
            else if(category == 2){
                path =fileUtils.downloadFile1(url,"jpg",DateUtils.getCurrentMills()+".jpg",null);
            }
            return null;
        }

        /**
         * AsyncTask runs this on the main thread after doInBackground returns. An empty or null
         * path leaves the stored message unchanged, so a failed or skipped download records
         * nothing.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (!TextUtils.isEmpty(path)){
                mTalkMsgManager.updateMsgFilePath(id,path);
            }
        }
    }



}
