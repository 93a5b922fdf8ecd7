/*
 * Lists open areas by category name. Tapping a row opens HaveOpenBuilderActivity with that
 * category's id and name.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrivex.fun.HaveOpenAreaActivity;
import com.jalrivex.fun.HaveOpenBuilderActivity;
import com.jalrivex.fun.R;
import com.talmevan.base.SyBaseAdapter;

import java.util.List;

public class OpenAreaAdapter extends SyBaseAdapter<HaveOpenAreaActivity.HaveOpenArea> {

	public OpenAreaAdapter(List<HaveOpenAreaActivity.HaveOpenArea> datas, Activity activity) {
		super(datas, activity);
	}

	@Override
	public long getViewItemId(final int position) {
		return position;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent,
			final HaveOpenAreaActivity.HaveOpenArea model, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.item_have_open_area_list,null);
		TextView name = (TextView)view.findViewById(R.id.builder_name);
		name.setText(model.getCat_name() + "");
		view.setTag(model);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HaveOpenBuilderActivity.class);
				intent.putExtra("cat_id", model.getCat_id());
				intent.putExtra("cat_name", model.getCat_name());
				// Started for a result with request code 1, so the hosting activity's
				// onActivityResult receives the builder screen's outcome under that code.
				getActivity().startActivityForResult(intent,1);
			}
		});
		return view;
	}

}
