/*
 * Serializable holder for one application entry (logo address, link, title and an integer type),
 * filled from the application-list response.
 */
package com.brivalio.qiyunxinim.activity.oa;

import java.io.Serializable;

public class AppEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String logo;
	public String url;
	public String title;
	public int type;
}
