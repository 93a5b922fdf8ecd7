/*
 * Shows the help-center article list, one row per Help item with only its title; rows are inflated
 * once and reused.
 */
package com.jalrivex.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.Help;

import java.util.List;

/**
 * 
 * @ClassName: HelpAdapter 
 * @Description: 帮助中心的问题列表，每行一个标题
 */
public class HelpAdapter extends BaseAdapter {

	private List<Help> mlist;
	private Context context;

	public HelpAdapter(Context context, List<Help> list) {
		this.context = context;
		this.mlist = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, while getItem and getView assume the list is set whenever
		// the count is above zero.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout parameters on the row's root are not applied
			// from the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_help_center, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.item_help_tv_name);
		name.setText(mlist.get(position).getTitle());
		return convertView;
	}
}
