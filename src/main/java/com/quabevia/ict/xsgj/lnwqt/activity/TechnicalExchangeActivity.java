/*
 * Tech exchange menu, which MainActivity opens for menu_technical_exchange. The publish entry
 * starts TechSupportActivity and the read entry starts TechProQueryLayoutActivity, each above this
 * menu and without extras. The back button finishes the menu.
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
 * Tech exchange menu. The publish entry and the read entry each start their own screen.
 */
public class TechnicalExchangeActivity extends Activity {

	private ImageButton btn_back;
	private LinearLayout create_technicalpro_publish;
	private LinearLayout create_technicalpro_read;
	private TextView title_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technicalexchange);

		// findViews must run after setContentView, since it looks the views up in that layout.
		findViews();
	}

	/**
	 * 获取页面控件
	 */
	private void findViews() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_technical_exchange));
		create_technicalpro_publish = (LinearLayout) findViewById(R.id.create_technicalpro_publish);
		create_technicalpro_read = (LinearLayout) findViewById(R.id.create_technicalpro_read);
		//返回
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TechnicalExchangeActivity.this.finish();
			}
		});
		//发布
		create_technicalpro_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Publishing goes through TechSupportActivity, and this menu stays beneath it.
				intent.setClass(TechnicalExchangeActivity.this, TechSupportActivity.class);
				startActivity(intent);
			}
		});
		//查看
		create_technicalpro_read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Reading starts TechProQueryLayoutActivity; a new instance is started on each
				// tap.
				intent.setClass(TechnicalExchangeActivity.this, TechProQueryLayoutActivity.class);
				startActivity(intent);
			}
		});
	}
}
