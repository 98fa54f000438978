/*
 * Lets the user pick a start date, an end date and a title, then opens TechQuestionQueryActivity
 * with them as extras. initView fills both date fields with today's date as yyyy-MM-dd. The two
 * date buttons open DatePickerDialogs through showDialog and onCreateDialog, and each dialog's
 * listener rewrites only its own text field. On query, onClick compares the two field texts as
 * numbers and starts the list screen only when the start does not come after the end.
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
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;

import java.util.Calendar;

public class TechProQueryLayoutActivity extends Activity implements
		View.OnClickListener {

	private EditText et_start;
	private EditText et_end;
	private EditText et_techpro_query_title;

	/**
	 * Seed values for the pickers, set once in initView; the date-set listeners change only the
	 * text fields, never these.
	 */
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;
	private int mEndYear;
	private int mEndMonth;
	private int mEndDay;
	private Dialog myDialog;

	static final int DATE_DIALOG_START = 0;
	static final int DATE_DIALOG_END = 1;
	private final int LOAD_SUBMIT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.techpro_readlayout);
		initView();
	}

	private void initView() {
		et_start = (EditText) findViewById(R.id.et_techpro_query_start);
		et_end = (EditText) findViewById(R.id.et_techpro_query_end);
		et_techpro_query_title = (EditText) findViewById(R.id.et_techpro_title);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_techpro_query).setOnClickListener(this);
		findViewById(R.id.btn_techpro_query_start).setOnClickListener(this);
		findViewById(R.id.btn_techpro_query_end).setOnClickListener(this);

		Calendar currentDate = Calendar.getInstance();
		mStartYear = currentDate.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so every place that prints a month adds 1 before
		// formatting: month 0 is printed as 01.
		mStartMonth = currentDate.get(Calendar.MONTH);
		mStartDay = currentDate.get(Calendar.DAY_OF_MONTH);

		mEndYear = mStartYear;
		mEndMonth = mStartMonth;
		mEndDay = mStartDay;

		et_start.setText(mStartYear + "-" + formateTime(mStartMonth + 1) + "-"
				+ formateTime(mStartDay));
		et_end.setText(mEndYear + "-" + formateTime(mEndMonth + 1) + "-"
				+ formateTime(mEndDay));

	}

	/**
	 * Pads to two digits so the text keeps fixed yyyy-MM-dd positions that onClick slices: 7 gives
	 * "07", 12 gives "12".
	 */
	private String formateTime(int time) {
		String timeStr = null;
		if (time < 10) {
			timeStr = "0" + String.valueOf(time);
		} else {
			timeStr = String.valueOf(time);
		}

		return timeStr;
	}

	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			et_end.setText(year + "-" + formateTime(monthOfYear + 1) + "-"
					+ formateTime(dayOfMonth));

		}
	};

	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			et_start.setText(year + "-" + formateTime(monthOfYear + 1)
					+ "-" + formateTime(dayOfMonth));

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Each id gets its own DatePickerDialog wired to the listener for its field; an unknown id
		// returns null.
		switch (id) {
		case DATE_DIALOG_START:
			dialog = new DatePickerDialog(this, mStartDateSetListener,
					mStartYear, mStartMonth, mStartDay);
			break;
		case DATE_DIALOG_END:
			dialog = new DatePickerDialog(this, mEndDateSetListener, mEndYear,
					mEndMonth, mEndDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;		
		case R.id.btn_techpro_query_start:
			showDialog(DATE_DIALOG_START);
			break;
		case R.id.btn_techpro_query_end:
			showDialog(DATE_DIALOG_END);
			break;
		case R.id.btn_techpro_query:
			Bundle bl = new Bundle();
			pubApplication app = (pubApplication) getApplication();

			// These keys must match the ones TechQuestionQueryActivity reads in its onCreate.
			bl.putString("start", et_start.getText().toString());
			bl.putString("end", et_end.getText().toString());
			bl.putString("title", et_techpro_query_title.getText().toString());
			bl.putString("dep_id", "");
			bl.putString("employee", app.getUserName());
			
			String start_str= et_start.getText().toString();
			String end_str= et_end.getText().toString();
			// Both fields are assumed to hold yyyy-MM-dd as the pickers write it. Dropping the
			// dashes leaves yyyyMMdd digits, and because every part is zero-padded, numeric order
			// equals calendar order. Equal dates pass, so a one-day range is allowed.
			Long start_long = Long.valueOf(start_str.substring(0,4)+start_str.substring(5,7)+start_str.substring(8,10));
			Long end_long = Long.valueOf(end_str.substring(0,4)+end_str.substring(5,7)+end_str.substring(8,10));
			if(start_long  > end_long){
				Toast.makeText(this, "请保证结束日期在开始日期之后！", Toast.LENGTH_SHORT).show();
			}else{
			this.startActivity(new Intent(TechProQueryLayoutActivity.this,
					TechQuestionQueryActivity.class).putExtras(bl));
			}
			break;

		}

	}
}
