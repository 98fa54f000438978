/*
 * Binds a list of visit-plan records, each a HashMap of string fields, to the rows of a list view.
 * Inflated rows are reused through a ViewHolder stored in each row's tag. The caller supplies the
 * list at construction and can swap it with refresh, which triggers a redraw. getView fills the
 * fixed labels from map keys, then uses the "status" value to choose between an unvisited plan
 * (red status, visit fields and photo hidden) and a visited one (green status, visit date, remark
 * and an optional photo loaded by Picasso).
 */
package com.quabevia.ict.xsgj.lnwqt.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拜访计划列表的适配器
 */
public class VisitPlanListAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The adapter keeps the reference it is given, so later changes to that list show only after
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> list;
	private LayoutInflater inflater;

	public VisitPlanListAdapter(Activity activity,
			List<HashMap<String, String>> list) {
		this.activity = activity;
		this.list = list;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the backing list reference rather than copying into it, then asks attached views to
	 * rebind every row.
	 */
	public void refresh(ArrayList<HashMap<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when there is no recycled view; otherwise the holder kept in the
		// recycled view's tag supplies the same child views without another round of findViewById
		// lookups.
		if (convertView == null && list.size() != 0) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_visit_plan_list, null);
			viewHolder.text_status = (TextView) convertView
					.findViewById(R.id.item_visit_plan_list_status);
			viewHolder.text_item_name = (TextView) convertView
					.findViewById(R.id.item_visit_plan_list_item_name);
			viewHolder.text_zp_remark = (TextView) convertView
					.findViewById(R.id.item_visit_plan_list_zp_remark);
			viewHolder.text_oper_user_name = (TextView) convertView
					.findViewById(R.id.item_visit_plan_list_oper_user_name);
			viewHolder.text_oper_date = (TextView) convertView
					.findViewById(R.id.item_visit_plan_list_oper_date);
			viewHolder.text_finish_date = (TextView) convertView
					.findViewById(R.id.item_visit_plan_list_finish_date);
			viewHolder.text_zp_name = (TextView) convertView
					.findViewById(R.id.item_visit_plan_list_zp_name);
			viewHolder.text_visit_date = (TextView) convertView
					.findViewById(R.id.item_visit_plan_list_visit_date);
			viewHolder.text_visit_remark = (TextView) convertView
					.findViewById(R.id.item_visit_plan_list_visit_remark);
			viewHolder.img_tp1 = (ImageView) convertView
					.findViewById(R.id.item_visit_plan_list_tp1);
			// Storing the holder in the tag is what lets the else branch recover it when this row
			// view is recycled.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// String concatenation turns a missing value into the text "null" rather than passing null
		// to setText; the labelled fields below behave the same way.
		viewHolder.text_status.setText(list.get(position).get("status_info") + "");
		viewHolder.text_item_name.setText("产品名称:"
				+ list.get(position).get("item_name"));
		viewHolder.text_zp_remark.setText("拜访计划备注:"
				+ list.get(position).get("zp_remark"));
		viewHolder.text_oper_user_name.setText("计划创建人:"
				+ list.get(position).get("oper_user_name"));
		viewHolder.text_oper_date.setText("计划创建时间:"
				+ list.get(position).get("oper_date"));
		viewHolder.text_finish_date.setText("计划完成时间:"
				+ list.get(position).get("finish_date"));
		viewHolder.text_zp_name.setText("计划执行人:"
				+ list.get(position).get("zp_name"));

		// Status "N" marks a plan not yet visited, and any other value is treated as visited.
		// Because row views are recycled, both branches set colour and visibility explicitly, so a
		// reused row never keeps the previous row's state.
		if (list.get(position).get("status").equals("N")) {
			viewHolder.text_status.setTextColor(Color.rgb(255, 0, 0));
			viewHolder.text_visit_date.setVisibility(View.GONE);
			viewHolder.text_visit_remark.setVisibility(View.GONE);
			viewHolder.img_tp1.setVisibility(View.GONE);
		} else {
			viewHolder.text_status.setTextColor(Color.rgb(0, 255, 0));
			viewHolder.text_visit_date.setVisibility(View.VISIBLE);
			viewHolder.text_visit_remark.setVisibility(View.VISIBLE);
			viewHolder.text_visit_date.setText("实际拜访时间:"
					+ list.get(position).get("visit_date"));
			viewHolder.text_visit_remark.setText("拜访备注:"
					+ list.get(position).get("visit_remark"));
			//显示图片
			if (list.get(position).get("tp1").equals("")) {
				viewHolder.img_tp1.setVisibility(View.GONE);
			} else {
				// A non-empty tp1 is used as the image location, with grey_bg shown while loading
				// and when the load fails.
				String imageUrl_visit = list.get(position).get("tp1");
				viewHolder.img_tp1.setVisibility(View.VISIBLE);
				Picasso.with(activity.getApplicationContext()).load(imageUrl_visit).placeholder(R.drawable.grey_bg).error(R.drawable.grey_bg).into(viewHolder.img_tp1);
			}
		}
		return convertView;
	}

	class ViewHolder {
		public TextView text_status;
		public TextView text_item_name;
		public TextView text_zp_remark;
		public TextView text_oper_user_name;
		public TextView text_oper_date;
		public TextView text_finish_date;
		public TextView text_zp_name;
		public TextView text_visit_date;
		public TextView text_visit_remark;
		public ImageView img_tp1;
	}
}
