/*
 * Lists the items of one order: each reused row shows a name, a price prefixed with ￥ and a count
 * followed by 份, taken straight from the OrderDish strings.
 */
package com.jalrivex.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.OrderDish;

import java.util.List;

/**
 * 
 * @ClassName: OrderDishAdapter 
 * @Description: 订单详情里的商品列表：名称、价格、份数
 */
public class OrderDishAdapter extends BaseAdapter {

	private List<OrderDish> mlist;
	private Context context;

	public OrderDishAdapter(Context context, List<OrderDish> list) {
		this.context = context;
		this.mlist = list;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_dish, null);
		}
		// Views are looked up on every bind, reused or not, so the row layout must contain all
		// three ids.
		TextView name = (TextView) convertView.findViewById(R.id.item_order_dish_tv_name);
		TextView price = (TextView) convertView.findViewById(R.id.item_order_dish_tv_price);
		TextView num = (TextView) convertView.findViewById(R.id.item_order_dish_tv_num);
		OrderDish dish = mlist.get(position);
		name.setText(dish.getGoods_name());
		// Values are shown as sent with no formatting: goods_price "12.50" shows ￥12.50 and
		// goods_number "2" shows 2份.
		price.setText("￥" + dish.getGoods_price());
		num.setText(dish.getGoods_number() + "份");
		return convertView;
	}

	/**
	 * Call after changing the list passed to the constructor; the adapter keeps that same list
	 * object.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}
}
