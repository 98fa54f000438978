/*
 * Shows a list of company notices as pages that the user turns with a horizontal fling. It parses
 * the JSON string in the "strRet" extra and takes its "getnotice" array. For each notice it
 * inflates one company_notice_content page into the ViewFlipper, filled with title, author, date,
 * content and a page counter. A GestureDetector, fed every touch from dispatchTouchEvent, turns
 * flings into page moves that stop at the first and last page. The title bar shows the "name"
 * extra, and the back button finishes the screen.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the notices of the getnotice reply (extra strRet) one page each; a fling turns the page.
 */
public class CompanyNoticeFlipActivity extends Activity {

	private ViewFlipper viewFlipper;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_notice_flip);

		((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("name"));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		try {
			// If the string is not JSON or has no "getnotice" array, the catch below swallows the
			// JSONException and the flipper stays empty. A notice missing a field stops the loop,
			// but the pages already added stay.
			JSONArray notices = new JSONObject(getIntent().getStringExtra("strRet")).getJSONArray("getnotice");
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < notices.length(); i++) {
				JSONObject notice = notices.getJSONObject(i);
				// Passing the flipper with attachToRoot false gives the page the flipper's layout
				// params without adding it; addView adds it below. The counter reads "(i +
				// 1)/length", so the third of five notices shows "3/5".
				View page = inflater.inflate(R.layout.company_notice_content, viewFlipper, false);
				((TextView) page.findViewById(R.id.txt_title)).setText(notice.getString("title"));
				((TextView) page.findViewById(R.id.txt_authorname)).setText(notice.getString("employee_name"));
				((TextView) page.findViewById(R.id.txt_time)).setText(notice.getString("oper_date"));
				((TextView) page.findViewById(R.id.txt_content)).setText(notice.getString("content"));
				((TextView) page.findViewById(R.id.txt_page)).setText((i + 1) + "/" + notices.length());
				viewFlipper.addView(page);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector did not see the gesture's down event; returning
				// false ignores that fling.
				if (e1 == null) {
					return false;
				}
				// A drag more than 100 pixels to the left goes forward, but not past the last
				// page; a drag more than 100 to the right goes back, but not before the first. For
				// example, down at x=300 and up at x=150 gives -150, so showNext runs. Shorter
				// drags change nothing but still return true.
				if (e2.getX() - e1.getX() < -100 && viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
					viewFlipper.showNext();
				} else if (e2.getX() - e1.getX() > 100 && viewFlipper.getDisplayedChild() > 0) {
					viewFlipper.showPrevious();
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the detector before normal dispatch, so a fling is seen even when a
		// child view handles the touch itself.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
