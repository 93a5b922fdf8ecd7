/*
 * Lists the attribute variants of one dish with their price, their count in the cart and plus and
 * minus buttons. The count is not kept in the adapter: each getView asks App.isInCart for the dish
 * id and attribute value and writes the result back into the Attribute. Clicks call App.addCart or
 * App.delCart, then notifyDataSetChanged so the rows rebuild from the new cart state, and ask the
 * ShopGoodListActivity, when there is one, to refresh its price.
 */
package com.jalrivex.fun.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.ShopGoodListActivity;
import com.jalrivex.fun.bean.Attribute;
import com.jalrivex.fun.bean.DishBean;
import com.talmevan.app.App;

import java.util.ArrayList;
import java.util.List;

public class GoodsAttrAdaapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The constructor replaces this list; a null list passed in makes getCount throw.
	 */
	private List<Attribute> attrs = new ArrayList<Attribute>();
	private Context context;
	private DishBean dishBean;
	private TextView attr_name, attr_price,number;
	private Button plus, minus;
	private ShopGoodListActivity shopList;
	public GoodsAttrAdaapter(Context context,List<Attribute> attrs,DishBean dishBean,ShopGoodListActivity shopList){
		this.context = context;
		this.attrs = attrs;
		this.dishBean = dishBean;
		inflater = LayoutInflater.from(this.context);
		this.shopList=shopList;
	}
	@Override
	public int getCount() {
		return attrs.size();
	}

	@Override
	public Object getItem(int position) {
		return attrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Attribute attr = attrs.get(position);
		convertView = inflater.inflate(R.layout.item_goods_attribute, null);
		attr_name = (TextView) convertView.findViewById(R.id.item_dish_attribute_name);
		attr_price = (TextView) convertView.findViewById(R.id.item_dish_attribute_price);
		plus = (Button) convertView.findViewById(R.id.item_dish_btn_plus1);
		minus = (Button) convertView.findViewById(R.id.item_dish_btn_minus1);
		number = (TextView) convertView.findViewById(R.id.item_dish_tv_num1);
		// Re-reads the count on every bind, so changes made to App's cart elsewhere show up; with
		// 2 in the cart the number shows 2 and minus is visible, with 0 both are hidden.
		int count=App.isInCart(dishBean.getGoods_id(),attr.getAttr_value());
		attr.setGoods_num(""+count);
		if (attr.getGoods_num().equals("0")) {
			number.setVisibility(View.GONE);
			minus.setVisibility(View.GONE);
		}else{
			number.setVisibility(View.VISIBLE);
			number.setText(""+count);
			minus.setVisibility(View.VISIBLE);
		}
		// Commas in the attribute value are shown as slashes, e.g. "large,spicy" becomes
		// "large/spicy".
		attr_name.setText(attr.getAttr_value().replace(",","/"));
		
		number.setText(attr.getGoods_num());
		// An attribute price that is empty or "0" falls back to the goods price for display.
		if (!TextUtils.isEmpty(attr.getAttr_price())) {
			if (!attr.getAttr_price().equals("0")) {
				attr_price.setText(attr.getAttr_price());

			}else {
				attr_price.setText(attr.getGoods_price());
			}
		}else{
			attr_price.setText(attr.getGoods_price());

		}
        plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int count = Integer.valueOf(attr.getGoods_num());
				count++;
				attr.setGoods_num(count+"");
				// The attribute price is passed even when it is empty or "0", unlike the displayed
				// price, which falls back to the goods price.
				App.addCart(dishBean.getGoods_id(), attr.getAttr_value(),attr.getAttr_price() ,dishBean);
				notifyDataSetChanged();
				if (shopList!=null) {
					shopList.refreshPrice();

				}
			}
		});
        minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int count = Integer.valueOf(attr.getGoods_num());
				// At count 0 a minus click does nothing, and deleting needs no confirmation here.
				if(count > 0) {
					 count--;
					 
					 App.delCart(dishBean.getGoods_id(), attr.getAttr_value(),attr.getAttr_price() ,dishBean);
					 // The redraw rebinds each row from App.isInCart, so setting the count on the
					 // next line after it does not change what is shown.
					 notifyDataSetChanged();
					 attr.setGoods_num(count+"");
					 if (shopList!=null) {
						shopList.refreshPrice();

					}
				}
			}
		});
		return convertView;
	}


}
