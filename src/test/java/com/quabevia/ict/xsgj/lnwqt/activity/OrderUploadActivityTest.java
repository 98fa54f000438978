/*
 * Covers the new-order form opened from the order sub-menu. In the main test a GPS fix fills the
 * address, two products are ticked in a multi-choice dialog, and one upload must store an orders
 * row per ticked product, all with the same form values and coordinates. The other tests check
 * refusals: no product chosen, and a product list refused once while the address lookup keeps
 * working. The orders table starts with three rows, so a count of three shows nothing was written.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderUploadActivityTest extends BackendTestCase {

	/** Opens the upload screen from the order menu and waits for its lists to load. */
	private static OrderUploadActivity open() {
		CustomerManageActivity menu = OrderQueryActivityTest.orderMenu("zhangsan");
		menu.findViewById(R.id.create_order_upload).performClick();
		OrderUploadActivity upload = Robolectric.buildActivity(OrderUploadActivity.class, nextStarted(menu))
				.setup().get();
		Spinner specs = (Spinner) upload.findViewById(R.id.spinner_product_standard_id);
		waitUntil(() -> specs.getAdapter() != null);
		return upload;
	}

	@Test
	public void uploadedOrderIsStoredForEachChosenProductWithItsGpsPoint() {
		OrderUploadActivity upload = open();
		// A GPS fix alone is turned into an address once the wait sees it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.8);
		fix.setLongitude(123.4);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) upload.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation hands the fix to listeners registered on the shadowed LocationManager.
		shadowOf(lm).simulateLocation(fix);
		TextView address = (TextView) upload.findViewById(R.id.tv_oper_addr);
		// Any non-empty address shows the fix was used; the exact text is later the key for
		// finding this test's orders.
		waitUntil(() -> address.getText().length() > 0);

		upload.findViewById(R.id.tv_product_id).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Items 0 and 2 are ticked, and the positive button commits them; the field then lists
		// their names joined by a comma.
		choice.getListView().performItemClick(null, 0, 0);
		choice.getListView().performItemClick(null, 2, 2);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView products = (TextView) upload.findViewById(R.id.tv_product_id);
		waitUntil(() -> products.getText().toString().equals("复合肥,磷酸二铵"));
		((Spinner) upload.findViewById(R.id.spinner_order_type)).setSelection(1);
		((EditText) upload.findViewById(R.id.et_order_number)).setText("8");
		((Spinner) upload.findViewById(R.id.spinner_product_standard_id)).setSelection(1);
		((EditText) upload.findViewById(R.id.et_price)).setText("99");
		((EditText) upload.findViewById(R.id.et_unit)).setText("袋");
		((EditText) upload.findViewById(R.id.et_order_remark)).setText("周五前送");
		upload.findViewById(R.id.btn_upload).performClick();
		waitUntil(upload::isFinishing);

		List<Map<String, String>> orders = backend.store.where("orders", "oper_addr", address.getText().toString());
		assertEquals(2, orders.size());
		for (int i = 0; i < 2; i++) {
			Map<String, String> order = orders.get(i);
			// Rows come back in the dialog's order: item 0 is product 1 and item 2 is product 3.
			// Order type selection 1 is stored as B and spec selection 1 as standard id 2.
			assertEquals(i == 0 ? "1" : "3", order.get("product_id"));
			assertEquals("zhangsan", order.get("session_username"));
			assertEquals("1", order.get("cust_id"));
			assertEquals("B", order.get("order_type"));
			assertEquals("8", order.get("order_number"));
			assertEquals("2", order.get("product_standard_id"));
			assertEquals("99", order.get("price"));
			assertEquals("袋", order.get("unit"));
			assertEquals("周五前送", order.get("order_remark"));
			// The doubles come back as strings, 41.8 as "41.8", not in the five-decimal address
			// form.
			assertEquals("41.8", order.get("oper_x"));
			assertEquals("123.4", order.get("oper_y"));
		}
	}

	@Test
	public void orderWithoutProductIsRefused() {
		OrderUploadActivity upload = open();
		((EditText) upload.findViewById(R.id.et_order_number)).setText("8");
		upload.findViewById(R.id.btn_upload).performClick();
		// The refusal happens on the click itself, so the toast is read without waiting.
		assertEquals("商品为空，无法上报", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());
		// The table still holds its three starting orders, so nothing was sent.
		assertEquals(3, backend.store.table("orders").size());
	}

	@Test
	public void failedProductListLeavesTheFormUsable() {
		// The refusal is queued before the screen is built, so the screen's first products request
		// fails.
		refuseOnce("queryProducts");
		CustomerManageActivity menu = OrderQueryActivityTest.orderMenu("zhangsan");
		menu.findViewById(R.id.create_order_upload).performClick();
		OrderUploadActivity upload = Robolectric.buildActivity(OrderUploadActivity.class, nextStarted(menu))
				.setup().get();
		waitUntil(() -> "可能是网络连接问题提交失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		// With no product list loaded, tapping the product field and then uploading must still
		// lead to the ordinary empty-product refusal.
		upload.findViewById(R.id.tv_product_id).performClick();
		((EditText) upload.findViewById(R.id.et_order_number)).setText("8");
		upload.findViewById(R.id.btn_upload).performClick();
		assertEquals("商品为空，无法上报", ShadowToast.getTextOfLatestToast());

		// The address can still be found, though the product list never led on to the spec list.
		upload.findViewById(R.id.btn_get_address).performClick();
		// CustomerQueryTest's gpsFix is called after the get-address button; the expected text
		// shows the coordinates at five decimals, 41.8 as 41.80000.
		CustomerQueryTest.gpsFix(41.8, 123.4);
		TextView address = (TextView) upload.findViewById(R.id.tv_oper_addr);
		waitUntil(() -> "纬度41.80000 经度123.40000".equals(address.getText().toString()));
		assertEquals(3, backend.store.table("orders").size());
	}
}
