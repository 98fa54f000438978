/*
 * Collects a customer name and a begin and end date, then opens CustomerListActivity with them.
 * Both date fields start at today's date as yyyy-MM-dd. Each date button builds a new
 * DatePickWheelDialog, and its confirm button writes the chosen day back into the matching field.
 * The two pickers share one dialog field, which is replaced on every click and read back by the
 * confirm handler. The query button sends the field text as typed, with no checks, under the
 * extras "item_name", "begin_date" and "end_date".
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.view.DatePickWheelDialog;

import java.text.DecimalFormat;
import java.util.Calendar;

public class CustomerQueryActivity extends Activity {

	private Button btn_begin_date;
	private Button btn_end_date;
	private ImageButton btn_back;
	private Button btn_query;
	private EditText et_cust_name;
	private EditText et_begin_date;
	private EditText et_end_date;
	private TextView title_name;
	/**
	 * Holds the picker built most recently by either date button. The confirm listeners read the
	 * dialog from this field rather than from a local, so they act on whichever dialog was created
	 * last.
	 */
	private DatePickWheelDialog datePickWheelDialog;
	private Dialog myDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_query);
        initWidget();
    }
	
	private void initWidget(){
		et_cust_name = (EditText)findViewById(R.id.et_cust_name);
		et_begin_date = (EditText)findViewById(R.id.et_begin_date);
		et_end_date = (EditText)findViewById(R.id.et_end_date);
		btn_begin_date = (Button)findViewById(R.id.begin_date_button);
		btn_end_date = (Button)findViewById(R.id.end_date_button);
		btn_query = (Button)findViewById(R.id.btn_query);
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("客户查询");
		
		//返回
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CustomerQueryActivity.this.finish();
			}
		});
		//开始日期按钮的监听事件
		btn_begin_date.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Every click builds a new dialog, so the picker does not keep the value chosen on
				// the previous open.
				datePickWheelDialog = new DatePickWheelDialog.Builder(CustomerQueryActivity.this)
				.setPositiveButton("确定", new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
						Calendar c = datePickWheelDialog.getSetCalendar();
						// getFormatTime returns "yyyy-MM-dd HH:mm", and substring(0, 10) keeps
						// only the year, month and day, the same shape the default text uses.
						et_begin_date.setText(getFormatTime(c).substring(0, 10));
						datePickWheelDialog.dismiss();
					}
				})
				.setTitle("请选择日期")
				.setNegativeButton("取消", null)
				.create();
				datePickWheelDialog.show();
			}
		});
		//结束日期按钮的监听事件
		btn_end_date.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				datePickWheelDialog = new DatePickWheelDialog.Builder(CustomerQueryActivity.this)
				.setPositiveButton("确定", new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
						Calendar c = datePickWheelDialog.getSetCalendar();
						et_end_date.setText(getFormatTime(c).substring(0, 10));
						datePickWheelDialog.dismiss();
					}
				})
				.setTitle("请选择日期")
				.setNegativeButton("取消", null)
				.create();
				datePickWheelDialog.show();
			}
		});
		
		btn_query.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The receiving activity reads the three strings under the keys below. The strings
				// are passed as they are, so empty or hand-edited dates also get through.
				Intent intent = new Intent(CustomerQueryActivity.this,CustomerListActivity.class);
				Bundle bl = new Bundle();
				bl.putString("item_name", et_cust_name.getText().toString());
				bl.putString("begin_date",et_begin_date.getText().toString());
				bl.putString("end_date", et_end_date.getText().toString());
				intent.putExtras(bl);
				startActivity(intent);
			}
		});

		//为开始时间以及结束时间设置初始值
		String parten = "00";
		// The pattern "00" pads to at least two digits, so month index 2 becomes "03" after the
		// +1, and day 12 stays "12".
		DecimalFormat decimal = new DecimalFormat(parten);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is why month + 1 is formatted below.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		et_begin_date.setText(new StringBuilder().append(year).append("-")
					.append(decimal.format(month + 1)).append("-")
					.append(decimal.format(day)));
		// The end date gets the same value as the begin date, so the default range covers a single
		// day.
		et_end_date.setText(new StringBuilder().append(year).append("-")
				.append(decimal.format(month + 1)).append("-")
				.append(decimal.format(day)));
		
	}
	
	/**
	 * Builds "yyyy-MM-dd HH:mm" from the calendar. The hour comes from HOUR_OF_DAY, so it is on a
	 * 24-hour clock; for example, hour 9 and minute 5 give "09:05". The year is appended unpadded,
	 * while the other parts are padded to two digits.
	 */
	public static String getFormatTime(Calendar c) {
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return new StringBuilder().append(year).append("-")
				.append(decimal.format(month + 1)).append("-")
				.append(decimal.format(day)).append(" ")
				.append(decimal.format(hour)).append(":")
				.append(decimal.format(minute)).toString();
	}
}
