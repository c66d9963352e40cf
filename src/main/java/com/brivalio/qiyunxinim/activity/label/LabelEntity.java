/*
 * Serializable holder for one tag: its id, its name and the friends that belong to it.
 */
package com.brivalio.qiyunxinim.activity.label;

import com.pelvalor.android.entity.FriendEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class LabelEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 标签ID
	 */
	public int labelId;
	/**
	 * 标签名字
	 */
	public String labelName;
	/**
	 * 标签成员
	 */
	public ArrayList<FriendEntity> arrayList = new ArrayList<FriendEntity>();
}
