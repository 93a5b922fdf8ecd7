/*
 * Shows one dish passed in the launching intent and lets the user add it to the cart. Dishes with
 * attributes open a slide-up attribute list backed by GoodsAttrAdaapter. Dishes without attributes
 * switch the add button to plus/minus controls whose count is copied into the dish and reported
 * through App.addCart and App.delCart. The starting control state comes from the dish's num, and
 * the title, image, price and sold count come from the same object.
 */
package com.jalrivex.fun;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrivex.fun.adapter.GoodsAttrAdaapter;
import com.jalrivex.fun.bean.DishBean;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ImageLodderUtils;
import com.talmevan.utils.ViewInjectInit;

public class GoodsDetailActivity extends BaseActivity {

	private DishBean dish;
	
	@ViewInject(id = R.id.goods_detail_price)
	private TextView goods_price;
	
	@ViewInject(id = R.id.goods_detail_des)
	private TextView goods_des;
	
	@ViewInject(id = R.id.goods_detail_title)
	private TextView goods_title;
	
	@ViewInject(id = R.id.goods_detail_img)
	private ImageView goods_img;
	
	private GoodsAttrAdaapter mAdaapter;
	
	@ViewInject(id = R.id.add_menu)
	private Button      mAddMenu;
	@ViewInject(id = R.id.add_menu_rl)
	private RelativeLayout mAddMenuRl;
	@ViewInject(id = R.id.add_menu_btn_plus)
	private Button      mPlusBt;
	@ViewInject(id = R.id.add_menu_btn_minus)
	private Button      mMinusBt;
	@ViewInject(id = R.id.add_menu_tv_num)
	private TextView    mNumTv;
	@ViewInject(id = R.id.goods_detail_close)
	private ImageView    mCloseIv;
	@ViewInject(id = R.id.goods_attribute_lv_close)
	private TextView    mAttriClose;	
	@ViewInject(id = R.id.goods_attribute_lv_content)
	private RelativeLayout    mAttributeContent;	
	@ViewInject(id = R.id.goods_attribute_lv)
	private ListView    mAttrubuteLv;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		ViewInjectInit.init(this);
		getDishInfo();
		initview();
	}

	/**
	 * Reads the serializable "GoodsInfo" extra; every later step in initview dereferences dish, so
	 * the launching intent must carry it and this call must come before initview.
	 */
	private void getDishInfo() {
		dish = (DishBean) getIntent().getSerializableExtra("GoodsInfo");
	}

	private void initview() {
		mAddMenu        = (Button) findViewById(R.id.add_menu);
        mAddMenuRl      = (RelativeLayout) findViewById(R.id.add_menu_rl);
        mPlusBt         = (Button) mAddMenuRl.findViewById(R.id.add_menu_btn_plus);
		mMinusBt        = (Button) mAddMenuRl.findViewById(R.id.add_menu_btn_minus);
		mNumTv          = (TextView) mAddMenuRl.findViewById(R.id.add_menu_tv_num);
		mCloseIv        = (ImageView) findViewById(R.id.goods_detail_close);
		mAttriClose     = (TextView)findViewById(R.id.goods_attribute_lv_close);
		mAttributeContent = (RelativeLayout) findViewById(R.id.goods_attribute_lv_content);
		mAttrubuteLv    = (ListView)findViewById(R.id.goods_attribute_lv);
		
		// The attribute panel starts hidden and is shown only from the add button when the dish
		// has attributes.
		mAttributeContent.setVisibility(View.GONE);
		
		mAttriClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.pop_down);
				mAttributeContent.setAnimation(animation);
				mAttributeContent.setVisibility(View.GONE);
			}
		});
		
		mCloseIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
		mAddMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With attributes, the cart is left alone here and the panel is shown. Without
				// them, the counter starts at 1 and the dish is added at its shop price.
				if (dish.getGoods_attr()!=null&&dish.getGoods_attr().size()>0) {
					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.pop_up);
					mAttributeContent.setAnimation(animation);
					mAttributeContent.setVisibility(View.VISIBLE);
				}else {
					mAddMenu.setVisibility(View.GONE);
		        	mAddMenuRl.setVisibility(View.VISIBLE);
		        	mNumTv.setText("1");
					App.addCart(dish.getGoods_id(), "", dish.getShop_price(), dish);
				}
			}
		});
		
		// The count is parsed from the label, so the label must hold digits. Example: "2" becomes
		// 3, which is written to both the label and dish before App.addCart.
		mPlusBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		int num = Integer.valueOf(mNumTv.getText().toString());
        		++num;
        		mNumTv.setText(num + "");
        		dish.setNum(num + "");
        		App.addCart(dish.getGoods_id(), "", dish.getShop_price(), dish);
			}
		});
		
		mMinusBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At 1 the count drops to 0 and the add button returns; otherwise it goes down by
				// one, for example 3 becomes 2. App.delCart runs in both cases.
				int num = Integer.valueOf(mNumTv.getText().toString());
				if (num == 1) {
					mNumTv.setText("0");
					mAddMenuRl.setVisibility(View.GONE);
					mAddMenu.setVisibility(View.VISIBLE);
					dish.setNum("0");
				} else {
					--num;
					mNumTv.setText(num + "");
					dish.setNum(num + "");
				}
				App.delCart(dish.getGoods_id(), "", dish.getShop_price(), dish);
			}
		});

        // With attributes, the list adapter gets the dish and a null last argument, and the add
        // button keeps its layout visibility. Without them, a num of "0" shows the add button and
        // any other value shows the counter with that value, so num must be non-null here.
        if (dish.getGoods_attr()!=null&&dish.getGoods_attr().size()>0) {
        	mAdaapter = new GoodsAttrAdaapter(this, dish.getGoods_attr(), dish, null);
        	mAttrubuteLv.setAdapter(mAdaapter);
        }else {
        	if(dish.getNum().equals("0")){
        		mAddMenu.setVisibility(View.VISIBLE);
        		mAddMenuRl.setVisibility(View.GONE);
        	}else{
        		mAddMenu.setVisibility(View.GONE);
        		mAddMenuRl.setVisibility(View.VISIBLE);
        		mNumTv.setText(dish.getNum());
        	}
        }
		goods_title = (TextView) findViewById(R.id.goods_detail_title);
		goods_img = (ImageView) findViewById(R.id.goods_detail_img);
		goods_des = (TextView) findViewById(R.id.goods_detail_des);
		goods_price = (TextView) findViewById(R.id.goods_detail_price);
		
		goods_title.setText(dish.getGoods_name());
		ImageLodderUtils.getImageLoader().displayImage(dish.getGoods_img(),goods_img,ImageLodderUtils.getBigGoodsOptions());
		
		goods_price.setText(dish.getShop_price());
		// An empty sold number is shown as " 0 "; for example "12" gives "已售 12 份" and "" gives
		// "已售  0  份".
		goods_des.setText("已售 "+(dish.getNumber().equals("")?" 0 ":dish.getNumber())+" 份");
	}

}
