/*
 * Static helpers that send the sticker add, delete and list requests through HttpRequestHandle and
 * report status, message and data to optional listeners. Listing is the only path that writes
 * local state. Each non-cached list result is serialized to the per-customer JSON store before its
 * listener runs, and StickerActivity reads that store. A successful add triggers a list refresh so
 * the store stays current. When no result object comes back, listeners get status -1 with empty
 * strings.
 */
package com.brivalio.qiyunxinim.activity.stickers;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 表情包
 */
public class StickersHandle {

    /**
     * @param customFaceJson
     * @param mIAddStickerListener
     * @function 添加到我的自定义表情集合
     */
    public static void addSticker(String customFaceJson, final IAddStickerListener mIAddStickerListener) {
        AddStickerInvokItem item = new AddStickerInvokItem(customFaceJson);

        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {

            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                // If a result object arrives but its parsed output is null, the listener is not
                // called.
                if (resultObject != null) {

                    AddStickerInvokItem.AddStickerInvokItemResult result = ((AddStickerInvokItem) resultObject).getOutput();
                    if (result != null) {
                        // The refresh gets no listener, so it only updates the local store.
                        if (result.status == 0) {
                            // 刷新一下
                            getCustomFaceList(null);
                        }

                        if (mIAddStickerListener != null) {
                            mIAddStickerListener.onAddStrickerResult(result.status, result.msg,result.favoriteid);
                        }

                    }
                } else if (mIAddStickerListener != null) {
                    // -1 marks that no result object came back, as distinct from a status sent by
                    // the server.
                    mIAddStickerListener.onAddStrickerResult(-1, "","");
                }
            }
        });
    }

    /**
     * @param favoriteIds
     * @param mIDeleteCustomListener
     * @function 删除自定义表情
     */
    public static void deleteCustomFace(String favoriteIds, final IDeleteCustomListener mIDeleteCustomListener) {

        // favoriteIds is the comma-separated list built by StickerAdapter.getSelecedSticker.
        DeleteStickerInvokItem item = new DeleteStickerInvokItem(favoriteIds);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {

            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {

                    DeleteStickerInvokItem.DeleteStickerInvokItemResult result = ((DeleteStickerInvokItem) resultObject).getOutput();
                    if (result != null) {
                        if (mIDeleteCustomListener != null) {
                            mIDeleteCustomListener.onDeleteResult(result.status, result.msg);
                        }
                    }
                } else if (mIDeleteCustomListener != null) {
                    mIDeleteCustomListener.onDeleteResult(-1, "");
                }
            }
        });
    }

    /**
     * 获取自定义表情的数据
     */
    public static void getCustomFaceList(final IGetCustomFaceListener getCustomFaceListener) {
        GetStickersListInvokItem item = new GetStickersListInvokItem();

        HttpRequestHandle.onBaseRequest(item, 4, new HttpRequestHandle.IRequestResultListener() {

            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {

                if (resultObject != null) {
                    GetStickersListInvokItem.GetStickersListInvokItemResult result = ((GetStickersListInvokItem) resultObject).getOutput();
                    if (result != null) {
                        // 保存本地（上次存下的应答比本地列表旧，只存网络的）
                        if (!isCache) {
                            // The list is saved before the listener runs, so a listener that
                            // rebuilds from the local store sees this reply.
                            saveCustomFaceToLocal(result.arrayList);
                        }

                        if (getCustomFaceListener != null) {
                            getCustomFaceListener.onGetCustomFaceResult(result.status, result.msg, result.arrayList);
                        }
                    }

                } else {
                    if (getCustomFaceListener != null) {
                        // arrayList is null here, unlike the empty list that a parsed reply with
                        // no stickers carries.
                        getCustomFaceListener.onGetCustomFaceResult(-1, "", null);
                    }
                }
            }
        });
    }


    /**
     * @param arrayList 将自定义表情保存本地
     *                  保存表情
     */
    private static void saveCustomFaceToLocal(ArrayList<StickerEntity> arrayList) {

        // A null or empty list stores an empty string, which initData reads as no stickers.
        if (arrayList != null && arrayList.size() > 0) {
            JSONArray jsonArray = new JSONArray();

            int size = arrayList.size();
            for (int i = 0; i < size; i++) {

                JSONObject json = new JSONObject();

                try {
                    json.put("fileid", arrayList.get(i).fileId);
                    json.put("filehash", arrayList.get(i).fileHash);
                    // These keys must match the ones initData reads back: fileid, filehash,
                    // customefaceurl and favoriteid.
                    json.put("customefaceurl", arrayList.get(i).customeFaceUrl);
                    json.put("favoriteid", arrayList.get(i).favoriteid);
                    jsonArray.put(json);
                } catch (JSONException e) {
                    // An entry whose put fails is skipped, and the rest are still stored.
                    e.printStackTrace();
                }

            }
            QYXApplication.config.setCustomFaceJson(QYXApplication.getCustId(), jsonArray.toString());

        } else {
            QYXApplication.config.setCustomFaceJson(QYXApplication.getCustId(), "");
        }
    }


    /**
     * @TODO 获取自定义表情
     */
    public interface IGetCustomFaceListener {
        public void onGetCustomFaceResult(int status, String msg,
                                          ArrayList<StickerEntity> arrayList);
    }

    /**
     * @TODO 删除自定义表情
     */
    public interface IDeleteCustomListener {
        public void onDeleteResult(int status, String msg);
    }

    /**
     * @TODO 添加到自定义表情
     */
    public interface IAddStickerListener {
        public void onAddStrickerResult(int status, String msg, String favoriteId);
    }
}
