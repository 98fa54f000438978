package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opens a document from DocListActivity: the WebView loads the extra "url".
 */
public class LoadUrlPageActivity extends Activity {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_url_page);
		wv = (WebView) findViewById(R.id.wv);
		wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
