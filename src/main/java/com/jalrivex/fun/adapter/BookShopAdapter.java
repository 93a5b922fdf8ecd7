/*
 * Renders Shop entries as rows with a remote image, name, sales count and star rating. Each
 * getItemView call inflates a new row and a new Hoder, loads the shop image URL into the ImageView
 * with the goods display options, and fills the text and rating. The row's tag is the Shop itself
 * rather than the holder, so code holding the row can read the Shop back through getTag.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.Shop;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevan.base.SyBaseAdapter;
import com.talmevan.common.ImageLodderUtils;

import java.util.List;

public class BookShopAdapter  extends SyBaseAdapter<Shop>{

	/**
	 * A single loader is taken from ImageLodderUtils when the adapter is created and shared by
	 * every row; displayImage loads asynchronously, so images can appear after the row is shown.
	 */
	private  ImageLoader imageLoader = ImageLodderUtils.getImageLoader();
	public BookShopAdapter(List<Shop> data,Activity activity){
		super(data,activity);
	}
	@Override
	public long getViewItemId(int pos) {
		
		return pos;
	}

	@Override
	public View getItemView(int pos,View view,ViewGroup parent,Shop shop,LayoutInflater inflater) {
		
		view = inflater.inflate(R.layout.book_shop_list_item, null);
		Hoder hoder = new Hoder();
		hoder.shopImage = (ImageView) view.findViewById(R.id.shop_image);
		hoder.shopName = (TextView) view.findViewById(R.id.shop_name);
		hoder.shopSell = (TextView) view.findViewById(R.id.shop_sell_count);
		hoder.shopBar = (RatingBar) view.findViewById(R.id.shop_bar);
		imageLoader.displayImage(shop.getShop_img(), hoder.shopImage, ImageLodderUtils.getGoodsOptions());
		hoder.shopName.setText(shop.getShop_name());
		hoder.shopSell.setText(shop.getShop_number());
		hoder.shopBar.setRating(shop.getShop_avg());
		view.setTag(shop);
		return view;
	}
/**
 * Groups the row's views while they are bound; it is never attached to the row, because the tag
 * holds the Shop instead.
 */
class Hoder{
	ImageView shopImage;
	TextView shopName;
	TextView shopSell;
	RatingBar shopBar;
}
	
}
