/*
 * Menu node of a public number: text and url describe one item, and arrayList holds its sub-items
 * of the same type.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import java.io.Serializable;
import java.util.ArrayList;

public class PublicNumMenu implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String text;
	public String url;
	public ArrayList<PublicNumMenu> arrayList = new ArrayList<PublicNumMenu>();
}
