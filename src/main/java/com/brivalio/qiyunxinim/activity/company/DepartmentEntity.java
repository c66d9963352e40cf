/*
 * Serializable department record parsed from the list response and handed between screens inside a
 * Bundle.
 */
package com.brivalio.qiyunxinim.activity.company;

import java.io.Serializable;

public class DepartmentEntity implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	public int pid;//父级id
	public int isleaf;//=1代表没有下级
	public int custnum;//部门人数
	public int departid;//部门id
	public int entid;//公司（企业）id
	public String departname;//部门名称
	public String pdepartname;//父级部门
	/**
	 * Client-side only, set by the adapter's selection logic.
	 */
	public boolean is_selected=false;

}
