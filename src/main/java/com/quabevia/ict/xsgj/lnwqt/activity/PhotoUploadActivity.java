/*
 * Photo and document menu with four entries. open() binds each entry to a screen class: publish a
 * photo, query photos, upload a document, query documents. A tap starts that screen above this
 * menu, and the back button finishes the menu.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Photo menu: publish a photo, query photos, upload a document, query documents. Each entry opens
 * its screen above this one.
 */
public class PhotoUploadActivity extends Activity {
	private ImageButton btn_back;
	private TextView title_name;
	private LinearLayout create_photoupload_publish;
	private LinearLayout create_photoupload_read;
	private LinearLayout create_photoupload_docs;
	private LinearLayout create_doc_query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upload);
		initWidget();
	}

	/**
	 * The lookups must follow setContentView, which is called just before this method.
	 */
	private void initWidget() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		// The title uses menu_photo, the string MainActivity maps to this screen.
		title_name.setText(getResources().getString(R.string.menu_photo));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoUploadActivity.this.finish();
			}
		});
		create_photoupload_publish = (LinearLayout) findViewById(R.id.create_photoupload_publish);
		create_photoupload_read = (LinearLayout) findViewById(R.id.create_photoupload_read);
		create_photoupload_docs = (LinearLayout) findViewById(R.id.create_photoupload_docs);
		create_doc_query = (LinearLayout) findViewById(R.id.create_doc_query);
		// Each open call captures its own class in a separate listener, so the four bindings are
		// independent. A new entry needs a layout id and one more call.
		open(create_photoupload_publish, PhotoUploadPublishActivity.class);
		open(create_photoupload_read, PhotoUploadInquireActivity.class);
		open(create_photoupload_docs, DocUploadActivity.class);
		open(create_doc_query, DocQueryActivity.class);
	}

	/** A tap on entry starts screen. */
	private void open(LinearLayout entry, final Class<?> screen) {
		// screen is final so the anonymous listener can capture it; every tap starts a new
		// instance without extras.
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PhotoUploadActivity.this, screen);
				startActivity(intent);
			}
		});
	}
}
