/*
 * Binds a list of string maps describing uploaded documents to rows. Each row shows the title,
 * attachment note, a fixed open prompt, the uploader, the uploader's department and the upload
 * time. The six TextViews are looked up from item_doc_list once per row view and kept in a
 * ViewHolder tag. Every call then rewrites all six fields from the map at the position. refresh
 * replaces the backing list and tells the list view to redraw.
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
 * 单据列表Adapter
 * 
 */
public class DocListAdapter extends BaseAdapter {

	private Activity activity;
	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;

	public DocListAdapter(Activity activity, List<HashMap<String, String>> list) {
		this.activity = activity;
		this.list = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
     
	/**
	 * The list is swapped by reference, not merged or copied. The notify makes the list view
	 * re-read getCount and rebuild the visible rows from the new data.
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
		// Returns the position itself rather than the map, so callers that need the document's
		// values read them from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// A row and its holder are created only when no recycled view is given. A recycled view
		// already carries its holder in the tag set below.
		if (convertView == null && list.size() != 0) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_doc_list, null);
			viewHolder.text_title = (TextView) convertView.findViewById(R.id.item_doc_list_title); 
			viewHolder.text_content = (TextView) convertView.findViewById(R.id.item_doc_list_content); 
			viewHolder.text_filename = (TextView) convertView.findViewById(R.id.item_doc_list_filename); 
			viewHolder.text_employee_name = (TextView) convertView.findViewById(R.id.item_doc_list_employee_name); 
			viewHolder.text_department_name = (TextView) convertView.findViewById(R.id.item_doc_list_department_name); 
			viewHolder.text_oper_date = (TextView) convertView.findViewById(R.id.item_doc_list_oper_date); 
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_title.setText("标题:"+list.get(position).get("title"));
		viewHolder.text_content.setText("附件说明:"+list.get(position).get("content"));
		// This field always shows the same fixed prompt; no map value is read for it.
		viewHolder.text_filename.setText("点击打开");
		viewHolder.text_employee_name.setText("上报人员:"+list.get(position).get("employee_name"));
		// A department stored as the literal text "null" is shown as empty after the label, while
		// other values appear as given.
		viewHolder.text_department_name.setText("上报人部门:"+(list.get(position).get("department_name").equals("null")?"":list.get(position).get("department_name")));
		viewHolder.text_oper_date.setText("上传时间:"+list.get(position).get("oper_date"));
		
		return convertView;
	}

	class ViewHolder {
		public TextView text_title;
		public TextView text_content;
		public TextView text_filename;
		public TextView text_employee_name;
		public TextView text_department_name;
		public TextView text_oper_date;
	}
}
