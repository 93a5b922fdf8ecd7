/*
 * Lists recharge records, each showing its amount inside a fixed success message and the time it
 * was added.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.RechargeListItem;
import com.talmevan.base.SyBaseAdapter;

import java.util.List;

/**
 * <p>
 * 
 * @ClassName RechargeAdapter
 * @Description 充值记录列表
 */

public class RechargeAdapter extends SyBaseAdapter<RechargeListItem> {
	
	/**
	 * Both fields are reassigned on every call and refer only to the last built row.
	 */
	private TextView name;

	private TextView time;
	
	public RechargeAdapter(List<RechargeListItem> datas, Activity activity) {
		super(datas, activity);
	}

	@Override
	public long getViewItemId(int position) {
		return position;
	}

	@Override
	public View getItemView(int position, View convertView,
			ViewGroup parent, final RechargeListItem model, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_recharge, null);
		name = (TextView)view.findViewById(R.id.item_recharge_tv_name);
		time = (TextView)view.findViewById(R.id.item_recharge_tv_time);
		if(view != null){
			// The amount is inserted as returned, e.g. "50" gives "￥ 50 充值成功"; a null amount shows
			// as "null".
			name.setText("￥ " + model.getAmount() + " 充值成功");
			time.setText(model.getAdd_time());
		}
		return view;
	}

}
