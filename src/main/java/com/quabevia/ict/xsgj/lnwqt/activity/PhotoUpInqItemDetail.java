package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;

/**
 * One photo record from PhotoUpInqListActivity: its title, author, date and content from the
 * extras, and its picture fetched from tp_url. A tap on the picture shows it full screen.
 */
public class PhotoUpInqItemDetail extends Activity {
	private ImageButton btn_back;
	private TextView title_name;
	private ImageView image;
	private String tp_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upquery_itemdetail);
		Bundle bl = getIntent().getExtras();
		tp_url = bl.getString("tp_url");

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_photoupload_read));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.txt_title)).setText(bl.getString("notice_title"));
		((TextView) findViewById(R.id.txt_authorname)).setText(bl.getString("author"));
		((TextView) findViewById(R.id.txt_time)).setText(bl.getString("create_date_time"));
		((TextView) findViewById(R.id.techpro_content)).setText(bl.getString("content"));

		image = (ImageView) findViewById(R.id.photo_upquery_itemdetail_image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoUpInqItemDetail.this, ImageShower.class);
				intent.putExtra("url", tp_url);
				startActivity(intent);
			}
		});
		// The picture is fetched off the main thread and shown when it arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = new HttpCommunication().getImage(tp_url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						image.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
}
