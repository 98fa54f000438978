/*
 * Follows the order-query path screen by screen: main menu, order sub-menu, query form with
 * department and staff spinners, result list with pull-to-refresh, and order detail. Each screen
 * is built from the intent the previous click started, via nextStarted, so every step must start
 * exactly one activity. The saved edit is checked directly in the backend's orders table. A second
 * test builds the detail screen from a hand-made intent and deletes the order before saving to
 * reach the refusal path.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;
import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;
import com.quabevia.ict.xsgj.lnwqt.view.RefreshListView;
import com.quabevia.ict.xsgj.lnwqt.view.WidgetsTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderQueryActivityTest extends BackendTestCase {

	/** Opens the order sub-menu from the main menu's last cell. */
	static CustomerManageActivity orderMenu(String user) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(user, "123456")).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.views);
		grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);
		return Robolectric.buildActivity(CustomerManageActivity.class, nextStarted(main)).setup().get();
	}

	/**
	 * Returns the label of a spinner's current choice; the cast only holds for spinners whose
	 * adapters hold SpinnerData items.
	 */
	private static String selected(Activity activity, int spinner) {
		return ((SpinnerData) ((Spinner) activity.findViewById(spinner)).getSelectedItem()).getText();
	}

	@Test
	public void queriedOrderIsEditedKeepingRemarkAndSpec() {
		CustomerManageActivity menu = orderMenu("zhangsan");
		menu.findViewById(R.id.create_order_query).performClick();
		OrderQueryActivity query = Robolectric.buildActivity(OrderQueryActivity.class, nextStarted(menu))
				.setup().get();
		Spinner users = (Spinner) query.findViewById(R.id.spinner_user_id);
		// Waits for both the adapter and its two entries, the first department's staff, before
		// reading the default choice.
		waitUntil(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
		assertEquals("张三", selected(query, R.id.spinner_user_id));
		// Another department lists its own staff; choosing the first again brings its staff back. The
		// two-argument setSelection reports the choice once, as a tap does (the host's one-argument form twice).
		Spinner departments = (Spinner) query.findViewById(R.id.spinner_department_id);
		departments.setSelection(1, false);
		waitUntil(() -> "王五".equals(selected(query, R.id.spinner_user_id)));
		// Item 1 being 赵六 shows the whole staff list was replaced for the second department, not
		// just the selection.
		assertEquals("赵六", ((SpinnerData) users.getAdapter().getItem(1)).getText());
		departments.setSelection(0, false);
		waitUntil(() -> "张三".equals(selected(query, R.id.spinner_user_id)));
		((EditText) query.findViewById(R.id.et_begin_date)).setText("2026-12-01");
		((EditText) query.findViewById(R.id.et_end_date)).setText("2026-12-31");
		// The chosen staff member and the entered range reach the list screen through the intent
		// this click starts.
		query.findViewById(R.id.btn_query).performClick();

		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, nextStarted(query))
				.setup().get();
		ListView rows = (ListView) list.findViewById(R.id.order_list_refreshlistview);
		// zhangsan's two type-A orders, newest first, between the header and the footer.
		waitUntil(() -> rows.getAdapter().getCount() == 4);
		// A refused refresh leaves the list ready to be pulled again.
		refuseOnce("queryOrdermsgs");
		// This pull meets the single refusal queued for queryOrdermsgs, so it must end with the
		// failure toast.
		WidgetsTest.drag((RefreshListView) rows, 1000);
		waitUntil(() -> "可能是网络连接问题获取失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The second pull is answered normally; the count of four again (two orders plus header
		// and footer) shows the rows were replaced, whereas appending them would give six.
		WidgetsTest.drag((RefreshListView) rows, 1000);
		waitUntil(() -> rows.getAdapter().getCount() == 4);
		// Position 0 is the header and 1 the newest order, so 2 is the older one, order id 1 as
		// the store check below confirms.
		rows.performItemClick(null, 2, 2);

		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, nextStarted(list))
				.setup().get();
		Spinner specs = (Spinner) detail.findViewById(R.id.spinner_product_standard_id);
		// The spec spinner's adapter is the last thing filled, so once it exists the remark and
		// the three spinners can be read.
		waitUntil(() -> specs.getAdapter() != null);
		assertEquals("月底前送到", ((EditText) detail.findViewById(R.id.et_order_remark)).getText().toString());
		assertEquals("沈阳东方商贸", selected(detail, R.id.spinner_cust_name));
		assertEquals("复合肥", selected(detail, R.id.spinner_product_id));
		assertEquals("40kg/袋", selected(detail, R.id.spinner_product_standard_id));
		((EditText) detail.findViewById(R.id.et_order_number)).setText("25");
		detail.findViewById(R.id.btn_upload).performClick();
		// A successful save finishes the screen, so isFinishing marks completion.
		waitUntil(detail::isFinishing);

		// Only order_number may change: the remark, spec 2, product 1, customer 1 and type A must
		// all survive the edit.
		Map<String, String> order = backend.store.find("orders", "id", "1");
		assertEquals("25", order.get("order_number"));
		assertEquals("月底前送到", order.get("order_remark"));
		assertEquals("2", order.get("product_standard_id"));
		assertEquals("1", order.get("product_id"));
		assertEquals("1", order.get("cust_id"));
		assertEquals("A", order.get("order_type"));
	}

	@Test
	public void refusedEditIsShownAndClosesTheDialog() {
		// login is called only so that a session exists; the detail screen is built directly from
		// the intent below.
		login("zhangsan", "123456");
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("id", "2");
		row.put("item_name", "大连海星超市");
		row.put("product_name", "尿素");
		row.put("product_standard_name", "50kg/袋");
		row.put("order_number", "10");
		row.put("price", "95");
		row.put("unit", "袋");
		row.put("order_remark", "");
		// A HashMap goes in through Intent.putExtra's Serializable form, beside the order_type
		// extra.
		Intent intent = new Intent().putExtra("map", row).putExtra("order_type", "A");
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		Spinner specs = (Spinner) detail.findViewById(R.id.spinner_product_standard_id);
		waitUntil(() -> specs.getAdapter() != null);
		// The order is gone by the time the edit is sent.
		backend.store.table("orders").removeIf(order -> order.get("id").equals("2"));
		detail.findViewById(R.id.btn_upload).performClick();
		waitUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the latest dialog must be closed and the screen left open, so the user
		// can try again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(detail.isFinishing());
	}
}
