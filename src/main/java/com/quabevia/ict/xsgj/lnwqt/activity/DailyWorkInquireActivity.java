/*
 * A search form for daily-work logs: a start date, an end date and a title, then
 * DailyWorkListDetailActivity shows the results. Both dates start at today's date. The two date
 * buttons open the system DatePickerDialog through the managed showDialog and onCreateDialog pair,
 * keyed by DATE_DIALOG_START and DATE_DIALOG_END. Each dialog has its own listener, which writes
 * the chosen date back as yyyy-MM-dd. On query, the two field texts are turned into yyyyMMdd
 * numbers and compared; a start later than the end gets a toast, and the search does not start.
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

import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;

import java.util.Calendar;

public class DailyWorkInquireActivity extends Activity implements View.OnClickListener{

	private EditText et_start,et_end;
	private EditText et_workdaily_title;
	private Button workdaily_inquire,querydate_start,querydate_end;
	private ImageButton bt_back;
	private String begin_date="";
	private String end_date="";
	private Dialog myDialog;
	private final int LOAD_SUBMIT=0;
	/**
	 * These fields give the starting position of the pickers. They are set only once, in onCreate,
	 * and are not updated when a date is picked.
	 */
	private int mStartYear,mEndYear;// 定义年的变量
	private int mStartMonth,mEndMonth;// 定义月的变量
	private int mStartDay,mEndDay;// 定义日的变量
	
	/****************************************************DatePickerDialog******************************/
	static final int DATE_DIALOG_END = 1;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_START = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailywork_readlayout);
		
		et_start=(EditText) findViewById(R.id.et_workdaily_query_start);
		et_end=(EditText) findViewById(R.id.et_workdaily_query_end);
		et_workdaily_title = (EditText) findViewById(R.id.et_workdaily_title);
		findViewById(R.id.btn_workdaily_query_start).setOnClickListener(this);
		findViewById(R.id.btn_workdaily_query_end).setOnClickListener(this);
        findViewById(R.id.btn_workdaily_query).setOnClickListener(this);
        
        bt_back = (ImageButton)findViewById(R.id.btn_back);
    	bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DailyWorkInquireActivity.this.finish();
			}
		});
        /***********************************为开始时间以及结束时间设置初始值*********************************/
		//获取系统日期
		Calendar currentDate = Calendar.getInstance();
		mStartYear=currentDate.get(Calendar.YEAR);
		mStartMonth=currentDate.get(Calendar.MONTH);
		mStartDay=currentDate.get(Calendar.DAY_OF_MONTH);
		
		// The end date starts equal to the start date, so both pickers first open on today.
		mEndYear=mStartYear;
		mEndMonth=mStartMonth;
		mEndDay=mStartDay;
		
		//为日期输入框设置默认初始日期
		et_start.setText(new StringBuilder().
				append(currentDate.get(Calendar.YEAR)).append("-").
				append(formateTime((currentDate.get(Calendar.MONTH)+1))).append("-").
				append(formateTime(currentDate.get(Calendar.DAY_OF_MONTH))));
		et_end.setText(new StringBuilder().
				append(currentDate.get(Calendar.YEAR)).append("-").
				append(formateTime((currentDate.get(Calendar.MONTH)+1))).append("-").
				append(formateTime(currentDate.get(Calendar.DAY_OF_MONTH))));
		
	}
	
	@Override
	public void onClick(View v) {
		// 为开始时间添加按钮的监听事件
		switch (v.getId()) {
		case R.id.btn_workdaily_query_start:
			// With the managed-dialog API, onCreateDialog runs only the first time for each id,
			// and the same dialog is reused after that. A reopened picker therefore shows the date
			// chosen last, not the mStart values.
			showDialog(DATE_DIALOG_START);
			break;
		case R.id.btn_workdaily_query_end:
			showDialog(DATE_DIALOG_END);
			break;
		case R.id.btn_workdaily_query:
			// 传递数据跳转至详情Activity
			Bundle bl=new Bundle();
			pubApplication app=(pubApplication)getApplication();
			bl.putString("start",et_start.getText().toString());
			bl.putString("end",et_end.getText().toString());
			bl.putString("title", et_workdaily_title.getText().toString());
			// The department is always sent as an empty string, and the employee is the user name
			// held by the application object.
			bl.putString("dep_id","");
			bl.putString("employee",app.getUserName());
			
			String start_str = et_start.getText().toString();
			String end_str = et_end.getText().toString();
			// Both fields must hold yyyy-MM-dd text, as the defaults and listeners write it.
			// Positions 0–4, 5–7 and 8–10 take the year, month and day, which join into an
			// eight-digit yyyyMMdd number, so numeric order matches calendar order.
			Long start_long = Long.valueOf(start_str.substring(0, 4) + start_str.substring(5, 7) + start_str.substring(8, 10));
			Long end_long = Long.valueOf(end_str.substring(0, 4) + end_str.substring(5, 7) + end_str.substring(8, 10));
			
			// Equal dates pass this check. break leaves the switch before the intent is built, so
			// no screen opens.
			if (start_long > end_long) {
				Toast.makeText(DailyWorkInquireActivity.this, "请保证结束日期在开始日期之后！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			Intent intent=new Intent(this,DailyWorkListDetailActivity.class);
			intent.putExtras(bl);
			startActivity(intent);

			break;
		}

	}
	    /**
	     * monthOfYear from DatePickerDialog is zero-based, so +1 gives the calendar month before
	     * padding.
	     */
	    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	                @Override
	                public void onDateSet(DatePicker view, int year,
	                                      int monthOfYear, int dayOfMonth) {
	                	  et_end.setText(new StringBuilder().
	       				append(year).append("-").
	       				append(formateTime((monthOfYear+1))).append("-").
	       				append(formateTime(dayOfMonth)));
	                }
	            };
	            
	    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	                @Override
	                public void onDateSet(DatePicker view, int year,
	                                      int monthOfYear, int dayOfMonth) {
	                	  et_start.setText(new StringBuilder().
	        				append(year).append("-").
	        				append(formateTime((monthOfYear+1))).append("-").
	        				append(formateTime(dayOfMonth)));         	  
	                }
	            };


		@Override
		protected Dialog onCreateDialog(int id) {
		    // An id other than the two date ids returns null, and the framework shows no dialog
		    // for it.
		    Dialog dialog=null;
		     switch (id) {
		        case DATE_DIALOG_START:
		            dialog= new DatePickerDialog(this,
		                      mStartDateSetListener,
		                      mStartYear,mStartMonth,
		                      mStartDay);
		            break;
		        case DATE_DIALOG_END:
		        	dialog=new DatePickerDialog(this,
		        			mEndDateSetListener,
		        			mEndYear,mEndMonth,
		        			mEndDay);
		            break;
		        default:
		            break;
		        }
		     return dialog;
		}

		
		/**
		 * Pads one-digit values with a leading zero: 7 becomes "07" and 12 stays "12". This keeps
		 * the fixed positions that the query check reads.
		 */
		private String formateTime(int time){
			String timeStr;
			if(time<10){
				timeStr="0"+String.valueOf(time);
			}else{
				timeStr=String.valueOf(time);
			}
			return timeStr;
		}

}
