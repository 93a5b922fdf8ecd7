/*
 * Lists Builder records by showing only each one's building name in a newly inflated row. The data
 * list and activity go to SyBaseAdapter through the constructor, and row ids equal positions.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.Builder;
import com.talmevan.base.SyBaseAdapter;

import java.util.List;

public class BuilderAdapter extends SyBaseAdapter<Builder>{


	public BuilderAdapter(List<Builder> data,Activity activity){
		super(data,activity);
	}
	
	@Override
	public long getViewItemId(int pos) {
		return pos;
	}


	@Override
	public View getItemView(int pos,View view, ViewGroup parent, Builder model,LayoutInflater inflater) {
		
		view = inflater.inflate(R.layout.item_builder_list, null);
		TextView name = (TextView) view.findViewById(R.id.builder_name);
		name.setText(model.getBuilding());
		return view;
	}

}
