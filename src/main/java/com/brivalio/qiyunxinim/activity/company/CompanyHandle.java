/*
 * Gives the company screens one callback per kind of enterprise request. Each method builds an
 * invoke item, sends it through HttpRequestHandle.onBaseRequest, and in the callback casts the
 * returned object back to that item to read its parsed output. Status and msg come from that
 * output when it exists; otherwise the listener gets status -1 and the handle's fail reason. List
 * calls use their own listener type and also pass the parsed list, and every other call goes
 * through request, which reports only status and msg.
 */
package com.brivalio.qiyunxinim.activity.company;

import com.brivalio.qiyunxinim.entities.HttpInvokeResult;
import com.brivalio.qiyunxinim.invokeitems.BaseHttpInvokeItem;
import com.brivalio.qiyunxinim.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

/**
 * Wraps the enterprise (Organization) HTTP calls. Status 0 is success; listeners get -1 and a null
 * list when there is no response.
 */
public class CompanyHandle {

	public interface ICompanyResultListener {
		public void onResult(int status, String msg);
	}

	public interface IGetMyCompanyListener {
		public void onGetCompanyResult(int status, String msg, ArrayList<CompanyEntity> arrayList);
	}

	public interface IGetDepartListResult {
		public void onGetDepartResult(int status, String msg, ArrayList<DepartmentEntity> arrayList);
	}

	public interface IGetCustByDepartListener {
		public void onGetCustByDepartResult(int status, String msg, ArrayList<EmployeeEntity> list);
	}

	/** 企业列表：type 1 我所在的企业，2 全部企业；myexist=1 只要我所在的 */
	public void getMyCompanyList(int type, int myexist, final IGetMyCompanyListener listener) {
		HttpRequestHandle.onBaseRequest(new GetMyCompanyListInvokeItem(type, myexist), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				// The callback receives the invoke item itself, or null. isCache is not used.
				GetMyCompanyListInvokeItem.GetMyCompanyListInvokeItemResult result = resultObject == null ? null
						: ((GetMyCompanyListInvokeItem) resultObject).getOutPut();
				if (result != null) {
					listener.onGetCompanyResult(result.status, result.msg, result.arrayList);
				} else {
					// On failure the list argument is null, so listeners must check it before use.
					listener.onGetCompanyResult(-1, failReason, null);
				}
			}
		});
	}

	/** 新建企业（entid 为 0）或修改企业名称 */
	public void addCompany(int entid, String entname, ICompanyResultListener listener) {
		request(new AddCompanyInvokeItem(entid, entname), listener);
	}

	/** 解散企业 */
	public void deleteCompany(int entid, ICompanyResultListener listener) {
		request(new DeleteCompanyInvokeItem(entid), listener);
	}

	/** pid 为 0 时是企业的一级部门 */
	public void getDepartByPidList(int pid, int entid, final IGetDepartListResult listener) {
		// pid is the parent department. SubsectorsActivity passes its own departid here to get its
		// children.
		HttpRequestHandle.onBaseRequest(new GetDepartByPidListInvokeItem(pid, entid), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				GetDepartByPidListInvokeItem.GetDepartByPidListInvokeItemResult result = resultObject == null ? null
						: ((GetDepartByPidListInvokeItem) resultObject).getOutPut();
				if (result != null) {
					listener.onGetDepartResult(result.status, result.msg, result.arrayList);
				} else {
					listener.onGetDepartResult(-1, failReason, null);
				}
			}
		});
	}

	public void addDepartment(int entid, int pid, String departname, ICompanyResultListener listener) {
		// Creating and updating both use AddDepartmentsInvokeItem. The three-argument constructor
		// creates, and the four-argument one that starts with departid updates.
		request(new AddDepartmentsInvokeItem(entid, pid, departname), listener);
	}

	public void updateDepartment(int departid, int entid, int pid, String departname, ICompanyResultListener listener) {
		// The parameter order differs from addDepartment: departid comes before entid and pid.
		request(new AddDepartmentsInvokeItem(departid, entid, pid, departname), listener);
	}

	public void deleteDepartment(int entid, int departid, ICompanyResultListener listener) {
		request(new DeleteDepartmentsInvokeItem(entid, departid), listener);
	}

	/** 部门内的员工 */
	public void getCustbyDepart(int departid, int entid, final IGetCustByDepartListener listener) {
		// Staff of one department. The same request feeds both ChooseEmployeeActivity and
		// SubsectorsActivity.
		HttpRequestHandle.onBaseRequest(new GetEntCustByDepartInvokeItem(departid, entid), 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				GetEntCustByDepartInvokeItem.GetEntCustByDepartInvokeItemResult result = resultObject == null ? null
						: ((GetEntCustByDepartInvokeItem) resultObject).getOutPut();
				if (result != null) {
					listener.onGetCustByDepartResult(result.status, result.msg, result.arrayList);
				} else {
					listener.onGetCustByDepartResult(-1, failReason, null);
				}
			}
		});
	}

	public void addEmployee(int departid, int entid, String mobile, String nickname, String position, ICompanyResultListener listener) {
		request(new AddEmployeeInvokeItem(departid, entid, mobile, nickname, position), listener);
	}

	public void updateEmployee(String custid, int departid, int entid, String position, String nickname, ICompanyResultListener listener) {
		// Picks the AddEmployeeInvokeItem constructor that starts with custid. Position is passed
		// before nickname here, the reverse of the order in addEmployee.
		request(new AddEmployeeInvokeItem(custid, departid, entid, position, nickname), listener);
	}

	/** custids：逗号分隔的 cust id */
	public void deleteEmployee(int entid, int departid, String custids, ICompanyResultListener listener) {
		request(new DeleteEmployeeInvokeItem(entid, departid, custids), listener);
	}

	/** A call whose reply is only status and msg. */
	private void request(BaseHttpInvokeItem item, final ICompanyResultListener listener) {
		// The item is read through the base getOutput, so any HttpInvokeResult subclass works, and
		// only status and msg reach the listener.
		HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
			@Override
			public void onResult(Object resultObject, boolean isCache, String failReason) {
				HttpInvokeResult result = resultObject == null ? null : ((BaseHttpInvokeItem) resultObject).getOutput();
				if (result != null) {
					listener.onResult(result.status, result.msg);
				} else {
					listener.onResult(-1, failReason);
				}
			}
		});
	}
}
