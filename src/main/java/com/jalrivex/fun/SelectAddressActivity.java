/*
 * Shows the buildings open in the current city and lets the user leave or ask for a new one to be
 * opened. The city from App is shown at once and sent as the city parameter of a building request.
 * The parsed list is shown through a new BuilderAdapter. The apply button opens AppyActivity and
 * closes this screen, while the close button and any row tap only finish it, without storing a
 * choice or setting a result.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrivex.fun.adapter.BuilderAdapter;
import com.jalrivex.fun.bean.Builder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.util.List;

/**
 * 地址选择
 * 
 */
public class SelectAddressActivity extends BaseActivity {
	@ViewInject(id = R.id.appy_open)
	private TextView mAppyOpen;
	@ViewInject(id = R.id.close_bt)
	private ImageView mCloseBt;
	@ViewInject(id = R.id.address_list)
	private ListView mAddressList;
	@ViewInject(id = R.id.address_info)
	private TextView mAddress;
	@ViewInject(id = R.id.city_info)
	private TextView mCity;
	private BuilderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_select);
		ViewInjectInit.init(this);
		initView();
		// 加载地址
		getAddress();
	}

	/**
	 * 页面加载
	 */
	private void initView() {
		// 加载基础数据
		mCity.setText(App.getCity() + "");
		mAppyOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectAddressActivity.this,
						AppyActivity.class);
				startActivity(intent);
				// Finishing right after startActivity takes this screen off the back stack, so
				// returning from AppyActivity skips it.
				finish();
			}
		});
		mCloseBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				finish();
			}
		});
	}

	/**
	 * 获取已经开放的地址
	 */
	protected void getAddress() {
		RequestParams params = new RequestParams();
		params.add("action", "building");
		// App.getCity() is sent as is, the same value shown in city_info.
		params.add("city", App.getCity());
		requestNetData("登录中...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				// 解析
				try {
					List<Builder> builders = new Gson().fromJson(result,
							new TypeToken<List<Builder>>() {
							}.getType());
					// A null parse leaves the list empty; any exception, including a malformed
					// response, shows the parse-failure toast.
					if (builders != null) {
						mAdapter = new BuilderAdapter(builders,
								SelectAddressActivity.this);
						mAddressList.setAdapter(mAdapter);
					}
				} catch (Exception e) {
					ToastUtils.showShort("解析失败!!!");
				}
			}

			@Override
			public void onDealFial() {
			}

			@Override
			public void onDealFinish() {
				
			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
