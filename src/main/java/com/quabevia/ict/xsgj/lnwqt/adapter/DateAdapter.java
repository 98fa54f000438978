/*
 * Supplies the cells of a menu grid from a list of strings, where each entry is a menu label, null
 * or the text "none". getView gives each label that equals one of the menu string resources its
 * own icon. It shows a null entry as a "+" cell and a "none" entry as a blank cell. isEnabled
 * makes only the "none" cells unclickable. exchange swaps two entries in the backing list in
 * place, and the grid reflects the new order the next time it builds its cells.
 */
package com.quabevia.ict.xsgj.lnwqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.R;

import java.util.ArrayList;

public class DateAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<String> lstDate;

	/**
	 * Both fields are overwritten on every getView call, so they always refer to the views of the
	 * most recently built cell.
	 */
	public TextView txtAge;
	public ImageView img_item;

	public DateAdapter(Context context, ArrayList<String> lstDate) {
		this.context = context;
		this.lstDate = lstDate;
	}

	public int getCount() {
		return lstDate.size();
	}

	/**
	 * 根据位置得到对应的日期
	 */
	public Object getItem(int position) {
		// Returns the raw entry, which may be null or "none", not the displayed text.
		return lstDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 交换数据
	 */
	public void exchange(int startPosition, int endPosition) {
		// Both items are read before any change, because the first add/remove pair overwrites the
		// slot at startPosition.
		String endItem = (String) getItem(endPosition);
		String startItem = (String) getItem(startPosition);

		// Each add-then-remove pair replaces one slot: add shifts the old item to index+1, which
		// is then removed. For [A,B,C] and exchange(0,2): add(0,C) gives [C,A,B,C], remove(1)
		// gives [C,B,C], add(2,A) gives [C,B,A,C], remove(3) gives [C,B,A].
		lstDate.add(startPosition, endItem);
		lstDate.remove(startPosition + 1);

		lstDate.add(endPosition, startItem);
		lstDate.remove(endPosition + 1);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is not used, so nothing carries
		// over from a recycled cell.
		View view = LayoutInflater.from(context).inflate(R.layout.item_main,
				null);
		txtAge = (TextView) view.findViewById(R.id.txt_userAge);
		img_item = (ImageView) view.findViewById(R.id.img_item);
	
		// The null test comes first because every later branch calls equals on the entry, which
		// would throw on null.
		if (lstDate.get(position) == null) {
			txtAge.setText("+");
			img_item.setVisibility(View.GONE);
			txtAge.setBackgroundResource(R.drawable.red);
			txtAge.setPadding(0, 0, 0, 0);
		} else if (lstDate.get(position).equals("none")) {
			txtAge.setText("");
			txtAge.setBackgroundDrawable(null);
			img_item.setVisibility(View.GONE);
		} else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_locate))) {
			// Each label branch shows the label and sets the matching icon as the image
			// background. A label equal to no menu resource matches no branch, and its views keep
			// their inflated state.
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.location);
		} else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_sign))) {
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.sign);
		} else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_photo))) {
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.photo);
		} else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_notice))) {
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.book);
		} else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_daily_work))) {
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.workdaily);
		} else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_customer_manage))) {
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.mycustomer);	
		} else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_finance_appapprove))) {
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.book);	
		}else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_technical_exchange))) {
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.suggestionbox);
		} else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_order_manage))) {
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.jqxj);
		} else if (lstDate.get(position).equals(
				context.getResources().getString(R.string.menu_config))) {
			txtAge.setText(lstDate.get(position));
			img_item.setBackgroundResource(R.drawable.setting);
		}

		// The tag holds the shown text: "+" for null, "" for "none", or the label otherwise. This
		// lets the cell's text be read back from the view alone.
		view.setTag(txtAge.getText().toString());
		return view;
	}

	public boolean isEnabled(int position) {
		// Null cells stay clickable; only an entry exactly equal to "none" disables its cell.
		if (lstDate.get(position) == null) {
			return true;
		} else if (lstDate.get(position).equals("none")) {
			return false;
		} else {
			return true;
		}
	}
}
