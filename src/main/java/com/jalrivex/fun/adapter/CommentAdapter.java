/*
 * Displays shop comments as rows with a masked user name, time, content and score. Each getView
 * call inflates a new row from the stored context and fills it from the ShopComment at that
 * position, reassigning the TextView fields each time. refresh() redraws the list after the caller
 * changes the list passed to the constructor.
 */
package com.jalrivex.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.ShopComment;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<ShopComment> mlist;
	private Context context;
	private TextView uname,time,content,avgfenshu;
	
	public CommentAdapter(Context context, List<ShopComment> list) {
		this.mlist = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView still index it directly.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comment, null);
			uname 		=  (TextView) convertView.findViewById(R.id.item_comment_tv_uname);
			time 		=  (TextView) convertView.findViewById(R.id.item_comment_tv_time);
			content 	=  (TextView) convertView.findViewById(R.id.item_comment_tv_content);
			avgfenshu 	=  (TextView) convertView.findViewById(R.id.item_comment_tv_avgfenshu);
		
		if (convertView!=null) {
			// The user name must be non-null, because its length is read to pick the masking
			// branch.
			String username =mlist.get(position).getUser_name();
			// Keeps the first 3 and last 2 characters, e.g. "abcdefg" becomes "abc***fg"; a name
			// shorter than 3 characters is kept whole before the stars. Names of 3 or 4 characters
			// may show overlapping characters.
			uname.setText(username.length() < 3 ? username + "***" : ""+username.substring(0, 3)+"***"+username.substring(username.length()-2, username.length()));
			time.setText(mlist.get(position).getAdd_time());
			content.setText(mlist.get(position).getContent());
			// The score text from getAvgfenshu is shown exactly as stored.
			avgfenshu.setText(mlist.get(position).getAvgfenshu());

		}
		return convertView;
	}
	public void refresh(){
		notifyDataSetChanged();
	}
}
