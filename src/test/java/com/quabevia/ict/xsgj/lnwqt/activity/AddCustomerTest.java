/*
 * Drives the add-customer form under Robolectric against the test backend. openLocatedForm opens
 * the form from the manage menu and feeds it a GPS fix, and fill types the name, link and phone
 * fields. Each test then presses upload and checks three things: the latest toast, whether the
 * screen is finishing, and the rows in the "customers" table of backend.store. The location
 * helpers come from CustomerQueryTest, so the fix is delivered through the application's
 * LocationManager and not through the form.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static com.quabevia.ict.xsgj.lnwqt.activity.CustomerQueryTest.gpsFix;
import static com.quabevia.ict.xsgj.lnwqt.activity.CustomerQueryTest.openManageMenu;
import static com.quabevia.ict.xsgj.lnwqt.activity.CustomerQueryTest.waitForDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu → add a customer, located by a GPS fix and its address. */
public class AddCustomerTest extends BackendTestCase {

	/** The add-customer form, opened from the menu, with its address found from a GPS fix. */
	private static AddCustomerActivity openLocatedForm() {
		CustomerManageActivity menu = openManageMenu();
		menu.findViewById(R.id.create_customer).performClick();
		// setup runs the started intent through create, start and resume, so the form's views
		// exist and its location request is already made before gpsFix below.
		AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class, nextStarted(menu))
				.setup().get();
		assertEquals("新增客户", ((TextView) add.findViewById(R.id.title_name)).getText().toString());
		// The fix must come after setup so the form is listening; waitForDialogs then returns once
		// the latest dialog is hidden.
		gpsFix(41.7, 123.5);
		waitForDialogs();
		return add;
	}

	private static void fill(AddCustomerActivity add, String name, String link, String phone) {
		((EditText) add.findViewById(R.id.et_item_name)).setText(name);
		((EditText) add.findViewById(R.id.et_item_link)).setText(link);
		((EditText) add.findViewById(R.id.et_item_phone)).setText(phone);
	}

	@Test
	public void addedCustomerIsStoredWithAddressAndPoint() {
		AddCustomerActivity add = openLocatedForm();
		fill(add, "铁岭新华书店", "孙经理", "13800000005");
		add.findViewById(R.id.btn_upload).performClick();
		// Upload answers asynchronously, so the store is read only after the activity has called
		// finish.
		waitUntil(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> row = backend.store.find("customers", "item_name", "铁岭新华书店");
		assertEquals("孙经理", row.get("item_link"));
		assertEquals("13800000005", row.get("item_phone"));
		assertEquals("zhangsan", row.get("user_id"));
		// The address is the fix formatted to five decimals: 41.7 and 123.5 become 41.70000 and
		// 123.50000.
		assertEquals("纬度41.70000 经度123.50000", row.get("address"));
		// The coordinates themselves are stored unformatted, as "41.7" and "123.5".
		assertEquals("41.7", row.get("latitude"));
		assertEquals("123.5", row.get("longitude"));
	}

	@Test
	public void emptyFieldAndKnownNameAreRefused() {
		AddCustomerActivity add = openLocatedForm();
		// One empty field (the link) is enough to be refused; the toast is checked straight away,
		// and no row was written.
		fill(add, "铁岭新华书店", "", "13800000005");
		add.findViewById(R.id.btn_upload).performClick();
		assertEquals("客户为空，无法上报", ShadowToast.getTextOfLatestToast());
		assertNull(backend.store.find("customers", "item_name", "铁岭新华书店"));

		// This name already exists in the store, so this attempt passes the form check and is
		// refused by the backend instead.
		fill(add, "沈阳东方商贸", "孙经理", "13800000005");
		add.findViewById(R.id.btn_upload).performClick();
		waitUntil(() -> "客户已存在".equals(ShadowToast.getTextOfLatestToast()));
		waitForDialogs();
		// After the duplicate refusal the form stays open for correction, and the table keeps the
		// 4 rows it held before either attempt.
		assertFalse(add.isFinishing());
		assertEquals(4, backend.store.table("customers").size());
	}

	@Test
	public void noFixWithinTheWaitClosesTheDialogAndSaysSo() {
		CustomerManageActivity menu = openManageMenu();
		menu.findViewById(R.id.create_customer).performClick();
		// No gpsFix is sent here, so the dialog shown during setup closes only when the screen
		// gives up waiting.
		AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class, nextStarted(menu))
				.setup().get();
		// The screen waits 45 seconds for a fix.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 60);
		// On timeout the failure text replaces the address view's content.
		assertEquals("地址获取失败，请重新获取",
				((TextView) add.findViewById(R.id.tv_oper_addr)).getText().toString());
	}
}
