/*
 * Binds a list of string maps, one per order, to rows that show the product, specification,
 * ordering customer, quantity with unit and price, and a remark. Row views come from
 * item_order_list and are cached in a ViewHolder tag, so only the first build of a row searches
 * the layout. refresh swaps in a new list and tells the list view to redraw.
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
 * 订单信息列表Adapter
 * 
 */
public class OrderListAdapter extends BaseAdapter {

	private Activity activity;
	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;

	public OrderListAdapter(Activity activity, List<HashMap<String, String>> list) {
		this.activity = activity;
		this.list = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
     
	/**
	 * The given list replaces the old one by reference, and the notify makes the list view re-read
	 * the count and rebuild the visible rows.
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
		// Returns the position itself, not the order map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// Inflation happens only when there is no recycled view; otherwise the holder stored by
		// setTag on that view is reused.
		if (convertView == null && list.size() != 0) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order_list, null);
			viewHolder.text_product_name = (TextView) convertView.findViewById(R.id.item_order_list_product_name); 
			viewHolder.text_product_standard_name = (TextView) convertView.findViewById(R.id.item_order_list_product_standard_name); 
			viewHolder.text_item_name = (TextView) convertView.findViewById(R.id.item_order_list_item_name); 
			viewHolder.text_price_ordernumber_unit_name = (TextView) convertView.findViewById(R.id.item_order_list_price_ordernumber_unit_name); 
			viewHolder.text_order_remark = (TextView) convertView.findViewById(R.id.item_order_list_order_remark); 
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The product name is shown without a label. Appending "" turns a missing value into the
		// text "null" rather than passing null to setText.
		viewHolder.text_product_name.setText(list.get(position).get("product_name")+"");
		viewHolder.text_product_standard_name.setText("产品规格:"+list.get(position).get("product_standard_name"));
		viewHolder.text_item_name.setText("下单客户:"+list.get(position).get("item_name"));
		// Quantity, unit and price share one field. For example, order_number 5, unit "box" and
		// price 12 give the quantity label, then 5(box), two spaces, the price label and 12.
		viewHolder.text_price_ordernumber_unit_name.setText("数量(单位):"+list.get(position).get("order_number")+"("+list.get(position).get("unit")+")  价格:"+list.get(position).get("price"));
		// A remark stored as the literal text "null" is shown as empty, leaving only the label.
		viewHolder.text_order_remark.setText("备注:"+(list.get(position).get("order_remark").equals("null")?"":list.get(position).get("order_remark")));
		
		return convertView;
	}

	class ViewHolder {
		public TextView text_product_name;
		public TextView text_product_standard_name;
		public TextView text_item_name;
		public TextView text_price_ordernumber_unit_name;
		public TextView text_order_remark;
	}
}
