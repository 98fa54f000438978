package com.quabevia.ict.xsgj.lnwqt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;

import java.util.List;

/**
 * Builds each row in code, with no layout resource.
 */
public class SpinnerAdapter extends BaseAdapter {

	private List<SpinnerData> myList;

	private Context context;

	public SpinnerAdapter(Context context, List<SpinnerData> myList) {
		this.context = context;
		this.myList = myList;
	}

	public int getCount() {

		return myList.size();

	}

	public Object getItem(int position) {

		return myList.get(position);

	}

	public long getItemId(int position) {

		return position;

	}

	/**
	 * convertView is ignored, so every call builds a new row view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		SpinnerData myListItem = myList.get(position);

		return new MyAdapterView(context, myListItem);

	}

	// Within the MyAdapterView I create two TextView objects having a
	// LinearLayout object as the Root container
	// as this will present the data within the elements of this container
	class MyAdapterView extends LinearLayout {
		public static final String LOG_TAG = "SpinnerAdapterView";

		public MyAdapterView(Context context, SpinnerData myListItem) {
			super(context);
			this.setOrientation(HORIZONTAL);

			// Creates value of Name field and put it in the LinearLayout

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margins are in pixels: 10 left, 6 top, 0 right, 5 bottom.
			params.setMargins(10, 6, 0, 5); // int left, int top, int right, int
											// bottom

			TextView name = new TextView(context);

			name.setText(myListItem.getText());
			name.setTextColor(Color.BLACK);
			name.setTextSize(18.0f);

			this.addView(name, params);

			// End Creates value of Name field and put it in the LinearLayout

			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);

			// The value view is added as the second child and then set to GONE. It takes no space,
			// and only the label shows.
			TextView pcode = new TextView(context);
			pcode.setText(myListItem.getValue());
			pcode.setTextColor(Color.BLACK);
			this.addView(pcode, params);
			pcode.setVisibility(GONE);

		}

	}

}
