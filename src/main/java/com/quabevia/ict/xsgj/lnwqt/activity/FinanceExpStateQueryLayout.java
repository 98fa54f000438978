/*
 * Collects a date range and an employee name for a finance expense search, with both dates set to
 * today by default. The two date buttons open DatePickerDialogs through showDialog and
 * onCreateDialog. Their listeners write the picked date into the matching text field as
 * yyyy-MM-dd. The query button checks that the start date is not after the end date and then
 * starts FinanceExpStateList with the dates, the name and a fixed function code.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class FinanceExpStateQueryLayout extends Activity implements View.OnClickListener{

	private ImageButton bt_back;

	private ImageButton btn_back;
	private EditText et_start;
	private EditText et_end;
	private EditText et_financequery_name;
	/**
	 * 定义开始日期
	 */
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;

	/**
	 * 定义结束日期
	 */
	private int mEndYear;
	private int mEndMonth;
	private int mEndDay;
	static final int DATE_DIALOG_START = 0;
	static final int DATE_DIALOG_END = 1;
	private TextView title_name;
	private final int LOAD_SUBMIT = 0;
	private Dialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_expinquire_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_exp_inquire));
		et_start = (EditText) findViewById(R.id.et_financequery_start);
		et_end = (EditText) findViewById(R.id.et_financequery_end);
		et_financequery_name = (EditText) findViewById(R.id.et_financequery_name);
		findViewById(R.id.btn_financequery_start).setOnClickListener(this);
		findViewById(R.id.btn_financequery_end).setOnClickListener(this);
		findViewById(R.id.btn_finance_query).setOnClickListener(this);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both dates start as today, so an untouched form searches a single day.
		final Calendar c = Calendar.getInstance();
		mStartYear = c.get(Calendar.YEAR);
		mStartMonth = c.get(Calendar.MONTH);
		mStartDay = c.get(Calendar.DAY_OF_MONTH);
		mEndYear = mStartYear;
		mEndMonth = mStartMonth;
		mEndDay = mStartDay;

		// Calendar.MONTH counts from zero, hence the +1: March is 2 and is shown as 03.
		et_start.setText(mStartYear + "-" + formateTime(mStartMonth + 1)  + "-"
				+ formateTime(mStartDay));
		et_end.setText(mEndYear + "-" + formateTime(mEndMonth + 1)  + "-" + formateTime(mEndDay));
	}
	
	/**
	 * Called through showDialog with DATE_DIALOG_START or DATE_DIALOG_END; any other id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_START:
			dialog = new DatePickerDialog(this,
					this.mStartDateSetListener,
					mStartYear, mStartMonth,
					mStartDay);
			break;
		case DATE_DIALOG_END:
			dialog = new DatePickerDialog(this,
					this.mEndDateSetListener, mEndYear,
					mEndMonth, mEndDay);
			break;
		}
		return dialog;
	}
	
	private DatePickerDialog.OnDateSetListener mEndDateSetListener = 
	 	   new DatePickerDialog.OnDateSetListener() {
										
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
				et_end.setText(new StringBuilder().append(year).append(
						"-").append(formateTime(monthOfYear + 1)).append("-").append(formateTime(dayOfMonth)));
			}
	   	};

	private DatePickerDialog.OnDateSetListener mStartDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {
									
		@Override
		public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
			et_start.setText(new StringBuilder().append(year)
	    			.append("-").append(formateTime(monthOfYear+1)).append("-").append(formateTime(dayOfMonth)));
		}
		};
		
	/**
	 * Left-pads to two digits so the yyyy-MM-dd slicing in onClick lines up: 7 gives 07 and 12
	 * stays 12.
	 */
	private String formateTime(int time) {
		String timeStr;
		if (time < 10) {
			timeStr = "0" + String.valueOf(time);
		} else {
			timeStr = String.valueOf(time);
		}
		return timeStr;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_financequery_start:
			showDialog(DATE_DIALOG_START);
			break;
		case R.id.btn_financequery_end:
			showDialog(DATE_DIALOG_END);
			break;
		case R.id.btn_finance_query:
			Bundle bl = new Bundle();
			bl.putString("start_time", et_start.getText().toString());
			bl.putString("end_time", et_end.getText().toString());
			bl.putString("employee_name", et_financequery_name.getText().toString());
			// The function code is fixed to "a" here and carried through the list screen to the
			// server and the details screen.
			bl.putString("function_code", "a");
			String start_str = et_start.getText().toString();
			String end_str = et_end.getText().toString();
			// Expects yyyy-MM-dd text: characters 0-4, 5-7 and 8-10 are joined into one yyyyMMdd
			// number, so a later date always compares larger (day 05 of month 03 ends in 0305,
			// which is above 0228).
			Long start_long = Long.valueOf(new StringBuilder(start_str.substring(0, 4)).append(start_str.substring(5, 7)).append(start_str.substring(8, 10)).toString());
			Long end_long = Long.valueOf(new StringBuilder(end_str.substring(0, 4)).append(end_str.substring(5, 7)).append(end_str.substring(8, 10)).toString());
			// A start date after the end date only shows a toast; equal dates pass and start the
			// search.
			if (start_long > end_long) {
				Toast.makeText(this, "请保证结束日期在开始日期之后！",
					Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(
						FinanceExpStateQueryLayout.this,
						FinanceExpStateList.class).putExtras(bl));
			}
			break;
		}
	}
}
