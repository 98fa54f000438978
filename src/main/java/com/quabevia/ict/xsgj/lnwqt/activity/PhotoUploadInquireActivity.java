/*
 * Query form that collects a start date, an end date and a title, and opens PhotoUpInqListActivity
 * with them. Both date fields start at today's date. Each pick button opens a DatePickerDialog
 * through showDialog and onCreateDialog, and the pickers' listeners write the chosen date back as
 * yyyy-MM-dd text. The query button refuses a start date later than the end date and otherwise
 * passes the fields as extras.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;

import java.util.Calendar;

public class PhotoUploadInquireActivity extends Activity implements View.OnClickListener {
	private EditText et_start;//起始时间
	private EditText et_end;//结束时间
    private EditText et_uploadmessage_title;//名称
    private ImageButton bt_back;
    /**
     * Set once in onCreate and used only as the pickers' initial dates; onDateSet writes the text
     * fields, not these. Months are 0-based as in Calendar.
     */
    private int mStartYear;
    private int mStartMonth;
    private int mStartDay;
    private int mEndYear;
    private int mEndMonth;
    private int mEndDay;
    private Dialog myDialog;
    private Button querydate_start;//开始时间按钮
    private Button querydate_end;//结束时间按钮
	static final int DATE_DIALOG_START = 0;
    static final int DATE_DIALOG_END = 1;
    private Button workdaily_inquire;
    private String begin_date="";
    private String end_date="";
    private final int LOAD_SUBMIT = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upload_querylayout);	
		et_start=(EditText) findViewById(R.id.et_uploadmessage_query_start);
		et_end=(EditText) findViewById(R.id.et_uploadmessage_query_end);
		et_uploadmessage_title = (EditText) findViewById(R.id.et_uploadmessage_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_uploadmessage_query_start).setOnClickListener(this);
		findViewById(R.id.btn_uploadmessage_query_end).setOnClickListener(this);
		findViewById(R.id.btn_uploadmessage_query).setOnClickListener(this);
		
		// get the current date
        final Calendar c = Calendar.getInstance();
        mStartYear = c.get(Calendar.YEAR);
        mStartMonth = c.get(Calendar.MONTH);
        mStartDay = c.get(Calendar.DAY_OF_MONTH);
		
		// The end date starts equal to the start date, so both fields first show today.
		mEndYear = mStartYear;
        mEndMonth = mStartMonth;
        mEndDay = mStartDay;
 
        // display the current date
        et_start.setText(new StringBuilder().append(mStartYear).append("-")
                .append(formateTime(mStartMonth + 1)).append("-").append(formateTime(mStartDay)));
        
		et_end.setText(new StringBuilder().append(mEndYear).append("-")
                .append(formateTime(mEndMonth + 1)).append("-").append(formateTime(mEndDay)));
	}
	
	/**
	 * Pads to two digits, so 3 becomes "03" and 12 stays "12".
	 */
	private String formateTime(int time) {
		String timeStr = "";
		if(time < 10) {
			timeStr = "0" + String.valueOf(time);
		}else{
			timeStr = String.valueOf(time);
		}
		return timeStr;
	}

	/* 时间对话框实现 */
    // the call back received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // DatePicker months are 0-based, so one is added before display; this keeps the text in
        // the yyyy-MM-dd layout that onClick slices.
        public void onDateSet(DatePicker view, int year, 
        		int monthOfYear, int dayOfMonth) {
            et_end.setText(new StringBuilder().append(year).append("-")
                    .append(formateTime(monthOfYear + 1)).append("-").append(formateTime(dayOfMonth)));
        }
    };
    
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, 
        		int monthOfYear, int dayOfMonth) {
            et_start.setText(new StringBuilder().append(year).append("-")
                    .append(formateTime(monthOfYear + 1)).append("-").append(formateTime(dayOfMonth)));
        }
    };
    
    /**
     * Called by showDialog for each id; an id other than the two constants returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	DatePickerDialog datePickerDialog = null;
        switch (id) {
        case DATE_DIALOG_START:
        	datePickerDialog = new DatePickerDialog(this,
                    mStartDateSetListener,
                    mStartYear, mStartMonth, mStartDay);
        	break;
        case DATE_DIALOG_END:
        	datePickerDialog = new DatePickerDialog(this,
                    mEndDateSetListener,
                    mEndYear, mEndMonth, mEndDay);
        	break;
        }
        return datePickerDialog;
    }
    
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_uploadmessage_query_start:
			showDialog(DATE_DIALOG_START);
			break;
		case R.id.btn_uploadmessage_query_end:
			showDialog(DATE_DIALOG_END);
			break;
		case R.id.btn_uploadmessage_query:
			Bundle bl = new Bundle();
			// The employee extra is the application's stored user name, and dep_id is always sent
			// empty.
			pubApplication app = (pubApplication)this.getApplication();
			bl.putString("start", et_start.getText().toString());
			bl.putString("end", et_end.getText().toString());
			bl.putString("title", et_uploadmessage_title.getText().toString());
			bl.putString("dep_id", "");
			bl.putString("employee", app.getUserName());
			
			// The substring positions assume the exact yyyy-MM-dd layout this class writes, with
			// the year at 0 to 4, the month at 5 to 7 and the day at 8 to 10.
			String start_str = et_start.getText().toString();
			String end_str = et_end.getText().toString();
			// compare dates as yyyyMMdd numbers
			Long start_long = Long.valueOf(new StringBuilder().append(start_str.substring(0, 4)).append(start_str.substring(5, 7)).append(start_str.substring(8, 10)).toString());
			Long end_long = Long.valueOf(new StringBuilder().append(end_str.substring(0, 4)).append(end_str.substring(5, 7)).append(end_str.substring(8, 10)).toString());
			// Equal dates pass. A later start shows a toast, and the break keeps the user on the
			// form.
			if (start_long>end_long) {
				Toast.makeText(this, "请保证结束日期在开始日期之后！", Toast.LENGTH_SHORT).show();
				break;
			}
			// The extra keys must match those that PhotoUpInqListActivity.onCreate reads.
			startActivity(new Intent(this,PhotoUpInqListActivity.class).putExtras(bl));
			break;
		default:
			break;
		}
	}
}
