/*
 * Binds a list of Address records to rows that show the consignee, the mobile number and the
 * address. getItemView inflates a fresh row on every call and ignores the view passed in, so rows
 * are never recycled.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.Address;
import com.talmevan.base.SyBaseAdapter;

import java.util.List;

public class AddressAdapter  extends  SyBaseAdapter<Address>{

	/**
	 * These three fields are overwritten on each getItemView call, so they only ever point at the
	 * most recently built row.
	 */
	private TextView name,tel,address;
	public AddressAdapter(Activity activity,List<Address> data){
		super(data,activity);
	}
	
	public void refresh(){
		this.notifyDataSetChanged();
	}
	@Override
	public long getViewItemId(int pos) {
		// Row ids are just positions, so an id follows the index and not the Address when the list
		// changes.
		return pos;
	}

	@Override
	public View getItemView(int pos,View view, ViewGroup group, Address model,LayoutInflater inflater) {
		
		view =inflater.inflate(R.layout.item_user_address, null);
		name = (TextView) view.findViewById(R.id.item_address_tv_name);
		tel  = (TextView) view.findViewById(R.id.item_address_tv_tel);
		address = (TextView) view.findViewById(R.id.item_address_tv_address);
		if (view!=null) {
			
			name.setText(model.getConsignee());
			tel.setText(model.getMobile());
			address.setText(model.getAddress());
		}
		return view;
	}

}
