/*
 * Shows expense request records, each a map of string values, as rows with seven text fields:
 * cost, reason, date, department, proposer, status and operation date. getView inflates
 * listitem_finance_expstate_query only when convertView is missing. It stores the seven TextViews
 * in a ViewHolder tag, then fills every field from the map at the position using fixed keys. The
 * constructor keeps the caller's list by reference, so count and rows follow that list.
 */
package com.quabevia.ict.xsgj.lnwqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FinanceExpQueryAdapter extends BaseAdapter {

	/**
	 * The empty list here is replaced by the constructor argument.
	 */
	private ArrayList<HashMap<String, String>> msgList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater mInflater = null;

	public FinanceExpQueryAdapter(Context context,
			ArrayList<HashMap<String, String>> msg) {
		super();
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.msgList = msg;
	}

	public int getCount() {
		return this.msgList.size();
	}

	public Object getItem(int position) {
		// Returns the row's map itself, so callers get the same keys getView reads.
		return msgList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The layout is inflated and searched only for a new row; a recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_finance_expstate_query, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_cost = ((TextView) convertView
					.findViewById(R.id.tablenametext01_finance_details));
			viewHolder.tv_reason = ((TextView) convertView
					.findViewById(R.id.tablenametext02_finance_details));
			viewHolder.tv_date = ((TextView) convertView
					.findViewById(R.id.tablenametext03_finance_details));
			viewHolder.tv_dep = ((TextView) convertView
					.findViewById(R.id.tablenametext04_finance_details));
			viewHolder.tv_proposer = ((TextView) convertView
					.findViewById(R.id.tablenametext05_finance_details));
			viewHolder.tv_status = ((TextView) convertView
					.findViewById(R.id.tablenametext06_finance_details));
			viewHolder.tv_oper_date = ((TextView) convertView
					.findViewById(R.id.tablenametext07_finance_details));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each field is set from its own key on every call, so a recycled row shows only this
		// record's values.
		HashMap<String, String> expState = msgList.get(position);
		viewHolder.tv_cost.setText(expState.get("cost"));
		viewHolder.tv_reason.setText(expState.get("reason"));
		viewHolder.tv_date.setText(expState.get("date"));
		viewHolder.tv_dep.setText(expState.get("dep"));
		viewHolder.tv_proposer.setText(expState.get("proposer"));
		viewHolder.tv_status.setText(expState.get("status"));
		viewHolder.tv_oper_date.setText(expState.get("oper_date"));

		return convertView;
	}

	private class ViewHolder {
		TextView tv_cost;
		TextView tv_reason;
		TextView tv_date;
		TextView tv_dep;
		TextView tv_proposer;
		TextView tv_status;
		TextView tv_oper_date;
	}
}
