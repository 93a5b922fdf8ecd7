/*
 * Shows the locally stored cart as a list with a delivery header (address, date, time slot, note)
 * and turns it into a server order. initCartData flattens App's cart into shop rows and goods
 * rows, and refreshBottom allows checkout only once the total reaches 5.0. Submitting runs a
 * chain: a clear_cart request, then one add_cat request per goods row in list order, then
 * add_order, each started from the previous request's success callback. The fields currentItem,
 * cartTotal and isRetry carry the chain's progress between callbacks. A non-empty add_order result
 * opens OrderPayActivity and empties the local cart.
 */
package com.jalrivex.fun.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrivex.fun.LoginActivity;
import com.jalrivex.fun.R;
import com.jalrivex.fun.adapter.CartListAdapter;
import com.jalrivex.fun.bean.CartItem;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.bean.LocalCart;
import com.jalrivex.fun.bean.LocalCartItem;
import com.jalrivex.fun.view.CustomDialog;
import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.SharedUtil;
import com.talmevan.utils.ViewInjectInit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class UserCart extends BaseActivity implements OnClickListener{
	Boolean isOrderFragment=false;
	private View mHeadView;
	@ViewInject(id=R.id.title_bar)
	private TitleBarView mTitleBar;
	private EditText mAddressEt;
	@ViewInject(id=R.id.order_sure_content_ll)
	private LinearLayout mContentLl;
	/** 配送说明*/
	@ViewInject(id=R.id.order_fill_send_content)
	private EditText mSendContentTv;
	/** 日期 */
	private TextView mDateTv;
	/** 时段 */
	private TextView mTimeTv;
	/** 配送说明*/
	private String mSendContent;
	/** 配送日期*/
	private String mSendDate;
	/**配送时段*/
	private String mSendTime;
	/** 提交订单按钮*/
	@ViewInject(id=R.id.cart_btn_count)
	private Button mSubmitOrderBt;

	/**
	 * Holds shop header rows and goods rows for the adapter, while userCart holds only the goods
	 * rows that are sent to the server.
	 */
	private List<CartItem> cartItems = new ArrayList<CartItem>();// 购物车的项目列表
	private List<CartItem> userCart = new ArrayList<CartItem>();
	/**
	 * Created once; later rebuilds reuse the same cartItems instance and only notify it.
	 */
	private CartListAdapter mCartAdapter;
	@ViewInject(id=R.id.cart_list_lv)
	private ListView mCartListLv;
	private CustomDialog dialog;
	private int cartTotal = 0;
	/**
	 * 1-based position of the goods row being sent in the add_cat chain.
	 */
	private int currentItem = 1;
	/** 下单失败时整单重新提交一次, 只一次 */
	private boolean isRetry;
	@ViewInject(id = R.id.my_countBar)
    private RelativeLayout mBottomBar;

    @ViewInject(id = R.id.cart_tv_totalprice)
    private TextView mTotalPriceTv;
    @ViewInject(id = R.id.cart_tv_amount)
    private TextView mTotalCountTv;
    
    @ViewInject(id = R.id.res_bottom_tv_price_tip)
    private TextView mTip;
    @ViewInject(id=R.id.error_img)
    private ImageView mErrorImage;
    @ViewInject(id = R.id.empty)
    private View emptyView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_cart);
		ViewInjectInit.init(this);
		initviewTitle();
		initview();
		setSendDate();
		// initview runs first, so the header and footer are attached before initCartData calls
		// setAdapter.
		initCartData();
	}
	
	/**
	 * Both lists are cleared and refilled from App.getCart() in map iteration order. A null cart
	 * leaves the lists and the bottom bar unchanged.
	 */
	private void initCartData() {
		LocalCart cart = App.getCart();
		if(cart != null){
			cartItems.clear();
			userCart.clear();
			for (Map.Entry<String, Map<String, LocalCartItem>> entry : cart
					.getCart().entrySet()) {
				String shopName = entry.getKey();
				Map<String, LocalCartItem> entryvalue = entry.getValue();
				CartItem cartItem = new CartItem();
				// Type 1 marks a shop heading row carrying only the shop name.
				cartItem.setType(1);
				cartItem.setCat_name(shopName);
				cartItems.add(cartItem);
				for (Map.Entry<String, LocalCartItem> entry2 : entryvalue
						.entrySet()) {
					LocalCartItem localCartItem = entry2.getValue();
					cartItem = new CartItem();
					cartItem.setType(0);
					cartItem.setGoods_id(localCartItem.getGoods().getGoods_id());
					cartItem.setGoods_img(localCartItem.getGoods().getGoods_img());
					// A non-empty attribute is shown in parentheses, e.g. "Noodles" with attribute
					// "Large" becomes "Noodles(Large)"; an empty attribute leaves the name as is.
					cartItem.setGoods_name(localCartItem.getGoods().getGoods_name() + ("".equals(localCartItem.getGoodAttribute())? "":"(" + localCartItem.getGoodAttribute() + ")"));
					cartItem.setGoods_number(localCartItem.getCount() + "");
					cartItem.setGoods_price(localCartItem.getGoodsPrice());
					cartItem.setGoods_attr(localCartItem.getGoodAttribute());
					cartItem.setDish(localCartItem.getGoods());
					cartItems.add(cartItem);
					userCart.add(cartItem);
				}
			}

			if(mCartAdapter == null){
			    mCartAdapter = new CartListAdapter(this, cartItems,this);
			    mCartListLv.setAdapter(mCartAdapter);
			}else{
				mCartAdapter.notifyDataSetChanged();
			}
			refreshBottom();
		}
	}
	/**
	 * Checkout is wired only while the cart has items and the total is at least 5.0. For example,
	 * a total of 3.5 shows "差1.5元起送" and detaches the submit listener.
	 */
	private void refreshBottom() {
        mTotalPriceTv.setText("￥" + App.getTotalPrice());
        if (App.getCartTotal() > 0) {
            mTotalCountTv.setVisibility(View.VISIBLE);
            mTotalCountTv.setText(App.getCartTotal()+"");
            if (App.getTotalPrice() < 5.0) {
                mTip.setVisibility(View.VISIBLE);
                mTip.setText("差" + (5.0 - App.getTotalPrice()) + "元起送");
                mSubmitOrderBt.setOnClickListener(null);
            } else {
                mTip.setVisibility(View.GONE);
                mSubmitOrderBt.setOnClickListener(toPayListener);
            }
        } else {
            mTip.setVisibility(View.VISIBLE);
            mTotalCountTv.setVisibility(View.GONE);
            mTip.setText("");
            // Clearing the listener means the submit button does nothing until the cart qualifies
            // again.
            mSubmitOrderBt.setOnClickListener(null);
        }
    }
	
	/**
	 * 设置日期
	 */
	private void setSendDate() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
		// 周五、周六下单顺延到下周一送达
		if(Calendar.FRIDAY == dayofweek){
			calendar.add(Calendar.DAY_OF_MONTH, 3);
		}else if(Calendar.SATURDAY == dayofweek){
			calendar.add(Calendar.DAY_OF_MONTH, 2);
		}else{
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		int yeari = calendar.get(Calendar.YEAR);
		int monthi = calendar.get(Calendar.MONTH) + 1;
		int dayi = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the +1 above. Month and day are zero-padded, e.g.
		// month 3 and day 7 give "03-07" after the year.
		mSendDate = yeari + "-"
				+ (monthi < 10 ? "0" + monthi : monthi) + "-"
				+ (dayi < 10 ? "0" + dayi : dayi);
		mDateTv.setText("预计送餐到达日期：" + mSendDate);
	}
	
	/**
	 * Takes a 1-based month and uses the current year. roll moves the date back one day without
	 * changing the month, so day 1 wraps to the month's last day, e.g. 28 for February in a
	 * non-leap year.
	 */
	public int getCurrentMonthLastDay(int month){
	    Calendar a = Calendar.getInstance();
	    a.set(Calendar.MONTH,month-1);
	    a.set(Calendar.DATE, 1);//把日期设置为当月第一天  
	    a.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天  
	    int maxDate = a.get(Calendar.DATE);  
	    return maxDate;
	}
	private void initviewTitle() {
		mTitleBar.setStateInAll("购物车");
		mTitleBar.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitleBar.setRightImg(R.drawable.delete);
		mTitleBar.setRightListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog field is shared with the Friday notice, and the confirm handler
				// dismisses whichever instance it currently holds.
				dialog = new CustomDialog(UserCart.this,
						R.style.dialog_style, R.layout.pub_custom_dialog,
						"清空购物车", "你确定要清空购物车吗？",
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								App.clearCart();
								// Clears the persisted "cart" string as well as the in-memory
								// cart, then rebuilds the list and bottom bar.
								SharedUtil.putString(getApplicationContext(),
										"cart", null);
								initCartData();
							}
						});
				dialog.show();
			}
		});
	}
	
	private void initview() {
		mErrorImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// The address, date, time and note views live in this header, so setSendDate and the
		// submit checks depend on this inflation having run.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_user_cart_head, null);
		mAddressEt = (EditText) mHeadView.findViewById(R.id.order_fill_et_address);
		mDateTv=(TextView)mHeadView.findViewById(R.id.order_fill_send_date_tx);
		mTimeTv=(TextView)mHeadView.findViewById(R.id.order_fill_send_time_tx);
		mCartListLv.addHeaderView(mHeadView);
		mCartListLv.setEmptyView(emptyView);
		emptyView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View footview=LayoutInflater.from(this).inflate(R.layout.footview_expandablelistview, null);
		mCartListLv.addFooterView(footview);
		// Re-points the injected field to the header's view with that id, so the note read at
		// submit time comes from the header.
		mSendContentTv = (EditText) mHeadView.findViewById(R.id.order_fill_send_content);
		mAddressEt.setOnClickListener(this);
		// The time slot is fixed. The submit check on mSendTime therefore only fails if this value
		// is changed.
		mSendTime = "8:30-9:30";
		mTimeTv
				.setText("预计送餐到达时段：8:30-9:30");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Without a logged-in user this opens login. Otherwise it opens the address list, and
		// onResume shows the chosen address on return.
		case R.id.order_fill_et_address:
			Intent intent=new Intent();
			if(App.getCurrentUser() == null){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, AddressListActivity.class);
				intent.putExtra("isFromSubmit", "true");
				startActivity(intent);
			}
			break;
		}
	}

	private OnClickListener toPayListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order: address, then date, then time slot. Only the first missing
			// value is reported.
			if (TextUtils.isEmpty(mAddressEt.getText().toString().trim())) {
				ToastUtils.showShort("请选择送餐地址!!");
			} else if(TextUtils.isEmpty(mSendDate)){
				ToastUtils.showShort("请选择送餐到达日期!!");
			}else if(TextUtils.isEmpty(mSendTime)){
				ToastUtils.showShort("请选择送餐到达时段!!");
			}else {
				Calendar calendar = Calendar.getInstance();
				int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
				// On Friday submission waits for the user to confirm the notice; listener1 then
				// runs the same steps as the else branch.
				if(Calendar.FRIDAY == dayofweek){
					dialog = new CustomDialog(UserCart.this, R.style.dialog_style, R.layout.pub_custom_dialog, "订餐提示", "只支持隔日订单,周六,周日不支持配送",listener1);
					dialog.show();
				}else{
					mSendContent=mSendContentTv.getText().toString().trim();
					 toSubmitOrder();
				}
			}
		}

	};
	
	
	OnClickListener listener1 = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dialog.dismiss();
			mSendContent=mSendContentTv.getText().toString().trim();
			 toSubmitOrder();
		}
	};

	/**
	 * Requires a logged-in user and at least one goods row. It resets isRetry so a fresh
	 * submission gets one retry, then starts the chain through clearCart.
	 */
	protected void toSubmitOrder() {
		if(App.getCurrentUser()==null){
			ToastUtils.showShort("请登录后再操作!!");
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			return;
		}
		if(App.getCartTotal() > 0){
			cartTotal = userCart.size();
			if(cartTotal > 0){
				isRetry = false;
				showLoddingDialog("提交订单中...", false);
				clearCart();
			}
		}else{
			ToastUtils.showShort("您还未购买任何东西!!");
		}
	}

	/**
	 * Sends one goods row with action add_cat. Example with cartTotal 3: clearCart sends row 0 at
	 * currentItem 1, and each success advances to rows 1 and 2. When currentItem reaches 4, which
	 * is greater than 3, the chain moves on to toPayOrder.
	 */
	private void submitOrder(String goodsId,String goodsNum,String goodsPrice,String goodsAttr) {
		RequestParams params = new RequestParams();
		params.add("action", "add_cat");
		params.add("user_id", App.getCurrentUser().getUser_id()+"");
		params.add("goods_id", goodsId);
		params.add("goods_num", goodsNum);
		params.add("goods_price", goodsPrice);
		params.add("goods_attr", goodsAttr);
		requestNetData("提交订单...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				currentItem++;
				if(currentItem > cartTotal){
					hideLoddingDialog();
					toPayOrder();
				}else{
					// Posts the next request to the current thread's queue instead of starting it
					// inside this callback.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							submitOrder(userCart.get(currentItem-1).getGoods_id(),
									userCart.get(currentItem-1).getGoods_number(),
									userCart.get(currentItem-1).getGoods_price(),
									userCart.get(currentItem-1).getGoods_attr());
						}
					});
				}
			}

			@Override
			public void onDealFial() {
				// A failed item ends the chain here; the remaining rows and add_order are not
				// sent.
				hideLoddingDialog();
			}
			
			@Override
			public void onDealFinish() {
			}
		}, false);
	}
	
	/**
	 * Resets currentItem before the server-side clear, so both a first attempt and a retry send
	 * items starting from row 0. Callers must ensure userCart is not empty.
	 */
	private void clearCart() {
		currentItem = 1;
		RequestParams params = new RequestParams();
		params.add("action", "clear_cart");
		params.add("user_id", App.getCurrentUser().getUser_id()+"");
		requestNetData("", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				submitOrder(userCart.get(0).getGoods_id(),
						userCart.get(0).getGoods_number(),
						userCart.get(0).getGoods_price(),
						userCart.get(0).getGoods_attr());
			}
			
			@Override
			public void onDealFial() {
				hideLoddingDialog();
				ToastUtils.showShort("订单提交失败,请重试!!");
			}
			
			@Override
			public void onDealFinish() {
			}
		}, false);
	}

	/**
	 * Places the order with the address held by App and the delivery date, slot and note gathered
	 * on this screen. A non-empty result is used as the order number.
	 */
	protected void toPayOrder() {
		showLoddingDialog("订单结算中...", false);
		RequestParams params = new RequestParams();
		params.add("action", "add_order");
		params.add("user_id", App.getCurrentUser().getUser_id()+"");
		params.add("consignee", App.getAddress().getConsignee());
		params.add("mobile", App.getAddress().getMobile());
		params.add("address", App.getAddress().getAddress());
		params.add("best_day",mSendDate);
		params.add("best_time",mSendTime);
		params.add("postscript",mSendContent);
		requestNetData("", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				if (!"".equals(result)) {
					Intent intent = new Intent(getApplicationContext(),OrderPayActivity.class);
					intent.putExtra("orderNo", result);
					// The totals are read before App.clearCart below so the pay screen receives
					// the pre-clear values.
					intent.putExtra("totalcount", App.getCartTotal());
					intent.putExtra("totalprice", App.getTotalPrice());
					intent.putExtra("type", 0);
					App.clearCart();
					SharedUtil.putString(getApplicationContext(),"cart", null);
					startActivity(intent);
					finish();
				}else if(!isRetry){
					isRetry = true;
					clearCart();
				}else{
					ToastUtils.showShort("订单提交失败,请重试!!");
				}
			}

			@Override
			public void onDealFial() {
				// 再次失败就停下, 失败的提示已经显示
				if(!isRetry){
					isRetry = true;
					clearCart();
				}
			}

			@Override
			public void onDealFinish() {
				// Runs after either outcome, so the settlement loading dialog is always hidden.
				hideLoddingDialog();
			}
		}, false);
	}
	
	/**
	 *  调用App添加方法
	 * @param goodsId
	 * @param goodsAttribute
	 * @param goodsPrice
	 * @param goods
	 */
	public void addCart(String goodsId, String goodsAttribute,String goodsPrice,DishBean goods) {
		App.addCart(goodsId, goodsAttribute, goodsPrice,goods);
		initCartData();
	}
	
	/**
	 * 调用App删除接口
	 * @param goodsId
	 * @param goodsAttribute
	 * @param goodsPrice
	 * @param goods
	 */
	public void delCart(String goodsId, String goodsAttribute,String goodsPrice,DishBean goods) {
		App.delCart(goodsId, goodsAttribute, goodsPrice, goods);
		initCartData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so an address picked in the address list shows as "address,
		// newline, consignee,mobile".
		if(App.getAddress() != null){
			mAddressEt.setText(App.getAddress().getAddress() + "\n" + App.getAddress().getConsignee() + "," + App.getAddress().getMobile());
		}
	}
}
