/*
 * Tests the app's custom views on a bare Robolectric activity: the coordinate distance helper,
 * RefreshListView's pull-to-refresh and load-more states, the date wheels of DatePickWheelDialog,
 * and folder navigation in FilePickerDialog. Touch input is made from MotionEvents, and the main
 * looper is idled so posted layout and scroll work runs. Listener calls are collected in lists to
 * check their order and count. drag is public and static so other tests can pull a RefreshListView
 * the same way.
 */
package com.quabevia.ict.xsgj.lnwqt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.R;
import com.quabevia.ict.xsgj.lnwqt.listener.OnWheelScrollListener;
import com.quabevia.ict.xsgj.lnwqt.util.CaculateCoordinateDistance;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own fresh activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void distanceIsInKilometres() {
		// One hundredth of a degree of latitude is about 1.11 km; the history map merges points
		// closer than 200 m.
		assertEquals(1.113, CaculateCoordinateDistance.caculateCoordinateDistance(39.90, 116.40, 39.91, 116.40), 0.002);
		// 0.002 degrees of longitude at about 40 degrees latitude is near 0.002 × 111.3 × cos
		// 39.9° ≈ 0.171 km, so about 171 m, below the 200 m limit.
		assertTrue(CaculateCoordinateDistance.caculateCoordinateDistance(39.9, 116.4, 39.9, 116.402) * 1000 < 200);
		// Identical points must give exactly zero, hence the delta of 0.
		assertEquals(0, CaculateCoordinateDistance.caculateCoordinateDistance(39.9, 116.4, 39.9, 116.4), 0);
	}

	@Test
	public void pullRefreshesAndFooterLoadsMoreUntilAllLoaded() {
		RefreshListView list = new RefreshListView(activity, null);
		String[] rows = new String[30];
		Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		activity.setContentView(list);
		// Idling runs the layout posted by setContentView before the list is used.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<String>();
		list.setOnRefreshListener(() -> calls.add("refresh"));
		list.setOnLoadMoreListener(() -> calls.add("more"));
		assertEquals(32, list.getCount()); // header, rows, footer
		TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);

		// A short pull springs back; a long one refreshes once.
		drag(list, 20);
		assertEquals(0, calls.size());
		drag(list, 1000);
		assertEquals(Arrays.asList("refresh"), calls);
		assertEquals("正在刷新...", tips.getText().toString());
		// Completing the refresh puts the header tip back to its pull prompt.
		list.onRefreshComplete();
		assertEquals("下拉刷新", tips.getText().toString());

		// While a page is loading more, a pull does not refresh.
		View footer = list.findViewById(R.id.load_more_view);
		// The footer tap starts a load-more; while it runs, the long pull adds no refresh call.
		footer.performClick();
		drag(list, 1000);
		assertEquals(Arrays.asList("refresh", "more"), calls);
		// false means more pages remain, so load-more stays available.
		list.onLoadMoreComplete(false);

		// At the end, tapping the footer loads the next page; a second tap while loading does nothing.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		footer.performClick();
		footer.performClick();
		assertEquals(Arrays.asList("refresh", "more", "more"), calls);
		list.onLoadMoreComplete(false);
		// Settling idle at the end of the list triggers load-more by itself, adding a fourth call.
		list.onScrollStateChanged(list, RefreshListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(Arrays.asList("refresh", "more", "more", "more"), calls);
		// The last page stops further load-more until a refresh re-opens it.
		list.onLoadMoreComplete(true);
		footer.performClick();
		list.onScrollStateChanged(list, RefreshListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(4, calls.size());
	}

	@Test
	public void wheelsChooseTheDate() {
		List<Calendar> chosen = new ArrayList<Calendar>();
		DatePickWheelDialog dialog = new DatePickWheelDialog.Builder(activity)
				.setPositiveButton("确定", v -> chosen.add(((DatePickWheelDialog) ShadowDialog.getLatestDialog()).getSetCalendar()))
				.setTitle("请选择日期")
				.setNegativeButton("取消", null)
				.create();
		dialog.show();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), dialog.getSetCalendar().get(Calendar.YEAR));
		assertEquals(today.get(Calendar.DAY_OF_YEAR), dialog.getSetCalendar().get(Calendar.DAY_OF_YEAR));

		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		WheelView day = (WheelView) dialog.findViewById(R.id.day);
		// setCurrentItem takes an index, so the year is given as its offset from the wheel's first
		// year.
		year.setCurrentItem(2024 - 1990);
		month.setCurrentItem(0);
		// Index 30 is day 31, because indexes start at 0.
		day.setCurrentItem(30);
		List<String> events = new ArrayList<String>();
		// The listener records each change as old index > new index.
		month.addChangingListener((wheel, oldValue, newValue) -> events.add(oldValue + ">" + newValue));
		month.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				events.add("start");
			}

			public void onScrollingFinished(WheelView wheel) {
				events.add("stop");
			}
		});
		// Dragging the month wheel up by a little over one row moves January 31st to February,
		// whose last day in 2024 is the 29th; the wheel then settles on its row.
		View ok = dialog.findViewById(R.id.btn_datetime_sure);
		long t = SystemClock.uptimeMillis();
		// The pointer moves 50 px up, a little over one row, so the month wheel advances one step.
		month.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
		month.onTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 10, 100, 0));
		// The confirm button stays disabled while a wheel is scrolling.
		assertFalse(ok.isEnabled());
		month.onTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 100, 0));
		// One second of looper time lets the wheel finish settling onto its row and report the end
		// of scrolling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("start", "0>1", "stop"), events);
		assertTrue(ok.isEnabled());
		ok.performClick();
		Calendar c = chosen.get(0);
		// February has no 31st, so the day is clamped to that month's last day, 29 in the chosen
		// leap year.
		assertEquals(Arrays.asList(2024, Calendar.FEBRUARY, 29),
				Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));

		dialog.findViewById(R.id.btn_datetime_cancel).performClick();
		// Cancel dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pickedFileReachesListener() throws Exception {
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		File report = new File(docs, "report.doc");
		report.createNewFile();
		List<File> picked = new ArrayList<File>();
		FilePickerDialog dialog = new FilePickerDialog(activity, R.style.AppTheme_Dialog);
		dialog.setOnFileSelectListener(picked::add);
		dialog.show();
		// The dialog's content is a single ListView, found as the first child of the content
		// frame.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);

		// Into the folder, back up through "..", in again, then the file.
		click(list, docs);
		// Inside a folder the first row is "..", which leads back to its parent.
		assertEquals("..", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_file_name)).getText().toString());
		click(list, docs.getParentFile());
		click(list, docs);
		click(list, report);
		assertEquals(Arrays.asList(report), picked);
		// Picking a file passes it to the listener once and closes the dialog.
		assertFalse(dialog.isShowing());
	}

	private static void click(ListView list, File file) {
		// Rows are matched by the File each adapter item holds; its index is used directly as
		// position and id since the list has no header.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (file.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Failing here names the file, so a missing row is easy to see.
		throw new AssertionError(file + " not listed");
	}

	/** Pulls the list down by dy pixels and lets go. */
	public static void drag(RefreshListView list, float dy) {
		// DOWN at y 10, then MOVE and UP at y 10 + dy, 50 ms apart, so the whole pull is one
		// gesture ending where it moved to.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}
}
