/*
 * Drives the login screen under Robolectric, using the login, waitUntil and nextStarted helpers
 * inherited from BackendTestCase. A correct password must start MainActivity carrying lisi's role
 * code and store his name, role and cwjl value on the pubApplication. A wrong password must keep
 * the screen open and show the server's message. A ticked save-password box must refill both
 * fields on the next launch. Back must ask before leaving.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;
import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendTestCase {

	@Test
	public void rightPasswordOpensMainMenuWithRole() {
		// login returns the Intent the login screen started, so its component and extras show
		// where a successful login leads; role code 500 must appear both in the powerflag extra
		// and on the application object.
		Intent main = login("lisi", "123456");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("500", main.getStringExtra("powerflag"));
		pubApplication app = (pubApplication) RuntimeEnvironment.getApplication();
		assertEquals("lisi", app.getUserName());
		assertEquals("500", app.getPowerCode());
		assertEquals("1", app.getCwjl());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit_username)).setText("lisi");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("wrong");
		login.findViewById(R.id.login_btn_login).performClick();
		// The reply can arrive after performClick returns, so the test polls until some toast
		// exists before comparing its text.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No queued start shows that the failed login opened no screen at all.
		assertTrue(shadowOf(login).getNextStartedActivity() == null);
	}

	@Test
	public void rememberedPasswordIsFilledInNextTime() {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) first.findViewById(R.id.login_edit_username)).setText("lisi");
		((EditText) first.findViewById(R.id.login_edit_pwd)).setText("123456");
		((CheckBox) first.findViewById(R.id.login_cb_savepwd)).setChecked(true);
		first.findViewById(R.id.login_btn_login).performClick();
		// The second instance fills its fields during setup, so the first must have finished, and
		// saved the credentials, before the second is built.
		waitUntil(first::isFinishing);

		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("lisi", ((EditText) second.findViewById(R.id.login_edit_username)).getText().toString());
		assertEquals("123456", ((EditText) second.findViewById(R.id.login_edit_pwd)).getText().toString());
	}

	@Test
	public void backAsksBeforeLeaving() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// onKeyDown is called directly so the activity's own Back handling runs; it must keep the
		// screen open and show a dialog instead.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(login.isFinishing());
		assertNotNull(ShadowDialog.getLatestDialog());
		// dialog_left_btn is the confirming choice here: only after it is clicked does the
		// activity finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		assertTrue(login.isFinishing());
	}
}
