/*
 * Inflates the loading layout, starts its rotating animation and puts the layout's dialog_view
 * into a new Dialog that cannot be cancelled. The caller has to show and dismiss it. Each call
 * builds a fresh dialog and keeps no reference to it.
 */
package com.quabevia.ict.xsgj.lnwqt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.R;

/**
 * The loading dialog shown while a request runs: a turning image above a short message.
 */
public class MyProgressDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated with no parent, so the layout parameters come from the setContentView call
		// below.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The back key cannot close it; the code that showed it has to dismiss it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
