/*
 * Feeds a pinned-section ListView from a flat list of DishBean rows: type 0 rows are goods, and
 * any other type is drawn as a category header, with type 1 headers pinned at the top while
 * scrolling. Goods without attributes show plus and minus buttons. Their clicks change the cart
 * through App, redraw the list and ask the owning ShopGoodListActivity to refresh its price. Goods
 * with attributes instead embed a nested list driven by GoodsAttrAdaapter, which gets the same
 * bean and activity. On each redraw the cart count is read back from App and written into the
 * bean's num, which the click handlers then read.
 */
package com.jalrivex.fun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrivex.fun.GoodsDetailActivity;
import com.jalrivex.fun.R;
import com.jalrivex.fun.ShopGoodListActivity;
import com.jalrivex.fun.bean.Attribute;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.view.PinnedSectionListView;
import com.talmevan.app.App;
import com.talmevan.common.ImageLodderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @className GoodsListAdapter
 * @description 订单商品列表
 */

public class GoodsListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;

	private List<DishBean> itemlist = new ArrayList<DishBean>();

	/**
	 * The row view fields from here down are reassigned on every getView call, so afterwards they
	 * point at the views of the most recently built row. The click handlers rely on the captured
	 * position or the clicked view, not on these fields.
	 */
	public TextView nameView;
	
	private ShopGoodListActivity shopList;
	
	private LinearLayout mAttributeLv;

	public TextView price;

	public TextView num;

	public Button plus;

	public Button minus;
	
	public TextView residue;
	
	private LinearLayout residueLl;
	
	private RelativeLayout goodsMenu;
	
	private RelativeLayout goodsAttributeMenu;
	
	private ImageView mOpreImage;
	
	public TextView sales;

	public ImageView image;
	
	/**
	 * Item type for goods rows; any other type value is rendered with the header layout.
	 */
	private static final int NO_ATTRIBUTE = 0;

	public GoodsListAdapter(Context context, List<DishBean> dishLists,ShopGoodListActivity shopList) {
		super();
		this.context = context;
		this.itemlist = dishLists;
		this.shopList = shopList;
	}

	public List<DishBean> getList() {
		return itemlist;
	}

	/**
	 * A null list is replaced by an empty one, so getCount and getItem never dereference null. The
	 * new list is not drawn until refresh or notifyDataSetChanged is called.
	 */
	public void setList(List<DishBean> list) {
		if (list != null) {
			this.itemlist = list;
		} else {
			this.itemlist = new ArrayList<DishBean>();
		}
	}

	@Override
	public int getCount() {
		return this.itemlist.size();
	}

	@Override
	public DishBean getItem(int position) {
		return this.itemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup viewGrop) {

		View view = null;
		DishBean bean = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh row is inflated on every call and convertView is never reused, so no view state
		// carries over between positions.
		if (bean.getType() == GoodsListAdapter.NO_ATTRIBUTE) {
			view = inflater.inflate(R.layout.item_goods, null);
			goodsMenu = (RelativeLayout)view.findViewById(R.id.item_dish_goods_opera);
			goodsAttributeMenu = (RelativeLayout)view.findViewById(R.id.item_dish_goods_attr_opera);
			mOpreImage = (ImageView)view.findViewById(R.id.item_dish_show_attr);
			mAttributeLv = (LinearLayout)view.findViewById(R.id.item_dish_attribute_lv);
			nameView = (TextView) view.findViewById(R.id.restitem_tv_restname);
			image = (ImageView) view.findViewById(R.id.restitem_image);
			sales = (TextView) view.findViewById(R.id.restitem_tv_amount);
			residue = (TextView) view.findViewById(R.id.restitem_tv_residue);
			price = (TextView) view.findViewById(R.id.item_dish_price);
			num = (TextView) view.findViewById(R.id.item_dish_tv_num);
			plus = (Button) view.findViewById(R.id.item_dish_btn_plus);
			minus = (Button) view.findViewById(R.id.item_dish_btn_minus);
			residueLl = (LinearLayout)view.findViewById(R.id.item_dish_residue_ll);

			nameView.setText(this.itemlist.get(position).getGoods_name());
			sales.setText(this.itemlist.get(position).getNumber());
			// The residue line shows max number only when it parses as an integer, e.g. "5" shows
			// 5. A value that does not parse hides the whole residue block instead of failing the
			// row.
			try{
				residue.setText(Integer
						.valueOf(this.itemlist.get(position).getMax_number())
						+ "");
			}catch(NumberFormatException e){
				residueLl.setVisibility(View.GONE);
			}
			// Drops the last character of the shop price, so "12.50" is shown as "12.5". The price
			// must be non-empty or substring throws.
			price.setText(this.itemlist.get(position).getShop_price().substring(
					0,
					this.itemlist.get(position).getShop_price().length() - 1));
			ImageLodderUtils.getImageLoader().displayImage(this.itemlist.get(position)
					.getGoods_img(), image, ImageLodderUtils.getGoodsOptions());
			
			final List<Attribute> goodsAttributes = this.itemlist.get(position).getGoods_attr();
			
			// Goods with attributes hide the plus/minus menu and show the attribute menu plus an
			// expanded nested list. That nested list's adapter is bound to this bean and the shop
			// activity.
			if(goodsAttributes != null && goodsAttributes.size() > 0){
				
				//隐藏原有menu
				mAttributeLv.setVisibility(View.VISIBLE);
				goodsMenu.setVisibility(View.GONE);
				goodsAttributeMenu.setVisibility(View.VISIBLE);
				final ListView listView = (ListView)view.findViewById(R.id.item_dish_attr_ls);
				GoodsAttrAdaapter mAdaapter = new GoodsAttrAdaapter(context, goodsAttributes,this.itemlist.get(position),shopList);
				listView.setAdapter(mAdaapter);
				// The nested ListView is sized to show every row at once: the sum of each child's
				// measured height plus the divider height times (count − 1). For example, three
				// 40px rows with a 1px divider give 120 + 2 = 122.
				int totalHeight = 0;   
			    for (int i = 0; i < mAdaapter.getCount(); i++) { 
			        View listItem = mAdaapter.getView(i, null, listView);   
			        listItem.measure(0, 0);   
			        totalHeight += listItem.getMeasuredHeight();   
			    }   
			    ViewGroup.LayoutParams params = listView.getLayoutParams();   
			    params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1)); 
			    listView.setLayoutParams(params);  
			   
			    // Toggles the attribute list between shown and hidden and swaps the arrow image.
			    // The row root it searches comes from the tag set at the end of this branch, so
			    // that setTag call must stay.
			    mOpreImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImageView imageView = (ImageView)v;
						View lv = ((View)v.getTag()).findViewById(R.id.item_dish_attribute_lv);
						if(lv.getVisibility() == View.GONE){
							lv.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.up);
						}else{
							lv.setVisibility(View.GONE);
							imageView.setImageResource(R.drawable.down);
						}
					}
				});
			}else{
				
				mAttributeLv.setVisibility(View.GONE);
				goodsMenu.setVisibility(View.VISIBLE);
				goodsAttributeMenu.setVisibility(View.GONE);

				// Reads how many of this goods item are in the cart (under an empty attribute key)
				// and stores it in the bean as a string, which the plus and minus handlers read
				// back.
				int count = App.isInCart(this.itemlist.get(position).getGoods_id(), "");

				this.itemlist.get(position).setNum(String.valueOf(count));

				// With nothing in the cart only the plus button shows; num and minus appear once
				// the count is above zero.
				if (this.itemlist.get(position).getNum().equals("0")) {
					num.setVisibility(View.GONE);
					minus.setVisibility(View.GONE);
				} else {
					num.setVisibility(View.VISIBLE);
					num.setText(count+"");
					minus.setVisibility(View.VISIBLE);
				}

				plus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Adds one unit to the cart, then notifyDataSetChanged redraws the rows so
						// getView reloads the count from App. The local count, e.g. 3 when num is
						// "2", is only passed on to sendBroadCast.
						int count = Integer
								.valueOf(itemlist.get(position).getNum());
						count++;
						App.addCart(itemlist.get(position).getGoods_id(), "", itemlist.get(position).getShop_price(), itemlist.get(position));

						GoodsListAdapter.this.notifyDataSetChanged();
						//去商店页面更新价格
						shopList.refreshPrice();
						sendBroadCast(itemlist.get(position).getShop_price(),itemlist.get(position).getGoods_id(), true,position, count);
					}
				});

				minus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int count = Integer.valueOf(itemlist.get(position).getNum());
						// The count > 0 guard keeps a click on a row showing zero from removing
						// anything. After a removal the list is redrawn and the shop total
						// refreshed.
						if (count > 0) {
							count--;
							App.delCart(itemlist.get(position).getGoods_id(), "", itemlist.get(position).getShop_price(),itemlist.get(position));
							notifyDataSetChanged();
							shopList.refreshPrice();
						}
					}
				});
			}

			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DishBean bean = itemlist.get(position);
					// Opens the detail screen with the row position and the whole bean serialized
					// under "GoodsInfo". FLAG_ACTIVITY_NEW_TASK lets the start succeed when
					// context is not an Activity.
					if (bean.getType() != 1) {
						Intent intent = new Intent(context,
								GoodsDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("position", position);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("GoodsInfo", bean);
						intent.putExtras(mBundle);
						context.startActivity(intent);
					}
				}
			});
			
			mOpreImage.setTag(view);
		} else {
			// Header rows show only the category name and carry no listeners.
			view = inflater.inflate(R.layout.order_list_head, null);
			TextView textiew = (TextView) view
					.findViewById(R.id.order_goods_list_head);
			textiew.setText(this.itemlist.get(position).getCat_name());
		}

		return view;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only type 1 headers stick to the top while scrolling.
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the bean type unchanged, so every type must be 0 or 1 to stay within the two
		// view types declared in getViewTypeCount.
		return getItem(position).getType();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void sendBroadCast(String price,String goodsid, Boolean isplus, int position,
			int num) {
	}

}
