/*
 * Drives the app's own company screens under Robolectric against the server that startServer
 * brings up before each test and stop takes down after it. Robolectric records the intents a
 * screen starts but does not launch them, so each step takes the captured intent with next and
 * builds that screen by hand with open. When a child screen returns a result, receiveResult hands
 * it back to the parent. Server replies arrive asynchronously, so every check after a round trip
 * polls with waitUntil. The company helper creates data through CompanyHandle directly, so tests
 * that are not about creating a company start from one company with one top-level department.
 */
package com.brivalio.qiyunxinim.activity.company;

import static com.brivalio.qiyunxinim.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.TabMenuActivity;
import com.brivalio.qiyunxinim.callback.FragmentCallBack;
import com.sict.heshiuniversity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 企业：创建后在通讯录里；部门与下级部门、员工的增改删；应用页切换企业，都经应用自己的页面对替身服务器完成 */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        // Every test runs as this freshly registered account; the peers registered inside tests
        // use other numbers.
        register("13800000071", "123456");
    }

    @After
    public void tearDown() {
        // As an @After method this runs even when a test fails, undoing what startServer did in
        // setUp.
        stop();
    }

    /**
     * Intent.setClass changes the passed intent in place and returns it, so the object the caller
     * keeps as its request is the one the built activity received; setup then drives the activity
     * through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent.setClass(app(), c)).setup().get();
    }

    /**
     * Builds the row view from the adapter and passes the position as the id as well; the
     * adapter's real item id is not used.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Intent next(Activity a) {
        // Removes and returns the oldest intent not yet taken, or null when there is none, so each
        // click should be followed by exactly one call.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int count(ListView list) {
        // Returns -1 while no adapter is set, so a wait for a count of 0 only passes once the list
        // has actually loaded empty.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** 点保存，等页面以 RESULT_OK 关闭，把结果交回给打开它的页面 */
    private static void saveAndReturn(Activity child, Intent request, Activity parent) throws Exception {
        // On these edit screens the right side of the title bar is the save action.
        child.findViewById(R.id.title_right_layout).performClick();
        // Saving goes to the server, so the screen finishes later rather than during the click.
        waitUntil(child::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        // Parent is null when nobody needs the result, as with company creation, where the test
        // then waits on the contacts list instead.
        if (parent != null) {
            // Robolectric does not deliver results by itself; this calls the parent's
            // onActivityResult with the child's result intent, matched by the request intent.
            shadowOf(parent).receiveResult(request, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        }
    }

    /** 经 CompanyHandle 建企业（和一个顶级部门），返回 entid */
    private static int company(String name, String department) throws Exception {
        CompanyHandle handle = new CompanyHandle();
        // Single-element arrays let the callbacks write values back; 0 here means no id yet.
        int[] entid = {0};
        // The id is read from the first entry of the list fetched after addCompany answers, which
        // relies on the fresh account owning only this one company.
        handle.addCompany(0, name, (status, msg) ->
                handle.getMyCompanyList(1, 0, (s, m, list) -> entid[0] = list.get(0).entid));
        waitUntil(() -> entid[0] != 0);
        // Starts at -1 because 0 is the success status being waited for.
        int[] done = {-1};
        handle.addDepartment(entid[0], 0, department, (status, msg) -> done[0] = status);
        waitUntil(() -> done[0] == 0);
        return entid[0];
    }

    private static DepartmentsListActivity departments(int entid) throws Exception {
        // Opens the list with manager rights and waits for the one department that company
        // created, so callers can tap row 0 at once.
        DepartmentsListActivity departments = open(DepartmentsListActivity.class, new Intent().putExtra("entid", entid)
                .putExtra("superior_department", "云帆").putExtra("is_manager", true));
        waitUntil(() -> count((ListView) departments.findViewById(R.id.listview)) == 1);
        return departments;
    }

    private static DepartmentEntity first(Activity a, int listId) {
        // Only valid for lists whose adapter holds DepartmentEntity items and has at least one
        // row.
        return (DepartmentEntity) ((ListView) a.findViewById(listId)).getAdapter().getItem(0);
    }

    /** 在部门页加一位员工 */
    private static void addEmployee(SubsectorsActivity depart, String name, String phone) throws Exception {
        depart.findViewById(R.id.add_employee_tv).performClick();
        // The intent is taken straight after the click and also used as the request, so
        // saveAndReturn can deliver the result to the department page, which then refetches its
        // employees.
        Intent request = next(depart);
        AddEmployeeActivity add = open(AddEmployeeActivity.class, request);
        type(add, R.id.name_et, name);
        type(add, R.id.phone_number_et, phone);
        type(add, R.id.position_et, "工程师");
        saveAndReturn(add, request, depart);
    }

    private static Fragment tab(TabMenuActivity tabs, int tabId, FragmentCallBack.TABTYPE type) {
        // Clicking a tab should add its fragment under the tag equal to the TABTYPE name;
        // findFragmentByTag returns null if it has not.
        tabs.findViewById(tabId).performClick();
        return tabs.getSupportFragmentManager().findFragmentByTag(type.name());
    }

    @Test
    public void createdCompanyShowsUnderContacts() throws Exception {
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        View contacts = tab(tabs, R.id.tab_contacts_layout, FragmentCallBack.TABTYPE.TAB_CONTACTS).getView();
        View createBtn = contacts.findViewById(R.id.create_company_btn);
        ListView companies = (ListView) contacts.findViewById(R.id.company_contacts_listview);
        // Waiting for an empty loaded list and a visible create button confirms the no-company
        // state before the click.
        waitUntil(() -> count(companies) == 0 && createBtn.getVisibility() == View.VISIBLE);
        createBtn.performClick();
        // The fragment starts the create screen through its host, so the intent is taken from the
        // tabs activity.
        CreateCompanyActivity create = open(CreateCompanyActivity.class, next(tabs));
        type(create, R.id.company_name_et, "星河科技");
        saveAndReturn(create, null, null);

        // No result was delivered to the tabs, so the new row has to come from the contacts list
        // refreshing itself.
        waitUntil(() -> count(companies) == 1);
        assertEquals("星河科技", ((CompanyEntity) companies.getAdapter().getItem(0)).entname);
    }

    @Test
    public void emptyCompanyNameGetsTheAppsMessage() throws Exception {
        CreateCompanyActivity create = open(CreateCompanyActivity.class, new Intent());
        // Whitespace only: the assertions run right after the click, with no waiting, and the
        // screen must stay open.
        type(create, R.id.company_name_et, "  ");
        create.findViewById(R.id.title_right_layout).performClick();
        assertEquals(create.getString(R.string.input_company_name),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());
        assertFalse(create.isFinishing());
    }

    @Test
    public void choosingACompanyOnTheApplyTabStoresItAndLoadsItsApps() throws Exception {
        int entid = company("云帆", "研发部");
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        View apply = tab(tabs, R.id.tab_app_layout, FragmentCallBack.TABTYPE.TAB_APP).getView();
        // The icon on the right of the app tab's title opens the company picker.
        apply.findViewById(R.id.title_right_iv_layout).performClick();
        Intent request = next(tabs);
        AllCompanyListActivity list = open(AllCompanyListActivity.class, request);
        ListView companies = (ListView) list.findViewById(R.id.listview);
        waitUntil(() -> count(companies) == 1);
        tap(companies, 0);
        // Tapping a row sets the picker's result; delivering it to the tabs applies the choice to
        // the title and to the selection stored in config.
        shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        LinearLayout apps = (LinearLayout) apply.findViewById(R.id.oa_layout);
        // The app layout fills after a server call, so this waits for children before checking the
        // title and config.
        waitUntil(() -> apps.getChildCount() > 0);
        assertEquals("云帆", ((TextView) apply.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("云帆", QYXApplication.config.getSelectedCompany());
        assertEquals(entid, QYXApplication.config.getSelectedCompanyId());
    }

    @Test
    public void managerAddsADepartmentAndTwoEmployees() throws Exception {
        // Registering these two numbers first lets the employees added below resolve to their
        // custIds.
        Peer a = Peer.register("13800000072"), b = Peer.register("13800000073");
        CompanyHandle handle = new CompanyHandle();
        int[] entid = {0};
        // Same as the company helper but without a department, because this test creates the
        // department through the screens.
        handle.addCompany(0, "云帆", (status, msg) ->
                handle.getMyCompanyList(1, 0, (s, m, list) -> entid[0] = list.get(0).entid));
        waitUntil(() -> entid[0] != 0);

        DepartmentsListActivity departments = open(DepartmentsListActivity.class, new Intent().putExtra("entid", entid[0])
                .putExtra("superior_department", "云帆").putExtra("is_manager", true));
        ListView departList = (ListView) departments.findViewById(R.id.listview);
        // The right side of the department list's title bar opens department creation.
        departments.findViewById(R.id.title_right_layout).performClick();
        Intent request = next(departments);
        CreateDepartmentsActivity createDepart = open(CreateDepartmentsActivity.class, request);
        type(createDepart, R.id.department_name_et, "研发部");
        saveAndReturn(createDepart, request, departments);
        waitUntil(() -> count(departList) == 1);

        tap(departList, 0);
        SubsectorsActivity depart = open(SubsectorsActivity.class, next(departments));
        ListView employees = (ListView) depart.findViewById(R.id.employee_listview);
        addEmployee(depart, "小王", "13800000072");
        // 每次添加后列表都重取一次；等第一次的结果到了再加第二位，免得两次重取的先后颠倒
        waitUntil(() -> count(employees) == 1);
        addEmployee(depart, "小李", "13800000073");
        waitUntil(() -> count(employees) == 2);
        EmployeeEntity first = (EmployeeEntity) employees.getAdapter().getItem(0);
        EmployeeEntity second = (EmployeeEntity) employees.getAdapter().getItem(1);
        // Joining custid and nickname checks both fields per row, with rows expected in the order
        // they were added.
        assertEquals(a.custId + "小王", first.custid + first.nickname);
        assertEquals(b.custId + "小李", second.custid + second.nickname);
    }

    @Test
    public void subDepartmentShowsInTheTree() throws Exception {
        DepartmentsListActivity departments = departments(company("云帆", "研发部"));
        tap((ListView) departments.findViewById(R.id.listview), 0);
        Intent request = next(departments);
        SubsectorsActivity depart = open(SubsectorsActivity.class, request);
        depart.findViewById(R.id.add_sub_department_tv).performClick();
        Intent sub = next(depart);
        CreateDepartmentsActivity create = open(CreateDepartmentsActivity.class, sub);
        type(create, R.id.department_name_et, "测试组");
        // The result goes to the subsectors page, whose sub-department list should then show the
        // new entry.
        saveAndReturn(create, sub, depart);

        waitUntil(() -> count((ListView) depart.findViewById(R.id.department_listview)) == 1);
        assertEquals("测试组", first(depart, R.id.department_listview).departname);
        // Passes on the subsectors page's own result code with no data; after refetching, the
        // list's first department should have isleaf 0, since it now has a sub-department.
        shadowOf(departments).receiveResult(request, shadowOf(depart).getResultCode(), null);
        waitUntil(() -> first(departments, R.id.listview).isleaf == 0);
    }

    @Test
    public void renamingAndDeletingADepartmentAndRemovingAnEmployeeTakeEffect() throws Exception {
        // Registered only so that the employee's phone number matches a user.
        Peer.register("13800000074");
        DepartmentsListActivity departments = departments(company("云帆", "研发部"));
        ListView departList = (ListView) departments.findViewById(R.id.listview);
        tap(departList, 0);
        Intent request = next(departments);
        SubsectorsActivity depart = open(SubsectorsActivity.class, request);
        addEmployee(depart, "小王", "13800000074");
        ListView employees = (ListView) depart.findViewById(R.id.employee_listview);
        waitUntil(() -> count(employees) == 1);

        tap(employees, 0);
        Intent edit = next(depart);
        AddEmployeeActivity employee = open(AddEmployeeActivity.class, edit);
        // Deleting does not use the save button, so the employee screen's result code is copied to
        // the department page as it is.
        employee.findViewById(R.id.delete_employee_btn).performClick();
        waitUntil(employee::isFinishing);
        shadowOf(depart).receiveResult(edit, shadowOf(employee).getResultCode(), null);
        waitUntil(() -> count(employees) == 0);

        depart.findViewById(R.id.edit_department_tv).performClick();
        edit = next(depart);
        CreateDepartmentsActivity rename = open(CreateDepartmentsActivity.class, edit);
        type(rename, R.id.department_name_et, "产品部");
        saveAndReturn(rename, edit, depart);
        // Once the rename returns OK the department page finishes itself, so its result is then
        // handed to the list.
        waitUntil(depart::isFinishing);
        shadowOf(departments).receiveResult(request, shadowOf(depart).getResultCode(), null);
        waitUntil(() -> "产品部".equals(first(departments, R.id.listview).departname));

        // The earlier subsectors page has finished, so the department is opened again from the
        // list.
        tap(departList, 0);
        request = next(departments);
        SubsectorsActivity again = open(SubsectorsActivity.class, request);
        again.findViewById(R.id.delete_department_tv).performClick();
        // Deleting asks for confirmation in a dialog; the positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitUntil(again::isFinishing);
        shadowOf(departments).receiveResult(request, shadowOf(again).getResultCode(), null);
        // After the deletion result is delivered, the list should hold no departments.
        waitUntil(() -> count(departList) == 0);
    }
}
