/*
 * Walks the company-notice, daily-work and tech-exchange modules from the main menu, publishing an
 * entry in each and reading it back through its query screens. Each click is followed by building
 * whatever activity class the started intent names, via start, so the tests follow the app's
 * navigation without fixing screen types. Results are checked in the shown views and toasts and,
 * where useful, in backend.store. Refusals are covered too: an incomplete notice, an end date
 * before the start, queries with no match, and leaving a query before its reply.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Company notices, daily work and tech exchange. */
public class WorkModulesTest extends BackendTestCase {

	/** Logs in as zhangsan and opens the main menu cell with the given name. */
	private Activity openModule(int menuName) {
		// The intent from login opens the main menu as the logged-in user that every module test
		// starts from.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("zhangsan", "123456")).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.views);
		int i = Arrays.asList(main.getResources().getStringArray(R.array.menu_name)).indexOf(main.getString(menuName));
		// Unlike a null view, the real cell view from the grid's adapter is passed, with the cell
		// index as both position and id.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		// The module's first screen is whatever activity the menu click started.
		return start(nextStarted(main));
	}

	private static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class becomes an AssertionError, so callers need no throws clause and the
			// test simply fails.
			throw new AssertionError(e);
		}
	}

	private static Activity click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Clicks the view and builds the screen it opened, returning it so steps can be chained.
		return start(nextStarted(activity));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		// Searching from the decor view also finds views outside the content area, such as a title
		// bar.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void publishedNoticeIsReadBackAndPagesFlip() {
		Activity notices = openModule(R.string.menu_notice);
		Activity publish = click(notices, R.id.create_notice_publish);
		type(publish, R.id.notice_title, "春节放假通知");
		type(publish, R.id.notice_content, "2月10日至17日放假。");
		publish.findViewById(R.id.btn_publish).performClick();
		waitUntil(publish::isFinishing);
		assertEquals("公告发布成功", ShadowToast.getTextOfLatestToast());

		CompanyNoticeFlipActivity flip = (CompanyNoticeFlipActivity) click(notices, R.id.create_notice_read);
		assertEquals(notices.getString(R.string.menu_notice), text(flip, R.id.title_name));
		ViewFlipper flipper = (ViewFlipper) flip.findViewById(R.id.viewFlipper);
		// Two pages: the notice just published, shown first, and one notice already in the store.
		assertEquals(2, flipper.getChildCount());
		View first = flipper.getCurrentView();
		assertEquals("春节放假通知", text(first, R.id.txt_title));
		assertEquals("2月10日至17日放假。", text(first, R.id.txt_content));
		assertEquals("张三", text(first, R.id.txt_authorname));
		// The page label is the current page over the page count, here first of two.
		assertEquals("1/2", text(first, R.id.txt_page));

		// A swipe from x 400 to x 100 over 40 ms, right to left, advances the flipper to the next
		// notice.
		long t = SystemClock.uptimeMillis();
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals("年终盘点通知", text(flipper.getCurrentView(), R.id.txt_title));
	}

	@Test
	public void emptyNoticeIsRefusedAndNoNoticeIsToldNotShown() {
		Activity notices = openModule(R.string.menu_notice);
		Activity publish = click(notices, R.id.create_notice_publish);
		// Only the title is filled, so publishing is refused locally before any request.
		type(publish, R.id.notice_title, "只有标题");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请填写数据完整", ShadowToast.getTextOfLatestToast());
		// The table still holds its one earlier row, showing nothing was stored for the refused
		// notice.
		assertEquals(1, backend.store.table("notices").size());

		backend.store.table("notices").clear();
		notices.findViewById(R.id.create_notice_read).performClick();
		// The refusal above was the first toast, so a count of two means the no-notice message has
		// arrived.
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(notices.getString(R.string.lb_notice_no), ShadowToast.getTextOfLatestToast());
		// With no notices the read button only shows the toast and opens no screen.
		assertNull(shadowOf(notices).getNextStartedActivity());
	}

	@Test
	public void publishedReportIsFoundByTheQuery() {
		Activity daily = openModule(R.string.menu_daily_work);
		Activity publish = click(daily, R.id.create_dailywork_publish);
		type(publish, R.id.workdaily_title, "今日工作");
		type(publish, R.id.workdaily_content, "走访沈阳东方商贸。");
		publish.findViewById(R.id.btn_dailypublish).performClick();
		waitUntil(publish::isFinishing);

		Activity inquire = click(daily, R.id.create_dailywork_read);
		// Part of the title is entered; the query finds the report by that fragment.
		type(inquire, R.id.et_workdaily_title, "今日");
		ListView list = (ListView) click(inquire, R.id.btn_workdaily_query).findViewById(R.id.lv_dailywork_details_list);
		// The result list gets its adapter only when the reply arrives.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("今日工作", text(row, R.id.tablenametext01_msg_collect_details));
		assertEquals("走访沈阳东方商贸。", text(row, R.id.tablenametext02_msg_collect_details));
		assertEquals("张三", text(row, R.id.tablenametext03_msg_collect_details));
		// The last column shows the author's department, taken from the stored report.
		assertEquals("销售一部", text(row, R.id.tablenametext04_msg_collect_details));
	}

	@Test
	public void reportQueryRefusesEndBeforeStartAndTellsNoMatch() {
		Activity inquire = click(openModule(R.string.menu_daily_work), R.id.create_dailywork_read);
		type(inquire, R.id.et_workdaily_query_start, "2026-12-10");
		// End before start is refused on the form itself, with a toast and no screen started.
		type(inquire, R.id.et_workdaily_query_end, "2026-12-01");
		inquire.findViewById(R.id.btn_workdaily_query).performClick();
		assertEquals("请保证结束日期在开始日期之后！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(inquire).getNextStartedActivity());

		// Moving the start earlier makes the range valid, and the unmatched title then yields an
		// empty result.
		type(inquire, R.id.et_workdaily_query_start, "2026-11-01");
		type(inquire, R.id.et_workdaily_title, "无此标题");
		// This time a result screen is started; it tells of no match with the second toast.
		click(inquire, R.id.btn_workdaily_query);
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("查询不到符合您查询条件的记录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void questionWithPhotoIsListedAndItsDetailOpens() throws Exception {
		Activity tech = openModule(R.string.menu_technical_exchange);
		Activity support = click(tech, R.id.create_technicalpro_publish);
		support.findViewById(R.id.technicalpro_publish_photograph).performClick();
		// This screen starts the camera for a result, so the request is read with
		// getNextStartedActivityForResult.
		Intent capture = shadowOf(support).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A blank 640x480 JPEG is written to xsgj_temp.jpg in the storage root before the result
		// is delivered, where the screen looks for the taken photo.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(Environment.getExternalStorageDirectory(), "xsgj_temp.jpg"));
		shadowOf(support).receiveResult(capture, Activity.RESULT_OK, null);
		// rl_list becomes visible once the photo is accepted.
		assertEquals(View.VISIBLE, support.findViewById(R.id.rl_list).getVisibility());
		type(support, R.id.notice_title, "打印机卡纸");
		type(support, R.id.notice_content, "送货单打印时卡纸。");
		support.findViewById(R.id.btn_publish).performClick();
		waitUntil(support::isFinishing);
		Map<String, String> stored = backend.store.find("messages", "title", "打印机卡纸");
		// The stored tp_url is an absolute address under the backend's files path, proving the
		// photo was uploaded.
		assertTrue(stored.get("tp_url").startsWith(backend.url() + "files/"));

		Activity query = click(tech, R.id.create_technicalpro_read);
		type(query, R.id.et_techpro_title, "打印机");
		Activity questions = click(query, R.id.btn_techpro_query);
		ListView list = (ListView) questions.findViewById(R.id.lv_techpro_list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张三", text(row, R.id.author));
		// Position 0 is used directly because this list has no header view.
		list.performItemClick(row, 0, 0);

		Activity detail = start(nextStarted(questions));
		assertEquals("打印机卡纸", text(detail, R.id.txt_title));
		assertEquals("送货单打印时卡纸。", text(detail, R.id.techpro_content));
		// The shown time is the stored oper_date, not a time made on the device.
		assertEquals(stored.get("oper_date"), text(detail, R.id.txt_time));
		ImageView image = (ImageView) detail.findViewById(R.id.techpro_read_itemdetail_image);
		// The photo is loaded in the background from its URL, so the test waits for a drawable to
		// appear.
		waitUntil(() -> image.getDrawable() != null);
	}

	@Test
	public void questionQueryWithoutMatchSaysSo() {
		Activity query = click(openModule(R.string.menu_technical_exchange), R.id.create_technicalpro_read);
		type(query, R.id.et_techpro_title, "无此标题");
		click(query, R.id.btn_techpro_query);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With no match the result screen shows an alert dialog instead of a toast.
		assertEquals("该时间段内无数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Leaving the query screen before its reply arrives must show nothing afterwards.
	 */
	@Test
	public void questionQueryLeftBeforeItsReplySaysNothing() throws Exception {
		leaveBeforeReply(TechQuestionQueryActivity.class, PhotoUploadTest.queryWithoutMatch(), "message_query_tp");
		// The last dialog shown is still the loading one.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}
}
