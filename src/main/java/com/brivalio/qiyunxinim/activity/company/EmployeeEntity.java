/*
 * User entity plus a position and is_selected: -1 means no check option, 0 unchecked, 1 checked.
 */
package com.brivalio.qiyunxinim.activity.company;

import com.brivalio.qiyunxinim.entities.QYXUserEntity;

public class EmployeeEntity  extends QYXUserEntity{
	
	private static final long serialVersionUID = 1L;
	public String position;//职位
	
	public int is_selected=-1;//-1代表没有该选项

}
