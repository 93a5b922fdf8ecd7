/*
 * Shows a list of labels as radio buttons, with only the one at mSelect checked. A click moves the
 * selection, rebuilds the cells and broadcasts the chosen index under the action
 * "letsgo_OrderFragment_br" for any registered receiver.
 */
package com.jalrivex.fun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.jalrivex.fun.R;

import java.util.List;

/**
 * 
 * @ClassName: GridViewAdapter 
 * @Description: 类型选择按钮的适配器
 */
public class GridViewAdapter extends BaseAdapter {
	
	Context context;
	
	RadioButton radio;
	
	/**
	 * Index of the checked button; it is set by the constructor and changed only by refresh.
	 */
	int mSelect = 0;
	
	List<String> mlist;

	public GridViewAdapter(Context mContext,List<String> list,int select) {
		this.context = mContext;
		this.mlist = list;
		mSelect = select;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		// A new view is inflated on every call.
		View view = LayoutInflater.from(context).inflate(R.layout.item_type, null);
		// radio is reassigned on each call and so only holds the last built button. Each listener
		// instead carries its own position.
		radio = (RadioButton)view.findViewById(R.id.item_type_rb);
		radio.setText(mlist.get(position).toString());
		if(mSelect == position){
			radio.setChecked(true);
		}else{
			radio.setChecked(false);
		}
		radio.setOnClickListener(new viewClick(position));
		return view;
	}
	
	
	/**
	 * 点击后刷新适配器
	 * @param position
	 */
	public void refresh(int position){
		// Clicking the already selected button changes nothing and skips the redraw. Any other
		// accepted position becomes the selection, and all cells are rebuilt so only the new one
		// is checked.
		if(position == mSelect){
			return;
		}else{
			if(position <= getCount()){
				mSelect = position;
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 发送广播
	 * @param currentPosition
	 */
	public void sendBroadCast(int currentPosition){
		// Receivers read the chosen index from the "currentPosition" extra.
		Intent intent = new Intent("letsgo_OrderFragment_br");
		intent.putExtra("currentPosition", currentPosition);
		context.sendBroadcast(intent);
	}

	
	private class viewClick implements android.view.View.OnClickListener{
		
		int currentPosition  = 0;
		
		public viewClick(int position){
			this.currentPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			refresh(currentPosition);
			sendBroadCast(currentPosition);
		}
		
	}

}
