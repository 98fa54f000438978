/*
 * Tests check-in from the main menu's sign-in cell. In the first test a GPS fix turns into a
 * five-decimal coordinate address, a picture is written to the camera's fixed temp file, and
 * signing in must store a signins row with the note, address, coordinates and an uploaded photo.
 * The second test starts without a fix, confirms sending anyway as a user the backend does not
 * know, and expects the refusal with no row stored. The @Before clears the static Constants
 * location, so neither test sees a fix left by another.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;
import com.quabevia.ict.xsgj.lnwqt.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SigninActivityTest extends BackendTestCase {

	@Before
	public void forgetLastFix() {
		Constants.lat = 0.0;
		Constants.lng = 0.0;
		Constants.addressName = "";
	}

	/** Opens SigninActivity from the main menu's sign-in cell, as user. */
	private SigninActivity open(String user) {
		// Position 1 must start SigninActivity; that is asserted before the screen is built from
		// the intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(user, "123456")).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.views);
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SigninActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
	}

	@Test
	public void gpsFixGivesAddressAndSignInStoresItWithPhoto() throws Exception {
		SigninActivity signin = open("zhangsan");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.8057);
		fix.setLongitude(123.4315);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) signin.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TextView address = (TextView) signin.findViewById(R.id.signin_addressname);
		// The expected address is the coordinates at five decimals: 41.8057 as 41.80570 and
		// 123.4315 as 123.43150.
		waitUntil(() -> address.getText().toString().equals("纬度41.80570 经度123.43150"));
		// Once the address is set, the most recent dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signin.findViewById(R.id.signin_photograph).performClick();
		// The camera is started for a result, so its intent comes from
		// getNextStartedActivityForResult; the picture is written to lnwq/lnwq_temp.jpg on
		// external storage before RESULT_OK is delivered.
		Intent camera = shadowOf(signin).getNextStartedActivityForResult().intent;
		File photo = new File(Environment.getExternalStorageDirectory(), "lnwq/lnwq_temp.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(signin).receiveResult(camera, Activity.RESULT_OK, null);

		((EditText) signin.findViewById(R.id.signin_note)).setText("拜访客户前签到");
		signin.findViewById(R.id.signin_btn).performClick();
		waitUntil(signin::isFinishing);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// The last of zhangsan's rows is taken, since the store may already hold earlier sign-ins
		// for him.
		List<Map<String, String>> rows = backend.store.where("signins", "user", "zhangsan");
		Map<String, String> row = rows.get(rows.size() - 1);
		assertEquals("公司办公", row.get("timecard_type"));
		assertEquals("拜访客户前签到", row.get("sign_note"));
		assertEquals("纬度41.80570 经度123.43150", row.get("address"));
		// The coordinates are stored at full precision, unlike the five-decimal address text.
		assertEquals("41.8057", row.get("latitude"));
		assertEquals("123.4315", row.get("longitude"));
		// The row's photo value starts with "files/"; stripping it gives the name getFile takes,
		// and a non-empty file shows the picture was uploaded.
		assertTrue(backend.store.getFile(row.get("photo").substring("files/".length())).length > 0);
	}

	@Test
	public void withoutAddressAsksFirstAndShowsRefusal() {
		// An address held from an earlier screen is not this sign-in's.
		Constants.addressName = "沈阳市和平区南京北街1号";
		SigninActivity signin = open("zhangsan");
		// Rewriting username in the MyUserInfo preferences to nobody makes the sign-in go out for
		// a user the backend does not know.
		signin.getSharedPreferences("MyUserInfo", 0).edit().putString("username", "nobody").commit();
		signin.findViewById(R.id.signin_btn).performClick();
		assertEquals("获取的地址信息为空", ShadowToast.getTextOfLatestToast());
		TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		assertEquals("确定要上报吗?", question.getText().toString());
		// The left button confirms sending without an address; the backend then answers with its
		// no-such-user message, and the screen stays open.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		waitUntil(() -> "无此用户".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signin.isFinishing());
		assertTrue(backend.store.where("signins", "user", "nobody").isEmpty());
	}
}
