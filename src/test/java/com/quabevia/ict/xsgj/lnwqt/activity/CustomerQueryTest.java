/*
 * Walks the customer query flow. Nine extra customers are cloned from row id 1 so that the result
 * needs a second page. The query screen then starts the list, and a refused page is retried from
 * the footer. Finally the first row is edited with a new phone and a GPS address, after which the
 * store and the resumed list are checked. openManageMenu, gpsFix and waitForDialogs are
 * package-static so AddCustomerTest can reuse them. rows unwraps the list's header/footer adapter
 * so that counts and positions cover data rows only.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu → customer query → paged list → edit a customer with its location. */
public class CustomerQueryTest extends BackendTestCase {

	/** The order/customer menu, opened from the main menu's cell. */
	static CustomerManageActivity openManageMenu() {
		// login builds the intent that MainActivity is started with; setup creates and resumes it
		// so the grid is filled.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("zhangsan", "123456"))
				.setup().get();
		GridView grid = (GridView) main.findViewById(R.id.views);
		// The cell is found by looking up the menu label in the menu_name array, so reordering the
		// array does not break this; a missing label would give -1.
		int cell = Arrays.asList(main.getResources().getStringArray(R.array.menu_name))
				.indexOf(main.getString(R.string.menu_order_manage));
		// performItemClick needs a view, so the adapter inflates one for that cell.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		return Robolectric.buildActivity(CustomerManageActivity.class, nextStarted(main)).setup().get();
	}

	/** Reports a "gps" fix, as the GPS receiver would. */
	static void gpsFix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is stamped with the current time like a live reading.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation hands the fix to listeners registered with the application's
		// LocationManager, so the screen must have requested updates before this call.
		shadowOf(lm).simulateLocation(fix);
	}

	static void waitForDialogs() {
		// Only the most recently shown dialog is polled; an older dialog still showing is not
		// checked.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static ListAdapter rows(CustomerListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.customer_plan_list_refreshlistview);
		// The list wraps its data adapter in a HeaderViewListAdapter, so the wrapped adapter
		// counts data rows only: 10 on page one, not 10 plus the extra views.
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	private static String text(ListAdapter rows, int row, int id) {
		// getView with no convertView inflates a fresh row each time, so repeated calls never see
		// a recycled view.
		return ((TextView) rows.getView(row, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void queryPagesThroughCustomersAndStoresAnEdit() {
		// Each clone copies row id 1 with an empty id and a new name, 客户0 to 客户8, dated inside the
		// range queried below.
		for (int i = 0; i < 9; i++) {
			Map<String, String> row = new LinkedHashMap<>(backend.store.find("customers", "id", "1"));
			row.put("id", "");
			row.put("item_name", "客户" + i);
			row.put("oper_date", "2026-12-10 08:00:00");
			backend.store.insert("customers", row);
		}
		CustomerManageActivity menu = openManageMenu();
		menu.findViewById(R.id.create_customer_query).performClick();
		CustomerQueryActivity query = Robolectric.buildActivity(CustomerQueryActivity.class, nextStarted(menu))
				.setup().get();
		((EditText) query.findViewById(R.id.et_begin_date)).setText("2026-12-01");
		((EditText) query.findViewById(R.id.et_end_date)).setText("2026-12-31");
		query.findViewById(R.id.btn_query).performClick();

		ActivityController<CustomerListActivity> controller =
				Robolectric.buildActivity(CustomerListActivity.class, nextStarted(query)).setup();
		CustomerListActivity list = controller.get();
		waitForDialogs();
		// Twelve rows match in all: 10 come on the first page and the remaining 2 after load more.
		assertEquals(10, rows(list).getCount());
		assertEquals("下单客户:沈阳东方商贸", text(rows(list), 0, R.id.item_customer_list_item_name));
		// A refused page leaves the footer ready for another try.
		refuseOnce("jtxx_query");
		// This click is refused; the second click must fetch the same next page again.
		list.findViewById(R.id.load_more_view).performClick();
		waitUntil(() -> "可能是网络连接问题获取失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		list.findViewById(R.id.load_more_view).performClick();
		waitUntil(() -> rows(list).getCount() == 12);
		// Index 11 is the last data row, the clone 客户8.
		assertEquals("下单客户:客户8", text(rows(list), 11, R.id.item_customer_list_item_name));

		((ListView) list.findViewById(R.id.customer_plan_list_refreshlistview)).performItemClick(null, 1, 1);
		Intent edit = nextStarted(list);
		assertEquals("1", edit.getStringExtra("jtxx_id"));
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, edit)
				.setup().get();
		((EditText) detail.findViewById(R.id.et_item_phone)).setText("13900000009");
		// The address button is pressed before gpsFix so the detail screen is listening when the
		// fix arrives.
		detail.findViewById(R.id.btn_get_address).performClick();
		gpsFix(41.8, 123.4);
		waitForDialogs();
		assertEquals("纬度41.80000 经度123.40000",
				((TextView) detail.findViewById(R.id.tv_oper_addr)).getText().toString());
		detail.findViewById(R.id.btn_upload).performClick();
		waitUntil(detail::isFinishing);
		Map<String, String> stored = backend.store.find("customers", "id", "1");
		assertEquals("13900000009", stored.get("item_phone"));
		assertEquals("纬度41.80000 经度123.40000", stored.get("address"));
		assertEquals("41.8", stored.get("latitude"));
		// As with a new customer, the address holds five-decimal text while latitude and longitude
		// keep the raw values.
		assertEquals("123.4", stored.get("longitude"));

		// Back on the list, page 1 is shown again with the edited row.
		controller.pause().resume();
		waitForDialogs();
		// The count drops back from 12 to 10, showing the resume reloaded from the first page
		// instead of keeping both pages.
		assertEquals(10, rows(list).getCount());
		assertEquals("联系电话:13900000009", text(rows(list), 0, R.id.item_customer_list_item_phone));
	}
}
