/*
 * Exercises the finance screens for several seeded users, each logged in through financeMenu. open
 * clicks a view, checks that the started intent names the expected class, and builds that screen.
 * filled waits until a list has an adapter. Applications are checked by the function_code and
 * status stored for each role. Approvals are checked by the item's new status and the
 * finance_steps row they write. The overlap test swaps in a backend handler with backend.on to
 * hold two reloads until both have arrived. The ids 1 and 3 and the row counts assume the seeded
 * store.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;
import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;

import backend.BackendServer;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Apply, approve by role and follow the state, through the finance screens. */
public class FinanceTest extends BackendTestCase {

	/** Logs in and opens the finance menu from the main menu's cell. */
	private FinanceActivity financeMenu(String user) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(user, "123456"))
				.setup().get();
		GridView grid = (GridView) main.findViewById(R.id.views);
		// The finance cell is reached by the fixed grid position 6, so a reordered menu would open
		// another screen.
		grid.performItemClick(null, 6, 0);
		return Robolectric.buildActivity(FinanceActivity.class, nextStarted(main)).setup().get();
	}

	/** Clicks the view and builds the screen that it starts. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		Intent next = nextStarted(from);
		// Comparing the component's class name catches a click that starts a different screen than
		// expected.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Waits for the list to be filled and returns it. */
	private static ListView filled(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// The adapter is set only once the load has answered, so a non-null adapter marks the list
		// as filled.
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * This overload reads a text view from a whole screen; the one above reads it from a row view.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Rows are found by apply_reason, so every reason these tests submit must be unique in the
	 * store.
	 */
	private Map<String, String> stored(String reason) {
		return backend.store.find("finance", "apply_reason", reason);
	}

	@Test
	public void applicationsAreStoredWithTheStatusOfTheRole() {
		FinanceActivity menu = financeMenu("zhangsan");
		// zhangsan's menu hides both approval cells.
		assertEquals(View.GONE, menu.findViewById(R.id.create_expense_check).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.create_reimburse_check).getVisibility());

		FinanceExpApplyActivity expense = open(menu, R.id.create_expense_apply, FinanceExpApplyActivity.class);
		// The need-date field comes prefilled; its text is reused to check the stored need_time.
		String today = text(expense, R.id.et_need_date);
		((EditText) expense.findViewById(R.id.et_apply_reason)).setText("大连客户招待");
		((EditText) expense.findViewById(R.id.et_apply_sum)).setText("650");
		expense.findViewById(R.id.btn_publish).performClick();
		waitUntil(expense::isFinishing);
		assertEquals("提交申请成功!", ShadowToast.getTextOfLatestToast());
		Map<String, String> row = stored("大连客户招待");
		// Five stored fields are joined with "|" and compared in one assertion: code "a" for an
		// expense, the applicant, the sum, the need time and status a1.
		assertEquals("a|zhangsan|650|" + today + "|a1", row.get("function_code") + "|"
				+ row.get("session_username") + "|" + row.get("apply_sum") + "|" + row.get("need_time")
				+ "|" + row.get("status"));

		FinanceReimbApplyActivity reimb = open(menu, R.id.create_reimburse_apply, FinanceReimbApplyActivity.class);
		((EditText) reimb.findViewById(R.id.et_apply_reason)).setText("鞍山出差油费");
		((EditText) reimb.findViewById(R.id.et_apply_sum)).setText("210");
		reimb.findViewById(R.id.btn_publish).performClick();
		waitUntil(reimb::isFinishing);
		assertEquals("申请成功!", ShadowToast.getTextOfLatestToast());
		// The reimbursement screen stores code "b"; for zhangsan it also starts at a1.
		assertEquals("b", stored("鞍山出差油费").get("function_code"));
		assertEquals("a1", stored("鞍山出差油费").get("status"));

		// A department manager whose items go to the finance manager (cwjl "1") files at b1.
		reimb = open(financeMenu("lisi"), R.id.create_reimburse_apply, FinanceReimbApplyActivity.class);
		((EditText) reimb.findViewById(R.id.et_apply_reason)).setText("部门团建");
		((EditText) reimb.findViewById(R.id.et_apply_sum)).setText("900");
		reimb.findViewById(R.id.btn_publish).performClick();
		waitUntil(reimb::isFinishing);
		assertEquals("b1", stored("部门团建").get("status"));
	}

	@Test
	public void departmentManagerAgreesOrDeclinesWhatAwaitsHim() {
		FinanceActivity menu = financeMenu("lisi");
		FinanceExpCheckListActivity pending = open(menu, R.id.create_expense_check,
				FinanceExpCheckListActivity.class);
		ListView list = filled(pending, R.id.lv_expapply_list);
		// lisi has exactly one expense waiting for him.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("客户招待费", text(row, R.id.txt_apply_reason));
		assertEquals("需要时间：2026-12-20", text(row, R.id.need_time));

		list.performItemClick(null, 0, 0);
		FinanceExpApprovalActivity approval = Robolectric.buildActivity(FinanceExpApprovalActivity.class,
				nextStarted(pending)).setup().get();
		Spinner choice = (Spinner) approval.findViewById(R.id.sp_status);
		// The status spinner offers two choices and preselects the agreeing value b1.
		assertEquals(2, choice.getAdapter().getCount());
		assertEquals("b1", ((SpinnerData) choice.getSelectedItem()).getValue());
		((EditText) approval.findViewById(R.id.et_content)).setText("同意报销");
		approval.findViewById(R.id.btn_submit).performClick();
		waitUntil(approval::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("b1", backend.store.find("finance", "id", "1").get("status"));
		Map<String, String> step = backend.store.find("finance_steps", "finance_id", "1");
		// The step row records the approver, his comment and the status name that matches b1.
		assertEquals("lisi|同意报销|部门经理同意", step.get("session_username") + "|" + step.get("cl_content")
				+ "|" + step.get("status_name"));

		// A reimbursement has no need time: the row and the approval screen hide it. Declining ends it.
		pending = open(menu, R.id.create_reimburse_check, FinanceExpCheckListActivity.class);
		list = filled(pending, R.id.lv_expapply_list);
		// The row keeps the empty need-time slot as INVISIBLE, while the approval screen removes
		// its date layout with GONE.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.need_time)
				.getVisibility());
		list.performItemClick(null, 0, 0);
		approval = Robolectric.buildActivity(FinanceExpApprovalActivity.class, nextStarted(pending))
				.setup().get();
		assertEquals(View.GONE, approval.findViewById(R.id.need_date_layout).getVisibility());
		((Spinner) approval.findViewById(R.id.sp_status)).setSelection(1);
		approval.findViewById(R.id.btn_submit).performClick();
		waitUntil(approval::isFinishing);
		assertEquals("a2", backend.store.find("finance", "id", "3").get("status"));

		// The finance manager now has the agreed expense and not the declined reimbursement.
		menu = financeMenu("wangwu");
		// The finance manager's menu hides the apply cell.
		assertEquals(View.GONE, menu.findViewById(R.id.create_expense_apply).getVisibility());
		list = filled(open(menu, R.id.create_expense_check, FinanceExpCheckListActivity.class),
				R.id.lv_expapply_list);
		// Two expenses now await him, including item 1 that lisi just agreed.
		assertEquals(2, list.getAdapter().getCount());
		list = filled(open(menu, R.id.create_reimburse_check, FinanceExpCheckListActivity.class),
				R.id.lv_expapply_list);
		// The reimbursement lisi declined does not reach him, and none other does.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void overlappingReloadsShowOneReply() throws Exception {
		FinanceActivity menu = financeMenu("lisi");
		// Each handler call counts down and then blocks until the latch reaches zero, so the
		// create-time load and the resume-time reload are answered together.
		CountDownLatch both = new CountDownLatch(2);
		// The original handler is captured before it is replaced, so the wrapper can still produce
		// the real answer.
		BackendServer.Handler answer = backend.handler("lnwq_finance_query");
		backend.on("lnwq_finance_query", r -> {
			both.countDown();
			both.await();
			return answer.handle(r);
		});
		menu.findViewById(R.id.create_expense_check).performClick();
		ActivityController<FinanceExpCheckListActivity> pending =
				Robolectric.buildActivity(FinanceExpCheckListActivity.class, nextStarted(menu)).setup();
		// Back from the approval screen before the first load has answered.
		pending.pause().resume();
		ListView list = filled(pending.get(), R.id.lv_expapply_list);
		// The sleep lets both server replies arrive; idle then runs the main looper's queued tasks
		// so both replies are applied before the count.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// One row, not two, shows that the second reply replaced the list instead of adding to it.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void stateQueryListsItemsAndDetailsShowTheSteps() {
		FinanceActivity menu = financeMenu("zhangsan");
		FinanceExpStateQueryLayout query = open(menu, R.id.create_finance_inquire, FinanceExpStateQueryLayout.class);
		((EditText) query.findViewById(R.id.et_financequery_start)).setText("2026-12-01");
		FinanceExpStateList found = open(query, R.id.btn_finance_query, FinanceExpStateList.class);
		ListView list = filled(found, R.id.lv_list);
		// With only a start date set, zhangsan's query lists his two items.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("出差住宿费|待财务经理审批|销售一部", text(row, R.id.tablenametext02_finance_details) + "|"
				+ text(row, R.id.tablenametext06_finance_details) + "|"
				+ text(row, R.id.tablenametext04_finance_details));

		list.performItemClick(null, 1, 0);
		FinanceExpStateDetails details = Robolectric.buildActivity(FinanceExpStateDetails.class,
				nextStarted(found)).setup().get();
		// Details load asynchronously; a non-empty reason text marks their arrival.
		waitUntil(() -> text(details, R.id.tv_reason).length() > 0);
		assertEquals("1200", text(details, R.id.tv_cost));
		assertEquals("2026-12-15", text(details, R.id.tv_need_date));
		// This item has one approval step, so the flow section is shown with it.
		assertEquals(View.VISIBLE, details.findViewById(R.id.layout_flow).getVisibility());
		ListView steps = (ListView) details.findViewById(R.id.lv_list);
		assertEquals(1, steps.getAdapter().getCount());
		View step = steps.getAdapter().getView(0, null, steps);
		assertEquals("情况属实|部门经理同意|李四", text(step, R.id.tablenametext01_finance_details) + "|"
				+ text(step, R.id.tablenametext02_finance_details) + "|"
				+ text(step, R.id.tablenametext04_finance_details));

		FinanceReimbQueryLayout reimbQuery = open(menu, R.id.create_reimburse_inquire, FinanceReimbQueryLayout.class);
		((EditText) reimbQuery.findViewById(R.id.et_financequery_start)).setText("2026-12-01");
		((EditText) reimbQuery.findViewById(R.id.et_financequery_name)).setText("张");
		FinanceReimbStateList reimbs = open(reimbQuery, R.id.btn_finance_query, FinanceReimbStateList.class);
		list = filled(reimbs, R.id.lv_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		FinanceReimbStateDetails reimb = Robolectric.buildActivity(FinanceReimbStateDetails.class,
				nextStarted(reimbs)).setup().get();
		waitUntil(() -> text(reimb, R.id.tv_status).length() > 0);
		assertEquals("待部门经理审批", text(reimb, R.id.tv_status));
		// The reimbursement still awaits the department manager, and its details hide the flow
		// section.
		assertEquals(View.GONE, reimb.findViewById(R.id.layout_flow).getVisibility());
	}

	@Test
	public void incompleteFormsAndRefusedDecisionsAreReported() {
		FinanceActivity menu = financeMenu("zhangsan");
		FinanceExpApplyActivity expense = open(menu, R.id.create_expense_apply, FinanceExpApplyActivity.class);
		((EditText) expense.findViewById(R.id.et_apply_sum)).setText("650");
		expense.findViewById(R.id.btn_publish).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		// Without a reason the form is refused, and the table keeps its 3 rows.
		assertEquals(3, backend.store.table("finance").size());

		FinanceExpStateQueryLayout query = open(menu, R.id.create_finance_inquire, FinanceExpStateQueryLayout.class);
		((EditText) query.findViewById(R.id.et_financequery_start)).setText("2026-12-31");
		((EditText) query.findViewById(R.id.et_financequery_end)).setText("2026-12-01");
		query.findViewById(R.id.btn_finance_query).performClick();
		// An end date before the start date is refused, and no list screen is started.
		assertEquals("请保证结束日期在开始日期之后！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(query).getNextStartedActivity());

		// The general manager may not decide on an item that awaits the department manager.
		financeMenu("zhaoliu");
		// The intent is built by hand with item 1's fields, so no list screen is needed to reach
		// the approval.
		Intent item = new Intent().putExtra("id", "1").putExtra("reason", "客户招待费").putExtra("cost", "800")
				.putExtra("need_time", "2026-12-20").putExtra("status", "待部门经理审批")
				.putExtra("people", "张三").putExtra("date", "2026-12-10 09:00:00");
		FinanceExpApprovalActivity approval = Robolectric.buildActivity(FinanceExpApprovalActivity.class, item)
				.setup().get();
		approval.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> "提交失败！".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, item 1 keeps status a1 and the steps table keeps its single row.
		assertEquals("a1", backend.store.find("finance", "id", "1").get("status"));
		assertEquals(1, backend.store.table("finance_steps").size());
	}
}
