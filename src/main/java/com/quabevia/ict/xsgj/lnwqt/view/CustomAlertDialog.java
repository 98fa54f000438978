/*
 * Wraps a themed Dialog around the dialog_alert layout and exposes setters that write straight
 * into its four views. The constructor looks up those views before any setter can run, and each
 * setter uses the fields it fills. Positive text and listener go to the left button and negative
 * ones to the right, and setting either again replaces the earlier text and listener.
 */
package com.quabevia.ict.xsgj.lnwqt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.R;

/**
 * A confirmation dialog with a title, a message and up to two buttons; a button shows only once
 * its listener is set.
 */
public class CustomAlertDialog extends Dialog {
	private TextView dialog_title;
	private TextView dialog_content;
	private Button dialog_left_btn;
	private Button dialog_right_btn;

	public CustomAlertDialog(Context context) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.dialog_alert);
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_content = (TextView) findViewById(R.id.dialog_content);
		dialog_left_btn = (Button) findViewById(R.id.dialog_left_btn);
		dialog_right_btn = (Button) findViewById(R.id.dialog_right_btn);
	}

	/**
	 * Overrides Dialog.setTitle so the text goes to the layout's own title view instead of the
	 * window title.
	 */
	public void setTitle(CharSequence title) {
		dialog_title.setText(title);
	}

	public void setMessage(CharSequence message) {
		dialog_content.setText(message);
	}

	/**
	 * The positive button is the left one; the visibility call makes it appear even if the layout
	 * starts it hidden.
	 */
	public void setOnPositiveButton(CharSequence text, View.OnClickListener listener) {
		dialog_left_btn.setText(text);
		dialog_left_btn.setOnClickListener(listener);
		dialog_left_btn.setVisibility(View.VISIBLE);
	}

	public void setOnNegativeButton(CharSequence text, View.OnClickListener listener) {
		dialog_right_btn.setText(text);
		dialog_right_btn.setOnClickListener(listener);
		dialog_right_btn.setVisibility(View.VISIBLE);
	}
}
