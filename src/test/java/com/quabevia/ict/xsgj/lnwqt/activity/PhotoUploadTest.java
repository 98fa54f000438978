/*
 * Exercises the photo module: publishing a camera picture with its GPS point and address; refusals
 * for a missing fix, a missing picture and missing storage; and the query path from search form to
 * list, record and full-screen image. Static helpers build the photo menu, open a screen from a
 * tap, make real JPEGs with ImageIO and fetch stored files over HTTP, so decoding and scaling are
 * checked on true images. Because the location values in Constants are static, the @Before clears
 * them so that no test inherits a fix, and it marks external storage mounted for the camera.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;
import com.quabevia.ict.xsgj.lnwqt.util.Constants;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publish a photo; photo query to full-screen image; the photo menu from the main menu. */
public class PhotoUploadTest extends BackendTestCase {

	@Before
	public void noFixYet() {
		// An empty address with 0.0 coordinates is the no-fix state the publish tests start from.
		Constants.addressName = "";
		Constants.lat = 0.0;
		Constants.lng = 0.0;
		// The camera button needs mounted storage; photoWithoutPictureIsRefused switches it to
		// removed to get the SD-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The photo menu, opened from the main menu after a login. */
	static PhotoUploadActivity photoMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("zhangsan", "123456"))
				.setup().get();
		((GridView) main.findViewById(R.id.views)).performItemClick(null, 2, 0);
		return Robolectric.buildActivity(PhotoUploadActivity.class, nextStarted(main)).setup().get();
	}

	/** Taps a view of from and builds the screen it starts. */
	static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
		from.findViewById(view).performClick();
		return Robolectric.buildActivity(screen, nextStarted(from)).setup().get();
	}

	static byte[] jpeg(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image of the given size encoded as JPEG; only its width and height are
		// checked later.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Reads the whole body at a URL with the JDK; used to fetch a stored picture from the
	 * backend's base URL.
	 */
	static byte[] get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void publishedPhotoIsStoredWithItsPointAndAddress() throws Exception {
		PhotoUploadPublishActivity publish = open(photoMenu(), R.id.create_photoupload_publish,
				PhotoUploadPublishActivity.class);
		// A GPS fix alone: the location watcher turns it into an address.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.8);
		fix.setLongitude(123.4);
		fix.setTime(System.currentTimeMillis());
		// The fix goes to listeners on the shadowed LocationManager, and the address view filling
		// up shows it was used.
		shadowOf((LocationManager) publish.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TextView address = (TextView) publish.findViewById(R.id.photo_upload_addressname);
		waitUntil(() -> address.length() > 0);

		// The camera writes its picture to the file the intent names.
		publish.findViewById(R.id.btn_photograph).performClick();
		// The camera intent's EXTRA_OUTPUT names the target file; writing a 640x480 JPEG there and
		// returning RESULT_OK with null data acts as a camera that saved to that file.
		Intent camera = shadowOf(publish).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), jpeg(640, 480));
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) publish.findViewById(R.id.et_site_place)).setText("门头照");
		((EditText) publish.findViewById(R.id.et_site_case)).setText("新店开业");
		publish.findViewById(R.id.btn_upload).performClick();
		waitUntil(publish::isFinishing);

		// Success both shows this toast and closes the screen, so it is read after the finish.
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> photo = backend.store.find("photos", "title", "门头照");
		assertEquals("zhangsan", photo.get("user"));
		assertEquals("新店开业", photo.get("content"));
		assertEquals("41.8", photo.get("x"));
		assertEquals("123.4", photo.get("y"));
		assertEquals(address.getText().toString(), photo.get("address"));
		// The stored file is fetched at backend.url() plus the row's file path.
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(get(backend.url() + photo.get("file"))));
		// The aspect ratios are compared by cross-multiplying, so a scaled upload still passes:
		// stored 320x240 gives 640*240 = 480*320 = 153600.
		assertEquals(640 * stored.getHeight(), 480 * stored.getWidth());
	}

	@Test
	public void photoWithoutFixAsksBeforeSending() throws Exception {
		// An address held from an earlier screen is not this photo's.
		Constants.addressName = "沈阳市和平区南京北街1号";
		PhotoUploadPublishActivity publish = open(photoMenu(), R.id.create_photoupload_publish,
				PhotoUploadPublishActivity.class);
		publish.findViewById(R.id.btn_photograph).performClick();
		Intent camera = shadowOf(publish).getNextStartedActivity();
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				jpeg(64, 48));
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) publish.findViewById(R.id.et_site_place)).setText("门头照");
		publish.findViewById(R.id.btn_upload).performClick();
		// Although Constants.addressName is set, this screen has no fix of its own, so the upload
		// brings the empty-address toast and then a confirm dialog; the test leaves it unanswered,
		// so no photo is stored.
		assertEquals("获取的地址信息为空", ShadowToast.getTextOfLatestToast());
		TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		assertEquals("确定要上报吗?", question.getText().toString());
		assertTrue(backend.store.table("photos").isEmpty());
	}

	@Test
	public void photoWithoutPictureIsRefused() {
		// Built directly, with no login, because both checks fire on the click itself, before any
		// request.
		PhotoUploadPublishActivity publish = Robolectric.buildActivity(PhotoUploadPublishActivity.class)
				.setup().get();
		((EditText) publish.findViewById(R.id.et_site_place)).setText("门头照");
		publish.findViewById(R.id.btn_upload).performClick();
		assertEquals("请填写照片标题并完成拍照后提交！", ShadowToast.getTextOfLatestToast());

		// With storage removed, the camera button must refuse with a toast and start no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		publish.findViewById(R.id.btn_photograph).performClick();
		assertEquals("请插入SD卡!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(publish).getNextStartedActivity());
		assertTrue(backend.store.table("photos").isEmpty());
	}

	/**
	 * Inserts a photos row owned by lisi, with content "<title>的说明", and returns the id the store
	 * gave it.
	 */
	private String photo(String title, String operDate, String file) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("user", "lisi");
		row.put("title", title);
		row.put("content", title + "的说明");
		row.put("address", "沈阳");
		row.put("x", "41.8");
		row.put("y", "123.4");
		row.put("oper_date", operDate);
		row.put("file", file);
		return backend.store.insert("photos", row).get("id");
	}

	@Test
	public void photoQueryListsNewestFirstAndOpensRecordAndImage() throws Exception {
		// Four rows share one file: 门头 from yesterday, and 门头, 新门头 and 仓库 from today at 08:00,
		// 09:00 and 10:00.
		String today = LocalDate.now().toString();
		String file = backend.store.putFile("p.jpg", jpeg(64, 48));
		photo("门头", LocalDate.now().minusDays(1) + " 09:00:00", file);
		photo("门头", today + " 08:00:00", file);
		photo("新门头", today + " 09:00:00", file);
		photo("仓库", today + " 10:00:00", file);

		PhotoUploadInquireActivity query = open(photoMenu(), R.id.create_photoupload_read,
				PhotoUploadInquireActivity.class);
		((EditText) query.findViewById(R.id.et_uploadmessage_title)).setText("门头");
		PhotoUpInqListActivity list = open(query, R.id.btn_uploadmessage_query, PhotoUpInqListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_uploadmessage_list);
		waitUntil(() -> rows.getAdapter() != null);
		// The title 门头 matches 新门头 as well, so titles are matched as substrings. 仓库 does not match
		// and yesterday's 门头 falls outside the query, leaving two rows, newest first.
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("新门头", ((TextView) first.findViewById(R.id.maintitle)).getText().toString());
		// The row's user is lisi but the list shows 李四, so the list displays a name rather than
		// the login.
		assertEquals("李四", ((TextView) first.findViewById(R.id.author)).getText().toString());
		assertEquals("门头", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.maintitle))
				.getText().toString());

		rows.performItemClick(first, 0, 0);
		PhotoUpInqItemDetail detail = Robolectric.buildActivity(PhotoUpInqItemDetail.class, nextStarted(list))
				.setup().get();
		assertEquals("新门头", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("李四", ((TextView) detail.findViewById(R.id.txt_authorname)).getText().toString());
		assertEquals(today + " 09:00:00", ((TextView) detail.findViewById(R.id.txt_time)).getText().toString());
		assertEquals("新门头的说明", ((TextView) detail.findViewById(R.id.techpro_content)).getText().toString());
		ImageView image = (ImageView) detail.findViewById(R.id.photo_upquery_itemdetail_image);
		waitUntil(() -> image.getDrawable() != null);
		// A width of 64 shows the detail view decoded the stored 64x48 file at full size.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		ImageShower shower = open(detail, R.id.photo_upquery_itemdetail_image, ImageShower.class);
		// ImageShower receives the absolute URL, backend base plus file path, in its url extra.
		assertEquals(backend.url() + file, shower.getIntent().getStringExtra("url"));
		ImageView full = (ImageView) shower.findViewById(R.id.imageshower_image);
		waitUntil(() -> full.getDrawable() != null);
		assertEquals(48, ((BitmapDrawable) full.getDrawable()).getBitmap().getHeight());
	}

	/** A query of a month without records. */
	static Intent queryWithoutMatch() {
		// A one-month range with no photos for zhangsan; title and dep_id are empty.
		return new Intent().putExtra("start", "2026-01-01").putExtra("end", "2026-01-31")
				.putExtra("title", "").putExtra("dep_id", "").putExtra("employee", "zhangsan");
	}

	@Test
	public void photoQueryWithoutMatchSaysSo() {
		PhotoUpInqListActivity list = Robolectric.buildActivity(PhotoUpInqListActivity.class, queryWithoutMatch())
				.setup().get();
		// An empty reply shows an AlertDialog and sets no adapter, so the list view's adapter
		// stays null.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该时间段内无数据", shadowOf(dialog).getMessage().toString());
		assertNull(((ListView) list.findViewById(R.id.lv_uploadmessage_list)).getAdapter());
	}

	@Test
	public void photoQueryLeftBeforeItsReplySaysNothing() throws Exception {
		// leaveBeforeReply is given the list screen, the empty query and the request name
		// message_query_tp.
		leaveBeforeReply(PhotoUpInqListActivity.class, queryWithoutMatch(), "message_query_tp");
		// The last dialog shown is still the loading one.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}
}
