package com.quabevia.ict.xsgj.lnwqt.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * A checklist of items with OK and cancel buttons. The ticks are kept in the array passed in,
 * so they stay from one showing to the next.
 */
public class MultiChoicDialog {
	private final AlertDialog.Builder builder;
	private final boolean[] selectItem;

	public MultiChoicDialog(Context context, List<String> items, boolean[] selectItem) {
		this.selectItem = selectItem;
		builder = new AlertDialog.Builder(context)
				.setMultiChoiceItems(items.toArray(new String[0]), selectItem,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								MultiChoicDialog.this.selectItem[which] = isChecked;
							}
						})
				.setNegativeButton("取消", null);
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
		builder.setPositiveButton("确定", listener);
	}

	/** The ticks by item index. */
	public boolean[] getSelectItem() {
		return selectItem;
	}

	public void show() {
		builder.show();
	}
}
