/*
 * Holds one public number's fields as filled by DesPublicNumEntity; isfollow and push stay 0 when
 * the reply omits them.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import java.io.Serializable;

public class PublicNumEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public String publicnoid;
	public String custid;
	public String publicNumName;
	public String fundesc;
	public String accmbody;
	public String cstel;
	public String menu;
	public int isfollow;
	public int push;
}
