package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * A bare spinning ring shown while an image downloads.
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.ImageloadingDialogStyle);
		setContentView(R.layout.dialog_imageloading);
	}
}
