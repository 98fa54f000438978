/*
 * Shows one tech question from the intent extras: title, author, date and content in text views.
 * It loads the picture at tp_url on a worker thread and posts the bitmap to the ImageView with
 * runOnUiThread. No fetch is made when tp_url is null or empty.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;

/**
 * One tech question, as TechQuestionQueryActivity passes it: title, author, date, content and
 * the picture at tp_url, fetched off the UI thread.
 */
public class TechProQueryDetailActivity extends Activity {

	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.techpro_read_itemdetail);

		// A missing string key gives null, and setText(null) shows an empty field.
		Bundle bl = getIntent().getExtras();
		((TextView) findViewById(R.id.title_name)).setText(getResources().getString(R.string.menu_read_technicalpro));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.txt_title)).setText(bl.getString("notice_title"));
		((TextView) findViewById(R.id.txt_authorname)).setText(bl.getString("author"));
		((TextView) findViewById(R.id.txt_time)).setText(bl.getString("create_date_time"));
		((TextView) findViewById(R.id.techpro_content)).setText(bl.getString("content"));
		image = (ImageView) findViewById(R.id.techpro_read_itemdetail_image);

		final String tp_url = bl.getString("tp_url");
		// With no address the image keeps whatever the layout gives it.
		if (tp_url != null && !"".equals(tp_url)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// getImage returns null when the image can't be fetched or decoded, and
					// setImageBitmap(null) then clears the image.
					final Bitmap bitmap = new HttpCommunication().getImage(tp_url);
					// Views may only be changed on the UI thread, so the bitmap is handed over
					// with runOnUiThread.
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
}
