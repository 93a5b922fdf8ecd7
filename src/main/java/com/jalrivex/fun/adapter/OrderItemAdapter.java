/*
 * Fills one row per Order with the same order number given at construction, the goods amount, the
 * category name and a comma-joined list of goods names.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.Order;
import com.jalrivex.fun.bean.OrderItem;
import com.talmevan.base.SyBaseAdapter;

import java.util.List;

public class OrderItemAdapter extends SyBaseAdapter<Order>{

	
	private TextView goods;
	
	private TextView orderno;
	
	private TextView price;
	
	private TextView cat_name;
	
	private String orderId;
	
	public OrderItemAdapter(List<Order> datas, Activity activity,String order_sn) {
		super(datas, activity);
		orderId = order_sn;
	}

	@Override
	public long getViewItemId(int position) {
		return position;
	}

	@Override
	public View getItemView(int position, View convertView,
			ViewGroup parent, Order model, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.order_list_item_, null);
		cat_name = (TextView)view.findViewById(R.id.cat_name);
		goods = (TextView)view.findViewById(R.id.item_order_tv_goods);
		orderno = (TextView)view.findViewById(R.id.item_order_tv_orderno);
		price = (TextView)view.findViewById(R.id.item_order_tv_price);
		orderno.setText(orderId);
		price.setText(model.getGoods_amount());
		// Names are joined with a trailing comma that is then cut off, e.g. goods A and B give
		// "A,B". An empty goods list gives an empty string, but a null list throws.
		String orderGoods = "";
		for(OrderItem item : model.getGoods()){
			orderGoods = orderGoods + item.getGoods_name()+",";
		}
		if(orderGoods.endsWith(",")){
			orderGoods = orderGoods.substring(0, orderGoods.length()-1);
		}
		goods.setText(orderGoods);
		cat_name.setText(model.getCat_name());
		view.setTag(model);
		return view;
	}

}
