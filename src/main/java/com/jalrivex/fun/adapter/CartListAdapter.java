/*
 * Drives a cart list that mixes category header rows and goods rows, told apart by
 * CartItem.getType(). Goods rows show image, name, price and count, and have plus and minus
 * buttons. Either constructor can be used: it sets only one of cart and homeCart, and every button
 * handler forwards its add or delete call to whichever is non-null. The adapter never changes
 * counts itself; the count text changes only after the list is updated and refresh() redraws it.
 */
package com.jalrivex.fun.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrivex.fun.HomeUserCart;
import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.CartItem;
import com.jalrivex.fun.user.UserCart;
import com.jalrivex.fun.view.CustomDialog;
import com.talmevan.common.ImageLodderUtils;

import java.util.List;

public class CartListAdapter extends BaseAdapter {

	private List<CartItem> mList;
	private Context mContext;
	private LayoutInflater inflater;
	private UserCart cart;
	/**
	 * These view fields are reassigned for every goods row, so after getView they refer only to
	 * the last row built; the click handlers read the list by position instead.
	 */
	ImageView image;
	TextView name,price,num;
	Button plus,minus;
	private HomeUserCart homeCart;
	private CustomDialog dialog;
	private Activity activity;
	public CartListAdapter(Context context, List<CartItem> data, UserCart cart) {
		this.mContext = context;
		this.mList = data;
		this.inflater = LayoutInflater.from(mContext);
		this.cart = cart;
		// UserCart is itself an Activity here and serves as the host for the delete confirmation
		// dialog.
		this.activity = cart;
	}
	public CartListAdapter(Context context, List<CartItem> data, HomeUserCart cart) {
		this.mContext = context;
		this.mList = data;
		this.inflater = LayoutInflater.from(mContext);
		this.homeCart = cart;
		// homeCart must be non-null, since getActivity() is called on it at construction to get
		// the dialog's host.
		this.activity = this.homeCart.getActivity();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Type 0 marks a goods row; any other type is drawn as a category header.
		if (mList.get(position).getType() == 0) {
			
				view = inflater.inflate(R.layout.item_cart_list, null);
				image = (ImageView) view.findViewById(R.id.cart_list_item_goodsimage);
				name = (TextView) view.findViewById(R.id.cart_list_item_goodsname);
				price = (TextView) view.findViewById(R.id.cart_list_item_goodsprice);
				num = (TextView) view.findViewById(R.id.cart_list_item_tv_num);
				plus = (Button) view.findViewById(R.id.cart_list_item_btn_plus);
				minus = (Button) view.findViewById(R.id.cart_list_item_btn_minus);
				name.setText(mList.get(position).getGoods_name());
				price.setText(mList.get(position).getGoods_price());
				num.setText(mList.get(position).getGoods_number());
				ImageLodderUtils.getImageLoader().displayImage(mList.get(position).getGoods_img(), image,ImageLodderUtils.getGoodsOptions());
				
				plus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (cart!=null) {
							// The captured position means the handler acts on whatever item sits
							// at that index when it is clicked, passing its id, attribute, price
							// and dish.
							cart.addCart(mList.get(position).getGoods_id(),mList.get(position).getGoods_attr(),mList.get(position).getGoods_price() ,mList.get(position).getDish());
						}
						if (homeCart!=null) {
							homeCart.addCart(mList.get(position).getGoods_id(),mList.get(position).getGoods_attr(),mList.get(position).getGoods_price() ,mList.get(position).getDish());
						}
					
					}
				});

				minus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The count is stored as text and parsed here; text that is not an integer
						// throws NumberFormatException.
						int count = Integer.valueOf(mList.get(position).getGoods_number());
						// At count 1 a decrement would remove the item, so a confirmation dialog
						// asking whether to delete it is shown first, and delCart runs only when
						// the user confirms.
						if (count == 1) {
							dialog = new CustomDialog(activity, R.style.dialog_style,
									R.layout.pub_custom_dialog, "删除提示", "你确定要删除该商品吗？",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
									
											if (cart!=null) {
												cart.delCart(mList.get(position).getGoods_id(),mList.get(position).getGoods_attr(),mList.get(position).getGoods_price() ,mList.get(position).getDish());
											}
											if (homeCart!=null) {
												homeCart.delCart(mList.get(position).getGoods_id(),mList.get(position).getGoods_attr(),mList.get(position).getGoods_price() ,mList.get(position).getDish());
											}

					
										}
									});
							dialog.show();
						} else if(count > 0) {
							count --;
							if (cart!=null) {
								cart.delCart(mList.get(position).getGoods_id(),mList.get(position).getGoods_attr(),mList.get(position).getGoods_price() ,mList.get(position).getDish());
							}
							if (homeCart!=null) {
								homeCart.delCart(mList.get(position).getGoods_id(),mList.get(position).getGoods_attr(),mList.get(position).getGoods_price() ,mList.get(position).getDish());
							}

						}
					
					}
				});
			
		} else {
			// Header rows show only the category name.
			view = inflater.inflate(R.layout.cart_list_head, null);
			TextView textView = (TextView) view.findViewById(R.id.order_goods_list_head);
			textView.setText(mList.get(position).getCat_name());
		}
		return view;

	}
public void refresh(){
notifyDataSetChanged();
}
	
	
}
