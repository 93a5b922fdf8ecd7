/*
 * Tops up the balance through WeChat: the typed amount and a locally built recharge number go to
 * the pay helper, and a second button opens the recharge history. The balance label is refreshed
 * from the App's current user on every resume.
 */
package com.jalrivex.fun.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.utils.WXPayUtils;
import com.jalrivex.fun.view.TitleBarView;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.utils.ViewInjectInit;

/**
 * 余额充值: 通过微信支付, 结果由 WXPayEntryActivity 处理
 */
public class RechargeActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.user_recharge_tv_ledou)
	private TextView mMoneyTv;// 当前余额
	@ViewInject(id = R.id.user_recharge_et_payprice)
	private EditText mPriceEt;
	@ViewInject(id = R.id.user_recharge_btn_pay)
	private Button mPayBtn;
	@ViewInject(id = R.id.user_recharge_btn_record)
	private Button mRecordBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_recharge);
		ViewInjectInit.init(this);
		initviewTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the balance here rather than in onCreate shows any new value stored on the
		// current user while this screen was hidden.
		mMoneyTv.setText("￥" + App.getCurrentUser().getUser_money());
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("余额充值");
		mTitleBar.setBack(this);
	}

	private void initView() {
		mPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String price = mPriceEt.getText().toString().trim();
				// Only an empty entry is refused; spaces alone trim to empty, but any other text,
				// numeric or not, goes straight into extData.
				if ("".equals(price)) {
					ToastUtils.showShort("请输入充值金额!!");
					return;
				}
				// 充值单号由用户和时间组成, extData 为 1:金额
				String rechargeNo = "CZ" + App.getCurrentUser().getUser_id() + System.currentTimeMillis();
				// An amount of 50 gives the extData 1:50.
				if (!WXPayUtils.sendPay(RechargeActivity.this, rechargeNo, "1:" + price)) {
					ToastUtils.showShort("无法调起微信支付!!");
				}
			}
		});
		mRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the history screen without finishing this one, so back returns here.
				startActivity(new Intent(RechargeActivity.this, RechargeListActivity.class));
			}
		});
	}
}
