/*
 * Shows an order's number, portion count and price, read from the launching Intent, and pays it
 * either from the user's balance through a server request or through WeChat. The radio group picks
 * the way: the balance row is visible only for the balance option, and the pay button branches on
 * the same check. A balance payment marks user and order data for refresh and closes the screen; a
 * WeChat payment only sends the request, whose result is handled by another screen. Back from the
 * title bar or the device opens the order list first unless the screen was reached from it.
 */
package com.jalrivex.fun.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.utils.WXPayUtils;
import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

/**
 * 订单支付: 余额支付由服务器扣款, 微信支付的结果由 WXPayEntryActivity 处理
 */
public class OrderPayActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.order_pay_top_res_title)
	private TextView mOrderNoTv;// 订单号
	@ViewInject(id = R.id.order_info_goods_num)
	private TextView mCountTv;// 份数
	@ViewInject(id = R.id.order_info_goods_price)
	private TextView mPriceTv;// 金额
	@ViewInject(id = R.id.order_info_usre_money_ll)
	private LinearLayout mMoneyLl;// 余额一栏, 只在余额支付时显示
	@ViewInject(id = R.id.user_info_money)
	private TextView mMoneyTv;
	@ViewInject(id = R.id.order_pay_rg_payway)
	private RadioGroup mPayWayRg;
	@ViewInject(id = R.id.order_pay_btn_pay)
	private Button mPayBtn;

	private String mOrderNo;
	private double mTotalPrice;
	/** 从订单列表进入; 否则是刚提交的订单, 未支付返回时转到订单列表 */
	private boolean isFromOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		// Injection searches the window's views, so it must follow setContentView; run earlier,
		// every annotated field would be left null.
		ViewInjectInit.init(this);
		// initData writes into the injected text views, so it has to run after injection.
		initData();
		initviewTitle();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		mOrderNo = intent.getStringExtra("orderNo");
		// A missing price reads as 0, which is then shown and sent as 0.0.
		mTotalPrice = intent.getDoubleExtra("totalprice", 0);
		isFromOrder = intent.getBooleanExtra("isFromOrder", false);
		// type 0: 购物车刚提交的新订单, 订单列表要刷新才能看到它
		if (intent.getIntExtra("type", 0) == 0) {
			App.setIsNeedRefreshOrder(true);
		}
		// The price uses the double's default text, so 12 shows as ￥12.0.
		mOrderNoTv.setText("订单号:" + mOrderNo);
		mCountTv.setText(intent.getIntExtra("totalcount", 0) + "份");
		mPriceTv.setText("￥" + mTotalPrice);
		// The balance comes from the App's current user as loaded; its row's visibility changes
		// only when the radio selection changes.
		mMoneyTv.setText("￥" + App.getCurrentUser().getUser_money());
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("订单支付");
		mTitleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void initView() {
		mPayWayRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the first option counts as balance payment; every other choice hides the
				// balance row.
				mMoneyLl.setVisibility(checkedId == R.id.order_pay_rb_payway1 ? View.VISIBLE : View.GONE);
			}
		});
		mPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any selection other than the balance option, including none at all, falls
				// through to WeChat.
				if (mPayWayRg.getCheckedRadioButtonId() == R.id.order_pay_rb_payway1) {
					payByBalance();
				} else {
					payByWX();
				}
			}
		});
	}

	/**
	 * 余额支付, 余额是否足够由服务器判断
	 */
	private void payByBalance() {
		RequestParams params = new RequestParams();
		params.add("action", "pay_order");
		params.add("user_id", App.getCurrentUser().getUser_id() + "");
		params.add("order_sn", mOrderNo);
		requestNetData("支付中...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				// On success the user and order flags are raised so those screens reload, then the
				// screen closes directly, bypassing goBack, so no order list is started.
				ToastUtils.showShort("支付成功!!");
				App.setIsNeedRefreshUser(true);
				App.setIsNeedRefreshOrder(true);
				finish();
			}

			@Override
			public void onDealFial() {
			}

			@Override
			public void onDealFinish() {
			}
		}, true);
	}

	/**
	 * 微信支付, extData 为 0:订单号:金额:优惠金额(没有优惠为0)
	 */
	private void payByWX() {
		// With order number A1 and price 12.5 this yields 0:A1:12.5:0; the trailing discount is
		// always 0 here.
		String extData = "0:" + mOrderNo + ":" + mTotalPrice + ":0";
		// A false return means WeChat did not take the request; nothing else on this screen
		// changes.
		if (!WXPayUtils.sendPay(this, mOrderNo, extData)) {
			ToastUtils.showShort("无法调起微信支付!!");
		}
	}

	@Override
	public void onBackPressed() {
		// Hardware back takes the same route as the title bar's back button.
		goBack();
	}

	private void goBack() {
		// When not reached from the order list, the list is opened before this screen finishes, so
		// leaving unpaid lands the user there.
		if (!isFromOrder) {
			startActivity(new Intent(this, OrderActivity.class));
		}
		finish();
	}
}
