/*
 * Serializable named group of application entries; the list starts empty, so the parser can append
 * to it without creating one.
 */
package com.brivalio.qiyunxinim.activity.oa;

import java.io.Serializable;
import java.util.ArrayList;

public class AppGroupEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int groupid;
	public String groupname;
	public ArrayList<AppEntity> arrayList = new ArrayList<AppEntity>();
}
