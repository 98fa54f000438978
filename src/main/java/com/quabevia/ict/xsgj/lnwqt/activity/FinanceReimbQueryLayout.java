/*
 * Lets the user pick a start date, an end date and an employee name, then opens the reimbursement
 * state list with those criteria. Both date fields start at today's date in yyyy-MM-dd form. The
 * date buttons open picker dialogs through showDialog and onCreateDialog, and each picker's
 * listener writes the chosen date back into its text field. The query button reads the fields,
 * rejects a range whose start comes after its end, and otherwise passes start_time, end_time,
 * employee_name and function_code as extras to FinanceReimbStateList. The query uses the text
 * fields, not the mStart and mEnd values.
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

public class FinanceReimbQueryLayout extends Activity implements View.OnClickListener{
	private Dialog myDialog;
	/* 变量 */
	private ImageButton btn_back;
	private TextView title_name;
	static final int DATE_DIALOG_START = 0;
	static final int DATE_DIALOG_END = 1;
	private EditText et_end;
	private EditText et_start;
	private EditText et_financequery_name;
	/**
	 * These only set the date a picker first opens on; picked dates go to the text fields and are
	 * never copied back here.
	 */
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;

	private int mEndYear;
	private int mEndMonth;
	private int mEndDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_reimbinquire_layout);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_reimb_inquire));
		
		et_start = (EditText) findViewById(R.id.et_financequery_start);
		et_end = (EditText) findViewById(R.id.et_financequery_end);
		et_financequery_name = (EditText) findViewById(R.id.et_financequery_name);

		findViewById(R.id.btn_financequery_start).setOnClickListener(this);
		findViewById(R.id.btn_financequery_end).setOnClickListener(this);
		
		findViewById(R.id.btn_finance_query).setOnClickListener(this);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 获取当前时间
		final Calendar currentDate = Calendar.getInstance();
		mStartYear = currentDate.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, which is why the displayed month adds 1.
		mStartMonth = currentDate.get(Calendar.MONTH);
		mStartDay = currentDate.get(Calendar.DAY_OF_MONTH);

		mEndYear = mStartYear;
		mEndMonth = mStartMonth;
		mEndDay = mStartDay;

		// 设置界面上的时间显示
		et_start.setText(new StringBuilder().append(mStartYear).append("-").append(formateTime(mStartMonth + 1)).append("-")
				.append(formateTime(mStartDay)));
		et_end.setText(new StringBuilder().append(mEndYear).append("-").append(formateTime(mEndMonth + 1)).append("-")
				.append(formateTime(mEndDay)));

	}
	
	private final int LOAD_SUBMIT = 0x000;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_START: // 开始日期
			dialog = new DatePickerDialog(this, mStartDateSetListener, mStartYear, mStartMonth, mStartDay);
			break;
		case DATE_DIALOG_END:
			dialog = new DatePickerDialog(this, mEndDateSetListener, mEndYear, mEndMonth, mEndDay);
			break;
		}

		return dialog;
	}

	/** 把日、月以01、02的格式显示 **/
	private String formateTime(int time) {
		String timeStr;
		if (time < 10)
			timeStr = "0" + String.valueOf(time);
		else
			timeStr = String.valueOf(time);
		return timeStr;
	}

	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear from the picker counts from zero, like Calendar.MONTH.
			et_end.setText(new StringBuilder().append(year).append("-").append(formateTime((monthOfYear + 1)))
					.append("-").append(formateTime(dayOfMonth)));
		}
	};

	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			et_start.setText(new StringBuilder().append(year).append("-").append(formateTime((monthOfYear + 1)))
					.append("-").append(formateTime(dayOfMonth)));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_financequery_start:
			showDialog(DATE_DIALOG_START);
			break;

		case R.id.btn_financequery_end:
			showDialog(DATE_DIALOG_END);
			break;

		case R.id.btn_finance_query: {
			Bundle bl = new Bundle();
			bl.putString("start_time", et_start.getText().toString());
			bl.putString("end_time", et_end.getText().toString());
			bl.putString("employee_name", et_financequery_name.getText()
					.toString());

			bl.putString("function_code", "b"); // function_code总是b
			String start_str = et_start.getText().toString();
			String end_str = et_end.getText().toString();
			
			// The dashes are dropped and the digits are read as a yyyyMMdd number, so a later day
			// always compares larger; month 3 and day 5 contribute "0305". Text shorter than 10
			// characters or not in this layout throws here.
			Long start_long = Long.valueOf(new StringBuilder(start_str.substring(0, 4)).append(
					start_str.substring(5, 7)) // 日期转换
					.append(start_str.substring(8, 10)).toString());

			Long end_long = Long.valueOf(new StringBuilder(end_str.substring(0, 4)).append(
					end_str.substring(5, 7)) // 日期转换
					.append(end_str.substring(8, 10)).toString());
			// 判断结束时间是否小于开始时间
			if (start_long > end_long) {
				Toast.makeText(FinanceReimbQueryLayout.this,
						"请保证结束日期在开始日期之后！", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(
						FinanceReimbQueryLayout.this,
						FinanceReimbStateList.class).putExtras(bl));

			}
			break;
		}
		default:
			break;
		}
	}

}
