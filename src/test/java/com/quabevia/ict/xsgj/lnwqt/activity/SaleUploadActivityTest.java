/*
 * Tests the sales-plan form after a login as zhangsan. The helper waits for the customer spinner
 * to be filled. One test uploads a complete plan and expects a single sales_plans row with the
 * session user, customer, description and value. The other leaves the estimated value empty and
 * expects a refusal with no row written.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SaleUploadActivityTest extends BackendTestCase {

	/**
	 * The screen is built directly, without the menu, but the login must come first because the
	 * stored plan carries the session user.
	 */
	private SaleUploadActivity open() {
		login("zhangsan", "123456");
		SaleUploadActivity sale = Robolectric.buildActivity(SaleUploadActivity.class).setup().get();
		Spinner customers = (Spinner) sale.findViewById(R.id.spinner_customer_name);
		// Customers arrive asynchronously, and setSelection(1) only takes effect once the list is
		// filled.
		waitUntil(() -> customers.getAdapter() != null);
		return sale;
	}

	@Test
	public void uploadedSalesPlanIsStored() {
		SaleUploadActivity sale = open();
		((Spinner) sale.findViewById(R.id.spinner_customer_name)).setSelection(1);
		((EditText) sale.findViewById(R.id.et_business_discribe)).setText("春耕备肥");
		((EditText) sale.findViewById(R.id.et_estimated_value)).setText("50000");
		sale.findViewById(R.id.btn_upload).performClick();
		waitUntil(sale::isFinishing);

		List<Map<String, String>> plans = backend.store.table("sales_plans");
		assertEquals(1, plans.size());
		assertEquals("zhangsan", plans.get(0).get("session_username"));
		// Customer spinner index 1 is stored as cust_id 2.
		assertEquals("2", plans.get(0).get("cust_id"));
		assertEquals("春耕备肥", plans.get(0).get("sales_remark"));
		assertEquals("50000", plans.get(0).get("plancost"));
	}

	@Test
	public void emptyFieldIsRefused() {
		SaleUploadActivity sale = open();
		((EditText) sale.findViewById(R.id.et_business_discribe)).setText("春耕备肥");
		// With the estimated value empty the click is refused at once, so the toast is read
		// without waiting.
		sale.findViewById(R.id.btn_upload).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		assertFalse(sale.isFinishing());
		assertTrue(backend.store.table("sales_plans").isEmpty());
	}
}
