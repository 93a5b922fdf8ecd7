/*
 * Shows a list of plain strings, one per row, each in a newly inflated item layout whose single
 * TextView gets the string. refresh() redraws the list after the caller has changed the list it
 * passed in.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.talmevan.base.SyBaseAdapter;

import java.util.List;

public class AddressDsAdapter extends SyBaseAdapter<String> {

	public AddressDsAdapter(List<String > data,Activity activity){
		super(data,activity);
	}
	public void refresh(){
		notifyDataSetChanged();
	}
	@Override
	public long getViewItemId(int pos) {
		
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getItemView(int pos,View view, ViewGroup parent, String model,LayoutInflater inflater) {
		
		view =inflater.inflate(R.layout.item_ds_list, null);
		TextView dsName = (TextView) view.findViewById(R.id.address_ds_item);
		
		dsName.setText(model);
		return view;
	}

}
