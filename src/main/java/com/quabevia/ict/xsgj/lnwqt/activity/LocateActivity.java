/*
 * Two-entry menu for locating staff. The current-location entry starts PeopleLocateActivity with
 * extra "flag" set to "a", and the history entry sets it to "b". That screen chooses its layout,
 * title and request type from the flag. The back button finishes this menu.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Staff location menu: locate someone now (flag "a") or show a day's track (flag "b"). Both open
 * PeopleLocateActivity with the flag.
 */
public class LocateActivity extends Activity {
	private ImageButton btn_back;
	private TextView title_name;
	private LinearLayout create_locating;
	private LinearLayout create_history_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locate_activity);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_locate));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		create_locating = (LinearLayout) findViewById(R.id.create_locating);
		create_history_location = (LinearLayout) findViewById(R.id.create_history_location);
		create_locating.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				open("a");
			}
		});
		create_history_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				open("b");
			}
		});
	}

	/**
	 * Each tap starts a new PeopleLocateActivity above this menu. The flag values must match the
	 * "a" check there, where any value other than "a" is treated as history.
	 */
	private void open(String flag) {
		Intent intent = new Intent(this, PeopleLocateActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}
}
