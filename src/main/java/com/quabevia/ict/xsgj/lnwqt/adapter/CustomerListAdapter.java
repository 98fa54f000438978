/*
 * Binds a list of string maps, one per customer, to list rows that show the customer name,
 * address, contact person and phone, each after a fixed label prefix. A row's four TextViews are
 * looked up only when a row is first built. They are cached in a ViewHolder stored as the row's
 * tag, so recycled rows only get their text rewritten. refresh swaps the whole backing list and
 * tells the list view to redraw.
 */
package com.quabevia.ict.xsgj.lnwqt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 客户信息列表Adapter
 * 
 */
public class CustomerListAdapter extends BaseAdapter {

	private Activity activity;
	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;

	public CustomerListAdapter(Activity activity, List<HashMap<String, String>> list) {
		this.activity = activity;
		this.list = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
     
	/**
	 * The new list is taken by reference, not copied, and replaces the old one completely; the
	 * later notify makes the list view ask for count and rows again.
	 */
	public void refresh(ArrayList<HashMap<String, String>> data) {
		list = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the row's map. Callers that need
		// the data read it from the list they supplied.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// A new row and holder are built only when there is no view to recycle. Otherwise the
		// holder that setTag attached to the recycled row is reused.
		if (convertView == null && list.size() != 0) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_customer_list, null);
			viewHolder.text_item_name = (TextView) convertView.findViewById(R.id.item_customer_list_item_name); 
			viewHolder.text_address = (TextView) convertView.findViewById(R.id.item_customer_list_address); 
			viewHolder.text_item_link = (TextView) convertView.findViewById(R.id.item_customer_list_item_link); 
			viewHolder.text_item_phone = (TextView) convertView.findViewById(R.id.item_customer_list_item_phone); 
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_item_name.setText(list.get(position).get("item_name")+"");
		viewHolder.text_address.setText("地址:"+list.get(position).get("address"));
		// This is the text the name field ends up showing, because it is the last setText on that
		// field.
		viewHolder.text_item_name.setText("下单客户:"+list.get(position).get("item_name"));
		// Contact and phone values equal to the literal text "null" are shown as empty. For
		// example, item_link "null" leaves only the label in the contact field.
		viewHolder.text_item_link.setText("单位联系人:"+(list.get(position).get("item_link").equals("null")?"":list.get(position).get("item_link")));
		viewHolder.text_item_phone.setText("联系电话:"+(list.get(position).get("item_phone").equals("null")?"":list.get(position).get("item_phone")));
		
		return convertView;
	}

	class ViewHolder {
	public TextView text_item_name;
	public TextView text_address;
	public TextView text_item_link;
	public TextView text_item_phone;
	
	}
}
