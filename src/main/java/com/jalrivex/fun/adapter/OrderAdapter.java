/*
 * Renders each ZnOrder as a card with its add time, money, a nested list of its orders, and a
 * status action chosen by order status. OrderItemAdapter fills the nested list and is given the
 * ZnOrder's number. Any tap inside the nested list opens the order detail. The detail and comment
 * screens are started for a result with request code 101, so the hosting activity can react when
 * they return.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.Order;
import com.jalrivex.fun.bean.ZnOrder;
import com.jalrivex.fun.user.CommentAddActivity;
import com.jalrivex.fun.user.OrderDetailActivity;
import com.jalrivex.fun.user.OrderPayActivity;
import com.talmevan.base.SyBaseAdapter;

import java.util.List;

/**
 * <p>
 * 
 * @ClassName OrderAdapter
 * @Description 我的订单列表
 */

public class OrderAdapter extends SyBaseAdapter<ZnOrder> {

	/**
	 * These view fields are reassigned on every getItemView call and hold the views of the last
	 * built row. The listeners capture model and position instead.
	 */
	private TextView status1;

	private TextView status2;

	private TextView price;

	private TextView ordertime;

	private TextView finish;

	private ListView orderLv;

	public OrderAdapter(List<ZnOrder> datas, Activity activity) {
		super(datas, activity);
	}

	@Override
	public long getViewItemId(int position) {
		return position;
	}

	@Override
	public View getItemView(final int position, View convertView,
			final ViewGroup parent, final ZnOrder model, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_order_list, null);
		status1 = (TextView) view.findViewById(R.id.item_order_tv_status1);
		status2 = (TextView) view.findViewById(R.id.item_order_tv_status2);
		price = (TextView) view.findViewById(R.id.item_order_tv_price);
		ordertime = (TextView)view.findViewById(R.id.item_order_tv_time);
		finish = (TextView)view.findViewById(R.id.item_order_tv_finished);
		ordertime.setText(model.getAdd_time());
		price.setText(model.getMoney());
		orderLv = (ListView) view.findViewById(R.id.order_list_view_lv);
		List<Order> order = model.getOrder();
		OrderItemAdapter mAdapter = new OrderItemAdapter(order,
				super.getActivity(), model.getZorder_sn());
		orderLv.setAdapter(mAdapter);
		// Sizes the nested list to show every order at once: measured heights summed plus divider
		// height times (count − 1), e.g. two 60px rows and a 2px divider give 122.
		if (mAdapter != null) {  
		     
		        int totalHeight = 0;   
		        for (int i = 0; i < mAdapter.getCount(); i++) { 
		            View listItem = mAdapter.getView(i, null, orderLv);   
		            listItem.measure(0, 0);   
		            totalHeight += listItem.getMeasuredHeight();   
		        }   
		        ViewGroup.LayoutParams params = orderLv.getLayoutParams();   
		        params.height = totalHeight + (orderLv.getDividerHeight() * (orderLv.getCount() - 1));  
		        orderLv.setLayoutParams(params);  
		      
		   }  
		
		orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
				intent.putExtra("order_id", model.getZorder_sn());
				intent.putExtra("order_status", model.getOrder_status());
				getActivity().startActivityForResult(intent, 101);
			}
		});

		// Status 0 offers payment, 1 offers a review, 2 hides both status labels and shows the
		// finished label, and 3 shows expired. Any other value leaves the layout's default labels.
		if (model.getOrder_status() == 0) {
			status1.setText("待付款");
			status1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							OrderPayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("orderNo", model.getZorder_sn());
					intent.putExtra("totalcount", model.getCount());
					// The money string must parse as a double, e.g. "25.80" becomes 25.8, or
					// Double.valueOf throws when the label is tapped.
					intent.putExtra("totalprice",Double.valueOf(model.getMoney()));
					intent.putExtra("type", 1);
					intent.putExtra("isFromOrder",true);
					getActivity().startActivity(intent);
				}
			});
		} else if (model.getOrder_status() == 1) {
			status1.setText("待评价");
			status1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status is checked again at click time, so a model whose status changed after
					// the row was built no longer opens the review screen.
					if (model.getOrder_status() == 1) {
						Intent intent = new Intent(getActivity(),
								CommentAddActivity.class);
						intent.putExtra("order_id", model.getZorder_sn());
						intent.putExtra("order_time", model.getAdd_time());
						// This position is the ZnOrder's index in the outer list, not the inner
						// list's.
						intent.putExtra("position", position);
						getActivity().startActivityForResult(intent, 101);
					}
				}
			});
		} else if(model.getOrder_status() == 2){
			finish.setVisibility(View.VISIBLE);
			status1.setVisibility(View.GONE);
			status2.setVisibility(View.GONE);
		}else if(model.getOrder_status() == 3){
			status1.setText("已过期");
		}
		view.setTag(model);
		return view;
	}

}
