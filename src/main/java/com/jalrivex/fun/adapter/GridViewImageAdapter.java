/*
 * Feeds a grid with local drawable resources: each cell is a square ImageView built in code and
 * reused, and only its image changes with the position.
 */
package com.jalrivex.fun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 
 * @ClassName: GridViewImageAdapter 
 * @Description: 经典头像的图片格子，每格显示一张本地图片
 */
public class GridViewImageAdapter extends BaseAdapter {

	private Context context;

	/** 图片的资源id */
	private Integer[] images;

	public GridViewImageAdapter(Context context, Integer[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		// The array must be non-null; its length is the cell count and its entries go straight to
		// setImageResource.
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// 64dp见方，四周留4dp
			float density = context.getResources().getDisplayMetrics().density;
			// Sizes are converted from dp by the screen density: at density 2.0 a cell is 128 px
			// wide with 8 px padding.
			int size = (int) (64 * density);
			int padding = (int) (4 * density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(padding, padding, padding, padding);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(images[position]);
		return imageView;
	}
}
