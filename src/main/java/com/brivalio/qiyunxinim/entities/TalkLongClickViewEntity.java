/*
 * A serializable long-click menu item holding a type code and a string resource id, set in that
 * order by the constructor.
 */
package com.brivalio.qiyunxinim.entities;

import java.io.Serializable;

public class TalkLongClickViewEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public TalkLongClickViewEntity(int _type,int _resourceId){
		type=_type;
		resourceId=_resourceId;
	}
	
	/**文字类型，'FILE_TXT'*/
	public int type;
	
	/**R.java中的文字资源ID*/
	public int resourceId;
	

}
