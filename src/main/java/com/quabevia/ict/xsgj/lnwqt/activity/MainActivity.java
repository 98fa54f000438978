/*
 * Main menu: a GridView, filled through DateAdapter from the menu_name string array. On a tap,
 * moduleOf compares the cell's text with nine menu string resources and returns the matching
 * activity class, which is then started. A cell whose text matches none of them does nothing.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quabevia.ict.xsgj.lnwqt.adapter.DateAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main menu: one cell for each module in menu_name; a cell opens its module.
 */
public class MainActivity extends Activity {

	private GridView views;
	private ArrayList<String> lstDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The strings are copied into an ArrayList, so a grid position indexes the same list the
		// adapter shows.
		lstDate = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.menu_name)));
		views = (GridView) findViewById(R.id.views);
		views.setAdapter(new DateAdapter(this, lstDate));
		views.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Routing goes by text rather than position, so the order of menu_name need not
				// follow the tables in moduleOf.
				Class<?> module = moduleOf(lstDate.get(position));
				if (module != null) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, module);
					startActivity(intent);
				}
			}
		});
	}

	/** The screen that opens a module, by the module's menu name. */
	private Class<?> moduleOf(String name) {
		// names and modules are parallel arrays: names[i] opens modules[i]. For example,
		// menu_notice at index 3 opens CompanyNoticeActivity. Adding a module means growing both
		// arrays at the same index.
		int[] names = { R.string.menu_locate, R.string.menu_sign, R.string.menu_photo, R.string.menu_notice,
				R.string.menu_daily_work, R.string.menu_customer_manage, R.string.menu_finance_appapprove,
				R.string.menu_technical_exchange, R.string.menu_order_manage };
		Class<?>[] modules = { LocateActivity.class, SigninActivity.class, PhotoUploadActivity.class,
				CompanyNoticeActivity.class, DailyWorkActivity.class, CustomerVisitActivity.class, FinanceActivity.class,
				TechnicalExchangeActivity.class, CustomerManageActivity.class };
		// The loop resolves the strings on every tap and returns the first match.
		for (int i = 0; i < names.length; i++) {
			if (getResources().getString(names[i]).equals(name)) {
				return modules[i];
			}
		}
		// null means the text matched no known module; the click handler then does nothing.
		return null;
	}
}
