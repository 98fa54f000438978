/*
 * Tests the locate screens reached from the main menu's first cell. openForm logs in as lisi,
 * opens the form behind the given cell, and waits for the two-employee spinner. locate picks an
 * employee, presses OK and builds the map screen from the started intent. Markers, camera and
 * polylines are then read through that screen's AMap. store inserts backend rows from column/value
 * pairs, so each test decides which photo and order points exist.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LocateActivityTest extends BackendTestCase {

	/** From the main menu's locate cell, the form behind cell (create_locating or create_history_location). */
	private PeopleLocateActivity openForm(int cell) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("lisi", "123456")).setup().get();
		((GridView) main.findViewById(R.id.views)).performItemClick(null, 0, 0);
		LocateActivity menu = Robolectric.buildActivity(LocateActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		menu.findViewById(cell).performClick();
		PeopleLocateActivity form = Robolectric.buildActivity(PeopleLocateActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		Spinner staff = (Spinner) form.findViewById(R.id.locate_selectcompanyemployee);
		// The employee spinner fills asynchronously; waiting for exactly 2 entries matches lisi's
		// department, zhangsan and lisi.
		waitUntil(() -> staff.getAdapter() != null && staff.getAdapter().getCount() == 2);
		return form;
	}

	/** Picks employee (department 1: zhangsan, lisi), presses OK and builds the map it opens. */
	private LocationMapABCActivity1 locate(PeopleLocateActivity form, int employee) {
		((Spinner) form.findViewById(R.id.locate_selectcompanyemployee)).setSelection(employee);
		form.findViewById(R.id.locate_OK_button).performClick();
		return Robolectric.buildActivity(LocationMapABCActivity1.class, nextStarted(form)).setup().get();
	}

	private static AMap map(LocationMapABCActivity1 activity) {
		return ((MapView) activity.findViewById(R.id.mapView)).getMap();
	}

	private void store(String table, String... columnsAndValues) {
		Map<String, String> row = new LinkedHashMap<>();
		// Arguments alternate column, value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last pair.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		backend.store.insert(table, row);
	}

	@Test
	public void locateNowShowsLatestPointAndItsAddress() {
		store("photos", "user", "zhangsan", "x", "41.7500", "y", "123.4000", "oper_date", "2026-12-09 08:00:00");
		// This order is newer than the photo but carries 0.0 coordinates, and the result below
		// still holds the photo's point.
		store("orders", "session_username", "zhangsan", "oper_x", "0.0", "oper_y", "0.0", "oper_date", "2026-12-10 08:00:00");
		LocationMapABCActivity1 mapScreen = locate(openForm(R.id.create_locating), 0);
		// strRet joins the user, latitude, longitude, a code field and the time with commas.
		assertEquals("zhangsan,41.7500,123.4000,00,2026-12-09 08:00:00", mapScreen.getIntent().getStringExtra("strRet"));
		assertEquals("a", mapScreen.getIntent().getStringExtra("flag"));
		AMap map = map(mapScreen);
		LatLng at = map.getMapScreenMarkers().get(0).getPosition();
		assertEquals(41.75, at.latitude, 1e-9);
		assertEquals(123.40, at.longitude, 1e-9);
		assertEquals(41.75, map.getCameraPosition().target.latitude, 1e-9);
		// The camera centres on the point at zoom 18 exactly.
		assertEquals(18, map.getCameraPosition().zoom, 0);

		map.clickMarker(map.getMapScreenMarkers().get(0));
		// Clicking the marker toasts its address, built from the coordinates to five decimals with
		// a trailing 附近.
		waitUntil(() -> "纬度41.75000 经度123.40000附近".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void trackMergesPointsCloserThan200m() {
		// Seeded: zhangsan signed in at 09:10 (41.8057, 123.4315) and 16:40 (41.7968, 123.4510).
		store("orders", "session_username", "zhangsan", "oper_x", "41.8060", "oper_y", "123.4320", "oper_date", "2026-12-08 10:00:00");
		// This photo is dated another day, so the date filter leaves it out of the track.
		store("photos", "user", "zhangsan", "x", "40.0000", "y", "120.0000", "oper_date", "2026-12-07 10:00:00");
		PeopleLocateActivity form = openForm(R.id.create_history_location);
		((EditText) form.findViewById(R.id.et_date)).setText("2026-12-08");
		LocationMapABCActivity1 mapScreen = locate(form, 0);
		AMap map = map(mapScreen);
		// The polyline appears only once the track has loaded, so it marks the point where the
		// markers can be read.
		waitUntil(() -> map.getPolylines().size() == 1);
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(2, markers.size());
		// The merged marker keeps the sign-in's latitude 41.8057, not the order's 41.8060.
		assertEquals(41.8057, markers.get(0).getPosition().latitude, 1e-9);
		// The afternoon sign-in lies about 990 m south (0.0089° of latitude), so it stays a
		// separate point.
		assertEquals(41.7968, markers.get(1).getPosition().latitude, 1e-9);
		List<LatLng> track = map.getPolylines().get(0).getPoints();
		assertEquals(2, track.size());
		assertEquals(123.4510, track.get(1).longitude, 1e-9);
	}

	@Test
	public void nobodyLocatedShowsReplyAndCloses() {
		// Removing lisi's orders leaves the backend no position for him.
		backend.store.table("orders").removeIf(row -> "lisi".equals(row.get("session_username")));
		LocationMapABCActivity1 mapScreen = locate(openForm(R.id.create_locating), 1);
		// The reply is shown as a toast as it stands: the user, a code and a message.
		assertEquals("lisi,01,暂无该人员的位置信息", ShadowToast.getTextOfLatestToast());
		// With no point to show, the map screen finishes itself.
		assertTrue(mapScreen.isFinishing());
	}
}
