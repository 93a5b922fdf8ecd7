/*
 * Collects a request to open service in a new building: city, company, company address and phone.
 * The city field starts filled with the app's current city. The button checks the four trimmed
 * fields in order and shows a toast for the first empty one. Only when all are filled does it send
 * an "appy_open" request. On success it toasts and closes, and the list page reloads in its
 * onResume.
 */
package com.jalrivex.fun;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

/**
 * 申请开通楼宇
 */
public class AppyActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.your_city)
	private EditText mCity;
	@ViewInject(id = R.id.your_company)
	private EditText mCompany;
	@ViewInject(id = R.id.your_company_address)
	private EditText mAddress;
	@ViewInject(id = R.id.your_phone)
	private EditText mPhone;
	@ViewInject(id = R.id.appy_bt)
	private Button mAppyBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appy_open);
		ViewInjectInit.init(this);
		mTitleBar.setStateInNoRight("申请开通");
		mTitleBar.setBack(this);
		mCity.setText(App.getCity());
		mAppyBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String city = mCity.getText().toString().trim();
				String company = mCompany.getText().toString().trim();
				String address = mAddress.getText().toString().trim();
				String phone = mPhone.getText().toString().trim();
				// Checks stop at the first empty field, so with city and phone both blank only the
				// city prompt appears.
				if ("".equals(city)) {
					ToastUtils.showShort("请输入城市!!");
				} else if ("".equals(company)) {
					ToastUtils.showShort("请输入公司名称!!");
				} else if ("".equals(address)) {
					ToastUtils.showShort("请输入公司地址!!");
				} else if ("".equals(phone)) {
					ToastUtils.showShort("请输入联系电话!!");
				} else {
					appy(city, company, address, phone);
				}
			}
		});
	}

	private void appy(String city, String company, String address, String phone) {
		RequestParams params = new RequestParams();
		params.add("action", "appy_open");
		params.add("city", city);
		params.add("company", company);
		params.add("address", address);
		params.add("phone", phone);
		// The handler's failure and finish hooks are empty, so a failed submit leaves the form as
		// typed for another try.
		requestNetData("提交中...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				ToastUtils.showShort("申请成功!!");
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
}
