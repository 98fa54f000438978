/*
 * Builds the document search form and opens DocListActivity with the title, begin_date and
 * end_date the user entered. Both date fields start at today's date as yyyy-MM-dd. Each date
 * button builds a new DatePickWheelDialog, and its confirm button writes the chosen date into that
 * button's field. getFormatTime turns a Calendar into "yyyy-MM-dd HH:mm", and the picker callbacks
 * keep only its date part.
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

import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.view.DatePickWheelDialog;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DocQueryActivity extends Activity {
	
	private EditText et_doc_title;
	private EditText et_begin_date;
	private EditText et_end_date;
	private Button btn_begin_date;
	private Button btn_end_date;
	private Button btn_query;
	private Dialog myDialog;
	private ImageButton btn_back;
	private TextView title_name;
	
	/**
	 * Reassigned on each date button click; the confirm callbacks read the chosen Calendar and
	 * dismiss the picker through this field.
	 */
	private DatePickWheelDialog datePickWheelDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_query);
		
		initWidget();
	}
	
	private void initWidget() {
		et_doc_title = (EditText) findViewById(R.id.et_doc_title);
		et_begin_date = (EditText) findViewById(R.id.et_begin_date);
		et_end_date = (EditText) findViewById(R.id.et_end_date);
		
		btn_begin_date = (Button) findViewById(R.id.begin_date_button);
		btn_end_date = (Button) findViewById(R.id.end_date_button);
		btn_query = (Button) findViewById(R.id.btn_query);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) this.findViewById(R.id.title_name);
		title_name.setText("资料管理查询");
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_begin_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickWheelDialog = new DatePickWheelDialog.Builder(DocQueryActivity.this)
						.setPositiveButton("确定", new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Calendar c = datePickWheelDialog.getSetCalendar();
						        // The first ten characters keep the "yyyy-MM-dd" part and drop the
						        // space and "HH:mm" that follow, for a four-digit year.
						        et_begin_date.setText(getFormatTime(c).substring(0, 10));
						        datePickWheelDialog.dismiss();
							}
						})
						.setTitle("请选择日期")
						.setNegativeButton("取消", null).create();
				datePickWheelDialog.show();
			}
		});
		
		btn_end_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickWheelDialog = new DatePickWheelDialog.Builder(DocQueryActivity.this)
						.setPositiveButton("确定", new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Calendar c = datePickWheelDialog.getSetCalendar();
							    et_end_date.setText(getFormatTime(c).substring(0, 10));
							    datePickWheelDialog.dismiss();
							}
						})
						.setTitle("请选择日期")
						.setNegativeButton("取消", null).create();
				datePickWheelDialog.show();
			}
		});
		
		btn_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新建一个显式意图，第一个参数为当前Activity类对象，第二个参数为你要打开的Activity类
				Intent intent = new Intent(DocQueryActivity.this, DocListActivity.class);
				Bundle bl = new Bundle();  
                // The field texts are passed as typed. Dates are not checked for format or order
                // here, and an empty title is sent as an empty string.
                bl.putString("title", et_doc_title.getText().toString()); 
                bl.putString("begin_date", et_begin_date.getText().toString()); 
                bl.putString("end_date", et_end_date.getText().toString()); 
                intent.putExtras(bl);
				// 启动一个新的Activity
				startActivity(intent);
			}
		});
		
		// The "00" pattern pads to at least two digits, so 3 becomes "03" and 12 stays "12".
		String parten = "00"; 
		DecimalFormat decimal = new DecimalFormat(parten); 
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1 below: January is 0 and is shown as "01".
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		et_begin_date.setText(year+"-"+decimal.format((month+1))+"-"+decimal.format(day));
		et_end_date.setText(year+"-"+decimal.format((month+1))+"-"+decimal.format(day));
	}
	
	/**
	 * Returns "yyyy-MM-dd HH:mm" on a 24-hour clock taken from HOUR_OF_DAY; the year is not
	 * padded, and seconds are left out.
	 */
	public static String getFormatTime(Calendar c) {
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return year + "-" + decimal.format(month + 1) + "-" + decimal.format(day)
				+ " " + decimal.format(hour) + ":" + decimal.format(minute);
	}
}
