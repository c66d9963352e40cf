package com.brivalio.qiyunxinim.activity.company;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brivalio.qiyunxinim.BroadcastAction;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 企业：创建并在企业列表里选中；建部门，给部门加员工，都经应用自己的页面对替身服务器完成 */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        register("13800000071", "123456");
    }

    @After
    public void tearDown() {
        stop();
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent.setClass(app(), c)).setup().get();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 点保存，等页面以 RESULT_OK 关闭，把结果交回给打开它的页面 */
    private static void saveAndReturn(Activity child, Intent request, Activity parent) throws Exception {
        child.findViewById(R.id.title_right_layout).performClick();
        waitUntil(child::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        if (parent != null) {
            shadowOf(parent).receiveResult(request, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        }
    }

    @Test
    public void createsACompanyAndPicksItFromTheList() throws Exception {
        CreateCompanyActivity create = open(CreateCompanyActivity.class, new Intent());
        type(create, R.id.company_name_et, "星河科技");
        saveAndReturn(create, null, null);
        assertEquals(1, broadcasts(BroadcastAction.ACTION_REFRESH_ORG).size());

        AllCompanyListActivity list = open(AllCompanyListActivity.class, new Intent().putExtra("choose_company", true));
        ListView companies = (ListView) list.findViewById(R.id.listview);
        waitUntil(() -> companies.getAdapter() != null);
        tap(companies, 0);
        CompanyEntity picked = (CompanyEntity) shadowOf(list).getResultIntent().getSerializableExtra("mCompanyEntity");
        assertEquals("星河科技", picked.entname);
    }

    @Test
    public void managerAddsADepartmentAndAnEmployee() throws Exception {
        Peer worker = Peer.register("13800000072");
        CompanyHandle handle = new CompanyHandle();
        int[] entid = {0};
        handle.addCompany(0, "云帆", (status, msg) ->
                handle.getMyCompanyList(1, 0, (s, m, list) -> entid[0] = list.get(0).entid));
        waitUntil(() -> entid[0] != 0);

        DepartmentsListActivity departments = open(DepartmentsListActivity.class, new Intent().putExtra("entid", entid[0])
                .putExtra("superior_department", "云帆").putExtra("is_manager", true));
        ListView departList = (ListView) departments.findViewById(R.id.listview);
        departments.findViewById(R.id.title_right_layout).performClick();
        Intent request = shadowOf(departments).getNextStartedActivity();
        CreateDepartmentsActivity createDepart = open(CreateDepartmentsActivity.class, request);
        type(createDepart, R.id.department_name_et, "研发部");
        saveAndReturn(createDepart, request, departments);
        waitUntil(() -> departList.getAdapter() != null && departList.getAdapter().getCount() == 1);

        tap(departList, 0);
        SubsectorsActivity depart = open(SubsectorsActivity.class, shadowOf(departments).getNextStartedActivity());
        depart.findViewById(R.id.add_employee_tv).performClick();
        request = shadowOf(depart).getNextStartedActivity();
        AddEmployeeActivity add = open(AddEmployeeActivity.class, request);
        type(add, R.id.name_et, "小王");
        type(add, R.id.phone_number_et, "13800000072");
        type(add, R.id.position_et, "工程师");
        saveAndReturn(add, request, depart);

        ListView employees = (ListView) depart.findViewById(R.id.employee_listview);
        waitUntil(() -> employees.getAdapter() != null && employees.getAdapter().getCount() == 1);
        EmployeeEntity employee = (EmployeeEntity) employees.getAdapter().getItem(0);
        assertEquals(worker.custId, employee.custid);
        assertEquals("小王", employee.nickname);
        assertEquals("工程师", employee.position);
    }
}
