/*
 * Drives the visit-plan screens under Robolectric against the backend inherited from
 * BackendTestCase, checking both what the screens show and the rows kept in backend.store. Each
 * activity is built from the intent the previous one started, taken with nextStarted, so the tests
 * follow the real path from the main menu through the query form to the list and the feedback
 * screen. Work that loads in the background is awaited with waitUntil, mostly until the latest
 * dialog stops showing. refuseOnce is called before a request to reach its failure path. The
 * helpers query, rows, text and row keep list lookups and fixture rows short.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;
import com.quabevia.ict.xsgj.lnwqt.adapter.VisitPlanListAdapter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class VisitPlanTest extends BackendTestCase {

	/** Menu → visit plan query → list → feedback with a photo on a pending plan → it shows done. */
	@Test
	public void feedbackOnPendingPlanIsStoredAndPlanShowsDone() throws Exception {
		// The intent returned by login is the one MainActivity is built with, so the menu opens as
		// that logged-in user.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("zhangsan", "123456"))
				.setup().get();
		GridView grid = (GridView) main.findViewById(R.id.views);
		// The cell is found by its label's index in menu_name rather than by a fixed position, so
		// the click follows the grid's order; indexOf gives -1 if the label is missing.
		int cell = Arrays.asList(main.getResources().getStringArray(R.array.menu_name))
				.indexOf(main.getString(R.string.menu_customer_manage));
		grid.performItemClick(null, cell, cell);
		CustomerVisitActivity menu = Robolectric.buildActivity(CustomerVisitActivity.class, nextStarted(main))
				.setup().get();
		menu.findViewById(R.id.create_query_visit_plan).performClick();
		VisitPlanActivity form = Robolectric.buildActivity(VisitPlanActivity.class, nextStarted(menu))
				.setup().get();
		// The form fills its spinners from backend replies; waiting for the customer spinner's
		// adapter makes sure those first loads are done before any selection changes.
		waitUntil(() -> ((Spinner) form.findViewById(R.id.spinner_cust_name)).getAdapter() != null);
		// Another department lists its own staff; choosing the first again brings its staff back. The
		// two-argument setSelection reports the choice once, as a tap does (the host's one-argument form twice).
		Spinner departments = (Spinner) form.findViewById(R.id.spinner_department_id);
		Spinner users = (Spinner) form.findViewById(R.id.spinner_user_id);
		departments.setSelection(1, false);
		// Both conditions are needed: the user spinner must show the other department's first
		// user, and the loading dialog must be closed so the adapter read next is the finished
		// one.
		waitUntil(() -> "王五".equals(users.getSelectedItem().toString())
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("赵六", users.getAdapter().getItem(1).toString());
		departments.setSelection(0, false);
		waitUntil(() -> "张三".equals(users.getSelectedItem().toString())
				&& !ShadowDialog.getLatestDialog().isShowing());

		// Status index 0 lists pending plans (index 1 is used below for done ones); the seeded
		// data has exactly one pending plan in the queried period.
		VisitPlanListActivity list = query(form, 0);
		ListView pending = (ListView) list.findViewById(R.id.visit_plan_list_refreshlistview);
		assertEquals(1, rows(pending).getCount());
		// Position 1 is the first plan, because position 0 is the list's header view.
		pending.performItemClick(null, 1, 1);
		Intent feedback = nextStarted(list);
		assertEquals("1", feedback.getStringExtra("plan_id"));

		// Mounted storage and its StatFs numbers are registered before the detail activity is
		// built, so it sees them from setup on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		VisitPlanDetailActivity detail = Robolectric.buildActivity(VisitPlanDetailActivity.class, feedback)
				.setup().get();
		((EditText) detail.findViewById(R.id.et_upload_content)).setText("已拜访，客户订货");
		detail.findViewById(R.id.btn_photo).performClick();
		// No camera runs here: the test reads the capture intent, writes a small JPEG to its
		// EXTRA_OUTPUT path itself, then delivers RESULT_OK as the camera would.
		Intent capture = shadowOf(detail).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// mkdirs creates the storage directory in the sandbox so that FileOutputStream can open
		// the output path inside it.
		Environment.getExternalStorageDirectory().mkdirs();
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries a null data intent, so the photo can only be found through the output
		// file the activity chose.
		shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
		detail.findViewById(R.id.btn_upload).performClick();
		// The upload answers asynchronously; the activity starts finishing after success, and only
		// then is the toast checked.
		waitUntil(detail::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());

		// The stored row confirms the feedback: status Y, the remark text, and tp1 naming an
		// uploaded file.
		Map<String, String> plan = backend.store.find("visit_plans", "id", "1");
		assertEquals("Y", plan.get("status"));
		assertEquals("已拜访，客户订货", plan.get("visit_remark"));
		// substring drops the leading "files/", e.g. "files/1_a.jpg" becomes "1_a.jpg", the key
		// getFile is given; a non-empty array means the photo bytes arrived.
		assertTrue(backend.store.getFile(plan.get("tp1").substring("files/".length())).length > 0);

		// Done plans are listed with their feedback and photo, and open nothing.
		VisitPlanListActivity doneList = query(form, 1);
		ListView done = (ListView) doneList.findViewById(R.id.visit_plan_list_refreshlistview);
		assertEquals(1, rows(done).getCount());
		View row = rows(done).getView(0, null, done);
		// The status and remark texts come from the row's stored values, so they prove the
		// feedback round trip.
		assertEquals("已拜访", text(row, R.id.item_visit_plan_list_status));
		assertEquals("拜访备注:已拜访，客户订货", text(row, R.id.item_visit_plan_list_visit_remark));
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_visit_plan_list_tp1).getVisibility());
		done.performItemClick(null, 1, 1);
		assertNull(shadowOf(doneList).getNextStartedActivity());
	}

	/**
	 * Only the customer-list request fails, so the user spinner still fills; the query button must
	 * then refuse with a toast and start no list.
	 */
	@Test
	public void queryWaitsForTheCustomerList() {
		login("zhangsan", "123456");
		refuseOnce("queryCust");
		// No intent is passed: the session set up by the login call above is what the form relies
		// on.
		VisitPlanActivity form = Robolectric.buildActivity(VisitPlanActivity.class).setup().get();
		Spinner users = (Spinner) form.findViewById(R.id.spinner_user_id);
		waitUntil(() -> users.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		form.findViewById(R.id.btn_query).performClick();
		assertEquals("无法查询", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void returningToListLoadsFirstPageAgain() {
		// Ten copies of plan 1 without their id make eleven matching pending plans; the first page
		// holds ten and the eleventh comes only through load-more.
		for (int i = 0; i < 10; i++) {
			Map<String, String> plan = new LinkedHashMap<>(backend.store.find("visit_plans", "id", "1"));
			plan.remove("id");
			backend.store.insert("visit_plans", plan);
		}
		login("zhangsan", "123456");
		// These extras match what the query form sends, so the list can be started directly
		// without the form.
		Intent intent = new Intent().putExtra("status_type", "N").putExtra("cust_name", "沈阳东方商贸")
				.putExtra("user_id", "zhangsan").putExtra("department_id", "1")
				.putExtra("begin_date", "2026-12-01").putExtra("end_date", "2026-12-31");
		ActivityController<VisitPlanListActivity> controller =
				Robolectric.buildActivity(VisitPlanListActivity.class, intent).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.visit_plan_list_refreshlistview);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, rows(list).getCount());

		// After a full stop and restart the list loads its first page again and replaces its rows,
		// so the count stays ten instead of growing to twenty.
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, rows(list).getCount());

		// A refused page leaves the footer ready for another try.
		refuseOnce("queryBfjh");
		// The first footer tap hits the refused request and shows the retry toast; the second must
		// still work and add the eleventh row.
		list.findViewById(R.id.load_more_view).performClick();
		waitUntil(() -> "可能是网络连接问题获取失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		list.findViewById(R.id.load_more_view).performClick();
		waitUntil(() -> rows(list).getCount() == 11);
	}

	@Test
	public void pendingRowHidesPhotoOfReusedDoneRow() {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		list.add(row("Y", backend.url() + "files/1_picturename.png"));
		list.add(row("N", ""));
		VisitPlanListAdapter adapter = new VisitPlanListAdapter(
				Robolectric.buildActivity(Activity.class).setup().get(), list);
		View view = adapter.getView(0, null, null);
		View photo = view.findViewById(R.id.item_visit_plan_list_tp1);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// Passing the first row's view as convertView makes the adapter reuse it, which the
		// identity check confirms before the photo's visibility is read.
		assertEquals(view, adapter.getView(1, view, null));
		assertEquals(View.GONE, photo.getVisibility());
	}

	/** Picks a status on the query form, the period of the seeded plans, and opens the loaded list. */
	private static VisitPlanListActivity query(VisitPlanActivity form, int status) {
		((Spinner) form.findViewById(R.id.spinner_status_type)).setSelection(status);
		((EditText) form.findViewById(R.id.et_begin_date)).setText("2026-12-01");
		((EditText) form.findViewById(R.id.et_end_date)).setText("2026-12-31");
		// Status and dates are set before the click so the started intent carries them; the helper
		// then waits for the loading dialog, so the returned list already holds its rows.
		form.findViewById(R.id.btn_query).performClick();
		VisitPlanListActivity list = Robolectric.buildActivity(VisitPlanListActivity.class, nextStarted(form))
				.setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	/** The plan rows, without the list's header and footer. */
	private static ListAdapter rows(ListView list) {
		// The cast holds because the list has header and footer views, which makes ListView wrap
		// its adapter in a HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static HashMap<String, String> row(String status, String tp1) {
		HashMap<String, String> row = new HashMap<>();
		// Each listed key gets its own name as placeholder text, so the two fixture rows differ
		// only in status and tp1.
		for (String key : new String[] {"id", "zp_remark", "oper_user_name", "oper_date", "finish_date", "zp_name",
				"status_info", "item_name", "visit_date", "visit_remark"}) {
			row.put(key, key);
		}
		row.put("status", status);
		row.put("tp1", tp1);
		return row;
	}
}
