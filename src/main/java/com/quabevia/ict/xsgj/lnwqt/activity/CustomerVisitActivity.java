/*
 * A menu screen for customer work. The back button closes the screen, and two tappable layout
 * tiles each start one screen with no extras: VisitPlanActivity and SaleUploadActivity.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomerVisitActivity extends Activity {
	private ImageButton btn_back;
	private TextView title_name;
	private LinearLayout create_query_visit_plan;
	private LinearLayout create_sale_upload;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_visit);
        initWidget();
    }

	private void initWidget() {
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);	
		// The title comes from a string resource rather than a literal, so it follows the app's
		// localized strings.
		title_name.setText(getResources().getString(R.string.menu_customer_manage));
		//返回
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CustomerVisitActivity.this.finish();
			}
		});
		//当前页上的布局按钮的监听事件
		create_query_visit_plan = (LinearLayout) findViewById(R.id.create_query_visit_plan);
		create_sale_upload = (LinearLayout) findViewById(R.id.create_sale_upload);
		
		create_query_visit_plan.setOnClickListener(new View.OnClickListener() {
			//编写点击布局触发的事件
			@Override
			public void onClick(View arg0) {
				// An explicit intent with no extras, so VisitPlanActivity has to work out its own
				// defaults.
				Intent intent = new Intent();
					intent.setClass(CustomerVisitActivity.this, VisitPlanActivity.class);
					startActivity(intent);
			}
		});
		
		create_sale_upload.setOnClickListener(new View.OnClickListener() {
			//编写点击布局触发的事件
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
					intent.setClass(CustomerVisitActivity.this,SaleUploadActivity.class); 
					startActivity(intent);
			}
		});
	}
	
}
