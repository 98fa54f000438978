/*
 * Covers the document screens end to end under Robolectric. A file written to external storage is
 * picked through the upload screen's file dialog and posted. The query screen then filters by
 * title into DocListActivity. Clicking a row starts LoadUrlPageActivity with a url whose bytes,
 * fetched with PhotoUploadTest.get, must equal the file. RefreshListView adapter counts include
 * two non-data positions, with the first document at position 1, so a full page of ten reads as
 * 12.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static com.quabevia.ict.xsgj.lnwqt.activity.PhotoUploadTest.get;
import static com.quabevia.ict.xsgj.lnwqt.activity.PhotoUploadTest.open;
import static com.quabevia.ict.xsgj.lnwqt.activity.PhotoUploadTest.photoMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;
import com.quabevia.ict.xsgj.lnwqt.view.RefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Upload a document, query it, open it. */
public class DocumentTest extends BackendTestCase {

	/** Builds the list and waits for its first page. */
	private static RefreshListView loaded(DocListActivity list) {
		// The loading dialog is captured right after the list is built, so the wait is tied to
		// that instance and not to whatever dialog appears later.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		return (RefreshListView) list.findViewById(R.id.doc_list_refreshlistview);
	}

	private static String title(RefreshListView rows, int position) {
		// position is a RefreshListView adapter position, so 1 is the first document.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.item_doc_list_title))
				.getText().toString();
	}

	@Test
	public void uploadedFileIsListedAndItsLinkServesTheSameBytes() throws Exception {
		PhotoUploadActivity menu = photoMenu();
		DocUploadActivity upload = open(menu, R.id.create_photoupload_docs, DocUploadActivity.class);
		byte[] data = "第一季度报价".getBytes("UTF-8");
		File file = new File(Environment.getExternalStorageDirectory(), "报价单.pdf");
		// mkdirs makes sure the storage directory exists before the file is written into it.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		upload.findViewById(R.id.file_upload_choose_file).performClick();
		// The chooser dialog's content frame holds the file list as its first child; its items are
		// File objects and are matched with equals.
		ListView files = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < files.getCount(); i++) {
			// Only the matching entry is clicked; if none matches, the filename assertion below
			// fails.
			if (file.equals(files.getItemAtPosition(i))) {
				files.performItemClick(null, i, i);
			}
		}
		assertEquals(file.getPath(), ((TextView) upload.findViewById(R.id.upload_filename)).getText().toString());
		((EditText) upload.findViewById(R.id.et_upload_title)).setText("季度报价");
		((EditText) upload.findViewById(R.id.et_upload_content)).setText("报价单");
		upload.findViewById(R.id.btn_upload).performClick();
		waitUntil(upload::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		DocQueryActivity query = open(menu, R.id.create_doc_query, DocQueryActivity.class);
		((EditText) query.findViewById(R.id.et_doc_title)).setText("报价");
		DocListActivity list = open(query, R.id.btn_query, DocListActivity.class);
		RefreshListView rows = loaded(list);
		assertEquals("标题:季度报价", title(rows, 1));
		assertEquals("上报人员:张三", ((TextView) rows.getAdapter().getView(1, null, rows)
				.findViewById(R.id.item_doc_list_employee_name)).getText().toString());

		// Position 1 is the first document, the one just uploaded.
		rows.performItemClick(null, 1, 0);
		Intent open = nextStarted(list);
		String url = open.getStringExtra("url");
		// The served bytes must equal those written to the file, "第一季度报价" in UTF-8.
		assertArrayEquals(data, get(url));
		LoadUrlPageActivity page = Robolectric.buildActivity(LoadUrlPageActivity.class, open).setup().get();
		// The shadow WebView records the last URL loaded, which must be the one passed in the
		// intent.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void documentListFiltersByDateAndPagesByTen() {
		String today = LocalDate.now().toString();
		// Thirteen documents are seeded: i = 0 is dated a month back and falls outside the filter,
		// and i = 1 to 12 are dated today.
		for (int i = 0; i <= 12; i++) {
			Map<String, String> doc = new LinkedHashMap<>();
			doc.put("user", "lisi");
			doc.put("title", "资料" + i);
			doc.put("content", "");
			doc.put("oper_date", (i == 0 ? LocalDate.now().minusMonths(1).toString() : today)
					+ String.format(" 08:%02d:00", i));
			doc.put("file", "");
			backend.store.insert("documents", doc);
		}
		Intent intent = new Intent().putExtra("title", "资料").putExtra("begin_date", today)
				.putExtra("end_date", today);
		DocListActivity list = Robolectric.buildActivity(DocListActivity.class, intent).setup().get();
		RefreshListView rows = loaded(list);
		// 12 documents match: the first page holds 10 of them, plus the 2 extra positions.
		assertEquals(10 + 2, rows.getAdapter().getCount());
		// Rows come newest first, so 资料12 at 08:12 heads the list.
		assertEquals("标题:资料12", title(rows, 1));

		// A refused page leaves the footer ready for another try.
		refuseOnce("queryWdgl");
		View more = rows.findViewById(R.id.load_more_view);
		more.performClick();
		waitUntil(() -> "可能是网络连接问题获取失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		more.performClick();
		// After the retry all 12 documents are shown, and the footer is hidden because nothing is
		// left to load.
		waitUntil(() -> rows.getAdapter().getCount() == 12 + 2 && more.getVisibility() == View.GONE);
		// Position 12 holds the twelfth and oldest of today's documents, 资料1 at 08:01.
		assertEquals("标题:资料1", title(rows, 12));
	}

	@Test
	public void documentWithoutTitleIsRefused() {
		// Built with no intent, since only the form check matters here.
		DocUploadActivity upload = Robolectric.buildActivity(DocUploadActivity.class).setup().get();
		((EditText) upload.findViewById(R.id.et_upload_content)).setText("报价单");
		upload.findViewById(R.id.btn_upload).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		// The refusal happens before any request, so the table stays empty.
		assertTrue(backend.store.table("documents").isEmpty());
	}
}
