package com.brivalio.qiyunxinim.activity.company;

import java.io.Serializable;

/**
 * An enterprise in the company lists; Serializable so a pick can go back in an Intent.
 */
public class CompanyEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public int entid;//企业id
	public String entname;//企业名称
	public int isadmin;//=1 当前用户创建了该企业
}
