package com.brivalio.qiyunxinim.activity.contacts;

import com.pelvalor.android.entity.FriendEntity;

/**
 * One friend in the contacts list with its section letter ("A".."Z", "0".."9" or "#").
 */
public class SortModel {
    private String sortLetters;
    private FriendEntity mFriendEntity;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public FriendEntity getmFriendEntity() {
        return mFriendEntity;
    }

    public void setmFriendEntity(FriendEntity mFriendEntity) {
        this.mFriendEntity = mFriendEntity;
    }
}
