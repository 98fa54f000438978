/*
 * Shows daily-work MsgData records as rows with five text fields: title, content, operator,
 * department and date. getView inflates dailywork_listitem only when no recycled view is given. It
 * caches the five TextViews in a ViewHolder tag and then copies the record at the position into
 * them. The constructor keeps the caller's list by reference, so count and items follow whatever
 * that list holds.
 */
package com.quabevia.ict.xsgj.lnwqt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.DailyWorkListDetailActivity;
import com.quabevia.ict.xsgj.lnwqt.activity.R;

import java.util.ArrayList;

/**
 * 日常工作MsgData详情数据Item适配器类
 * 
 */
public class DailyWorkDetailsAdapter extends BaseAdapter {

	/**
	 * This empty list is replaced by the constructor argument, so the adapter works on the
	 * caller's list.
	 */
	private ArrayList<DailyWorkListDetailActivity.MsgData> msgList = new ArrayList<DailyWorkListDetailActivity.MsgData>();
	private LayoutInflater mInflater = null;
	@SuppressWarnings("unused")
	private Context mContext;

	public DailyWorkDetailsAdapter(Context context, ArrayList<DailyWorkListDetailActivity.MsgData> msg) {
		super();
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.msgList = msg;
		mContext = context;
	}

	@Override
	public int getCount() {
		return msgList.size();

	}

	@Override
	public Object getItem(int position) {
		// Unlike the map-based list adapters, this returns the MsgData record itself rather than
		// the position.
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the findViewById lookups happen once per row view. Later calls with a
		// recycled view read the cached holder back from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dailywork_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.mTitle = ((TextView) convertView.findViewById(R.id.tablenametext01_msg_collect_details));
			viewHolder.mContent = ((TextView) convertView.findViewById(R.id.tablenametext02_msg_collect_details));
			viewHolder.mOperator = ((TextView) convertView.findViewById(R.id.tablenametext03_msg_collect_details));
			viewHolder.mDepart = ((TextView) convertView.findViewById(R.id.tablenametext04_msg_collect_details));
			viewHolder.mOperDate = ((TextView) convertView.findViewById(R.id.tablenametext05_msg_collect_details));
			convertView.setTag(viewHolder);
		} else {
			// 如果有convertView，则把convertView作为那个我们之前加载好的那个listView进行使用，然后在后面找到需要的组件即可
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All five fields are rewritten on every call, so a recycled row never keeps text from the
		// record it showed before.
		DailyWorkListDetailActivity.MsgData msgItem = msgList.get(position);
		viewHolder.mTitle.setText(msgItem.title);
		viewHolder.mContent.setText(msgItem.content);
		viewHolder.mDepart.setText(msgItem.depart);
		viewHolder.mOperator.setText(msgItem.operator);
		viewHolder.mOperDate.setText(msgItem.oper_date);

		return convertView;
	}

	private class ViewHolder {
		TextView mTitle;
		TextView mContent;
		TextView mDepart;
		TextView mOperator;
		TextView mOperDate;

	}

}
