/*
 * Lists buildings as plain text rows, one per Builder, with no click handling; each row keeps its
 * model as the view tag.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrivex.fun.HaveOpenBuilderActivity;
import com.jalrivex.fun.R;
import com.talmevan.base.SyBaseAdapter;

import java.util.List;

public class OpenBuilderAdapter extends  SyBaseAdapter<HaveOpenBuilderActivity.Builder>{

	public OpenBuilderAdapter(List<HaveOpenBuilderActivity.Builder> datas, Activity activity) {
		super(datas, activity);
	}

	@Override
	public long getViewItemId(final int position) {
		return position;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent,
			final HaveOpenBuilderActivity.Builder model, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_have_open_builder_list,null);
		TextView name = (TextView)view.findViewById(R.id.builder_name);
		// If getBuilding returns null, the concatenation shows "null" instead of throwing.
		name.setText(model.getBuilding() + "");
		view.setTag(model);
		return view;
	}

}
