/*
 * Menu screen with four tappable layouts that open order upload, order query, add customer and
 * customer query. Each tap builds an explicit intent with no extras and starts the screen without
 * finishing this one, so back returns here. The back button finishes this screen.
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
 * Order and customer management menu. Each tappable layout opens one screen, and this activity
 * stays on the back stack beneath it.
 */
public class CustomerManageActivity extends Activity {
	private ImageButton btn_back;
	private TextView title_name;
	private LinearLayout create_order_upload;
	private LinearLayout create_order_query;
	private LinearLayout create_customer;
	private LinearLayout create_customer_query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manage);
		// The views are looked up and their listeners set only after setContentView, because
		// findViewById searches the inflated layout.
		initWidget();
	}

	private void initWidget() {

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		// The title is the menu_order_manage string, which is also the string MainActivity maps to
		// this screen.
		title_name.setText(getResources().getString(R.string.menu_order_manage));
		//返回
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CustomerManageActivity.this.finish();
			}
		});
		//当前页上的布局按钮的监听事件
		create_order_upload = (LinearLayout) findViewById(R.id.create_order_upload);
		create_order_query = (LinearLayout) findViewById(R.id.create_order_query);
		create_customer = (LinearLayout) findViewById(R.id.create_customer);
		create_customer_query = (LinearLayout) findViewById(R.id.create_customer_query);

		create_order_upload.setOnClickListener(new View.OnClickListener() {
			//订单上报
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// setClass names the target directly; no extras are added, so the order upload
				// screen starts with nothing passed from here.
				intent.setClass(CustomerManageActivity.this, OrderUploadActivity.class);
				startActivity(intent);
			}
		});

		create_order_query.setOnClickListener(new View.OnClickListener() {
			//订单查询
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Like the other entries, this starts OrderQueryActivity on top of this menu and
				// passes no data.
				intent.setClass(CustomerManageActivity.this, OrderQueryActivity.class);
				startActivity(intent);
			}
		});

		create_customer.setOnClickListener(new View.OnClickListener() {
			//新增客户
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// AddCustomerActivity is started fresh on each tap, so repeated taps stack more
				// than one instance.
				intent.setClass(CustomerManageActivity.this, AddCustomerActivity.class);
				startActivity(intent);
			}
		});

		create_customer_query.setOnClickListener(new View.OnClickListener() {
			//客户查询
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// This entry opens CustomerQueryActivity; any new entry needs a layout id, a
				// lookup and a listener of the same shape.
				intent.setClass(CustomerManageActivity.this, CustomerQueryActivity.class);
				startActivity(intent);
			}
		});
	}

}
