/*
 * Builds one row per OpenBuilder showing the building, how many people have joined, how many are
 * still needed out of 30, and a progress bar. Its join button opens AppyJoinActivity for that
 * building.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrivex.fun.AppyInfoActivity;
import com.jalrivex.fun.AppyJoinActivity;
import com.jalrivex.fun.R;
import com.talmevan.base.SyBaseAdapter;

import java.util.List;

public class HaveOpenBuilderAdapter extends  SyBaseAdapter<AppyInfoActivity.OpenBuilder>{

	public HaveOpenBuilderAdapter(List<AppyInfoActivity.OpenBuilder> datas, Activity activity) {
		super(datas, activity);
	}

	@Override
	public long getViewItemId(final int position) {
		return position;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent,
			final AppyInfoActivity.OpenBuilder model, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_builders_list,null);
		TextView name = (TextView)view.findViewById(R.id.builder_name);
		TextView num = (TextView)view.findViewById(R.id.people_num);
		TextView remaing = (TextView)view.findViewById(R.id.people_remaing);
		ProgressBar bar = (ProgressBar)view.findViewById(R.id.progressBar1);
		Button join = (Button)view.findViewById(R.id.go_join);
		name.setText(model.getBuilding() + "");
		num.setText("已经有" + model.getRenshu() + "人参与");
		// Remaining is 30 minus the joined count, e.g. renshu "12" shows 18 still needed. renshu
		// must parse as an integer or Integer.valueOf throws NumberFormatException while the row
		// is built.
		remaing.setText("还差" + (30 - Integer.valueOf(model.getRenshu()))+"人");
		bar.setProgress(Integer.valueOf(model.getRenshu()));
		join.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the building, the joined count as its original string and the message id
				// to the join screen.
				Intent intent = new Intent(getActivity(),AppyJoinActivity.class);
				intent.putExtra("building", model.getBuilding());
				intent.putExtra("num", model.getRenshu());
				intent.putExtra("msgid", model.getMsg_id());
				getActivity().startActivity(intent);
			}
		});
		// The model is stored as the row's tag so it can be read back from the view.
		view.setTag(model);
		return view;
	}

}
