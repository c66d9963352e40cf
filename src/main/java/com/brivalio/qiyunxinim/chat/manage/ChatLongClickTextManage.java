/*
 * Builds the long-press menu for a chat message, with one builder per message kind, each returning
 * a new ArrayList in insertion order. Each entry pairs an integer action id with a string label: 1
 * copy, 2 forward, 3 delete, 4 collect, 5 withdraw and 8 add to sticker, going by the resource
 * names. Withdraw is added only when from_cust_id equals the current user's id, so other people's
 * messages never offer it. The gif builder also checks the user's saved sticker list.
 */
package com.brivalio.qiyunxinim.chat.manage;

import android.text.TextUtils;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.entities.TalkLongClickViewEntity;
import com.brivalio.qiyunxinim.entities.chatbean.MsgGifModel;
import com.sict.heshiuniversity.R;

import java.util.ArrayList;

public class ChatLongClickTextManage {

    /**
     * Text messages get copy, forward, delete and collect, plus withdraw for one's own: 4 or 5
     * entries. from_cust_id must not be null, since equals is called on it.
     */
    public static ArrayList<TalkLongClickViewEntity> getTextData(String from_cust_id) {


        TalkLongClickViewEntity mTalkLongClickViewEntity;
        ArrayList<TalkLongClickViewEntity> mList = new ArrayList<>();
        mTalkLongClickViewEntity = new TalkLongClickViewEntity(1, R.string.copy);
        TalkLongClickViewEntity mTalkLongClickViewEntity2, mTalkLongClickViewEntity3, mTalkLongClickViewEntity4, mTalkLongClickViewEntity5;
        mTalkLongClickViewEntity2 = new TalkLongClickViewEntity(2, R.string.Forwarding);
        mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(3, R.string.delete);
        mTalkLongClickViewEntity4 = new TalkLongClickViewEntity(4, R.string.collect);
        mTalkLongClickViewEntity5 = new TalkLongClickViewEntity(5, R.string.withdraw);


        mList.add(mTalkLongClickViewEntity);
        mList.add(mTalkLongClickViewEntity2);
        mList.add(mTalkLongClickViewEntity3);
        mList.add(mTalkLongClickViewEntity4);
        /**
         * 如果是自己发的消息，设置可以撤回
         */
        if (from_cust_id.equals(QYXApplication.getCustId())) {
            mList.add(mTalkLongClickViewEntity5);
        }
        return mList;

    }


    /**
     * Images drop copy: forward, delete, collect and optional withdraw, giving 3 or 4 entries.
     */
    public static ArrayList<TalkLongClickViewEntity> getImageData(String from_cust_id) {

        TalkLongClickViewEntity mTalkLongClickViewEntity2, mTalkLongClickViewEntity3, mTalkLongClickViewEntity4, mTalkLongClickViewEntity5;
        ArrayList<TalkLongClickViewEntity> mList = new ArrayList<>();

        mTalkLongClickViewEntity2 = new TalkLongClickViewEntity(2, R.string.Forwarding);
        mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(3, R.string.delete);
        mTalkLongClickViewEntity4 = new TalkLongClickViewEntity(4, R.string.collect);
        mTalkLongClickViewEntity5 = new TalkLongClickViewEntity(5, R.string.withdraw);
        mList.add(mTalkLongClickViewEntity2);
        mList.add(mTalkLongClickViewEntity3);
        mList.add(mTalkLongClickViewEntity4);

        /**
         * 如果是自己发的消息，设置可以撤回
         */
        if (from_cust_id.equals(QYXApplication.getCustId())) {
            mList.add(mTalkLongClickViewEntity5);
        }

        return mList;

    }


    /**
     * Gifs offer forward, delete and optional withdraw, then add to sticker when the model has
     * both a file hash and a file id not already in the saved sticker text. E.g. one's own gif
     * with both ids and no saved stickers yields forward, delete, withdraw, add: 4 entries.
     */
    public static ArrayList<TalkLongClickViewEntity> getGifData(String from_cust_id, MsgGifModel mMsgGifModel) {

        TalkLongClickViewEntity mTalkLongClickViewEntity2, mTalkLongClickViewEntity3, mTalkLongClickViewEntity5;
        ArrayList<TalkLongClickViewEntity> mList = new ArrayList<>();

        mTalkLongClickViewEntity2 = new TalkLongClickViewEntity(2, R.string.Forwarding);
        mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(3, R.string.delete);
        mTalkLongClickViewEntity5 = new TalkLongClickViewEntity(5, R.string.withdraw);
        mList.add(mTalkLongClickViewEntity2);

        mList.add(mTalkLongClickViewEntity3);

        /**
         * 如果是自己发的消息，设置可以撤回
         */
        if (from_cust_id.equals(QYXApplication.getCustId())) {
            mList.add(mTalkLongClickViewEntity5);
        }

        // A null model, or an empty hash or file id, skips the sticker option.
        if (mMsgGifModel != null) {
            if (!TextUtils.isEmpty(mMsgGifModel.getFileHash()) && !TextUtils.isEmpty(mMsgGifModel.getFileId())) {
                /**
                 * 获取表情文件
                 */
                String stickerStr = QYXApplication.config.getCustomFaceJson(QYXApplication.getCustId());

                if (!TextUtils.isEmpty(stickerStr)) {
                    // A plain substring search on the raw text, so the file id counts as saved if
                    // it appears anywhere in it.
                    if (stickerStr.indexOf(mMsgGifModel.getFileId()) == -1) {
                        if (stickerStr.indexOf(mMsgGifModel.getFileId()) == -1) {
                            TalkLongClickViewEntity mTalkLongClickViewEntity6;
                            mTalkLongClickViewEntity6 = new TalkLongClickViewEntity(8, R.string.add_to_sticker);
                            mList.add(mTalkLongClickViewEntity6);
                        }

                    }
                } else {

                    // An empty or null string means no saved stickers, so adding is offered.
                    TalkLongClickViewEntity mTalkLongClickViewEntity6;
                    mTalkLongClickViewEntity6 = new TalkLongClickViewEntity(8, R.string.add_to_sticker);
                    mList.add(mTalkLongClickViewEntity6);
                }

            }
        }

        return mList;

    }

    /**
     * Any other kind gets forward and delete, plus withdraw for one's own: 2 or 3 entries.
     */
    public static ArrayList<TalkLongClickViewEntity> getOtherData(String from_cust_id) {

        TalkLongClickViewEntity mTalkLongClickViewEntity2, mTalkLongClickViewEntity3, mTalkLongClickViewEntity5;
        ArrayList<TalkLongClickViewEntity> mList = new ArrayList<>();

        mTalkLongClickViewEntity2 = new TalkLongClickViewEntity(2, R.string.Forwarding);
        mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(3, R.string.delete);
        mTalkLongClickViewEntity5 = new TalkLongClickViewEntity(5, R.string.withdraw);
        mList.add(mTalkLongClickViewEntity2);

        mList.add(mTalkLongClickViewEntity3);

        /**
         * 如果是自己发的消息，设置可以撤回
         */
        if (from_cust_id.equals(QYXApplication.getCustId())) {
            mList.add(mTalkLongClickViewEntity5);
        }

        return mList;

    }


    /**
     * A single delete entry with no sender check, so no from_cust_id is needed.
     */
    public static ArrayList<TalkLongClickViewEntity> getOnlyDeleteData() {
        TalkLongClickViewEntity mTalkLongClickViewEntity3;
        ArrayList<TalkLongClickViewEntity> mList = new ArrayList<>();
        mTalkLongClickViewEntity3 = new TalkLongClickViewEntity(3, R.string.delete);
        mList.add(mTalkLongClickViewEntity3);
        return mList;
    }
}
