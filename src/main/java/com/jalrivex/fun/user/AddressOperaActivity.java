/*
 * Form screen that adds, edits or deletes one delivery address through server requests. The method
 * field selects the operation: intentGetInfo sets it from the "method" extra and fills the form in
 * edit mode, and the title bar's right button switches it to delete. updateAddress builds the
 * request for the current method. On success it sets App's refresh flag, updates or clears App's
 * selected address when its id matches, and closes the screen. The district text comes either from
 * a popup list loaded from the server or from App.getBulilding() in onResume, after
 * HaveOpenAreaActivity is shown. Saving is blocked while the district still shows its placeholder.
 */
package com.jalrivex.fun.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrivex.fun.HaveOpenAreaActivity;
import com.jalrivex.fun.R;
import com.jalrivex.fun.adapter.AddressDsAdapter;
import com.jalrivex.fun.bean.Address;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.util.ArrayList;
import java.util.List;

public class AddressOperaActivity extends BaseActivity {
	@ViewInject(id = R.id.user_address_opeara_address2)
	private TextView mDs;
	@ViewInject(id = R.id.user_address_opeara_name)
	private EditText name;
	@ViewInject(id = R.id.user_address_opeara_tel)
	private EditText tel;
	@ViewInject(id = R.id.user_address_opeara_address)
	private EditText address;
	@ViewInject(id = R.id.user_address_opeara_btn_save)
	private Button save;
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	/**
	 * maddressid is filled only in edit mode and is what the edit and delete requests send.
	 */
	private String maddressid, mname, mtel, maddress, ds, dz, mCount;

	private View mPopDsView;
	/**
	 * Built with focusable true, so it takes input while it is shown.
	 */
	private PopupWindow mPopupDsWindow;
	private AddressDsAdapter mAdapter;
	private ListView mAddressLv;
	private List<String> mDsList = new ArrayList<String>();

	int  method = 0;//0: add 1:edit  2:delete

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.CustomeStyle);
		setContentView(R.layout.activity_user_address_opera);
		ViewInjectInit.init(this);

		// initView looks up the same ids the annotations name, then attaches listeners.
		initView();
		intentGetInfo();
		// Must follow intentGetInfo, because the title layout depends on method: add mode uses the
		// variant without a right button.
		initviewTitle();
		initPopuMenu();
	}

	private void initPopuMenu(){

		mPopDsView = LayoutInflater.from(this).inflate(R.layout.address_ds_popup, null);
		mPopupDsWindow = new PopupWindow(mPopDsView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		
		mAddressLv = (ListView) mPopDsView.findViewById(R.id.address_ds_list);

		// The list arrives asynchronously; until it does, the popup list has no adapter.
		getDsInfo();

		mAddressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes mDsList, the same list the adapter was given.
				String address = mDsList.get(arg2);
				mDs.setText(address);
				mDs.setTextColor(getResources().getColor(android.R.color.black));
				mPopupDsWindow.dismiss();

			}

		});
	}

	private void getDsInfo() {
		RequestParams params = new RequestParams();
		params.add("action", "get_ds");
		requestNetData("请稍候...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				List<String> data_temp = new Gson().fromJson(result,
						new TypeToken<List<String>>() {
						}.getType());
				mDsList.clear();
				// mDsList is refilled in place and a new adapter is set on every load.
				mDsList.addAll(data_temp);
				mAdapter = new AddressDsAdapter(mDsList,
						AddressOperaActivity.this);
				mAddressLv.setAdapter(mAdapter);
			}

			@Override
			public void onDealFial() {
			}

			@Override
			public void onDealFinish() {
			}
		}, true);
	}

	public void showPopupDsWindow() {

		// The background is a semi-transparent black fill.
		mPopupDsWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
		mPopupDsWindow.showAtLocation(mPopDsView, Gravity.BOTTOM, 0, 0);// 设置popup的位置
		mPopupDsWindow.setAnimationStyle(R.style.app_pop);// 设置popup的出场动画
		mPopupDsWindow.setOutsideTouchable(true);
		mPopupDsWindow.setFocusable(true);
		mPopupDsWindow.update();
		mPopupDsWindow.showAsDropDown(mPopDsView);
	}
	
	

	private void initviewTitle() {
		if (method == 0) {
			mTitleBar.setStateInNoRight("地址填写");
		} else {
			mTitleBar.setStateInAll("地址填写");
		}
		mTitleBar.setRightImg(R.drawable.delete);
		mTitleBar.setBack(this);
		mTitleBar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switching to 2 before the call makes updateAddress send delete_address with just
				// the stored id.
				method = 2;
				updateAddress();
			}
		});
	}

	private void initView() {

		mDs = (TextView) findViewById(R.id.user_address_opeara_address2);
		mDs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the district opens HaveOpenAreaActivity; the chosen value is picked up
				// in onResume.
				Intent intent = new Intent(AddressOperaActivity.this,HaveOpenAreaActivity.class);
				startActivity(intent);               
			}
		});
		name = (EditText) findViewById(R.id.user_address_opeara_name);
		tel = (EditText) findViewById(R.id.user_address_opeara_tel);
		address = (EditText) findViewById(R.id.user_address_opeara_address);
		save = (Button) findViewById(R.id.user_address_opeara_btn_save);
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Name, phone and detail address must be non-empty after trimming, and the detail
				// field must not equal the placeholder text.
				if (TextUtils.isEmpty(name.getText().toString().trim())
						|| TextUtils.isEmpty(tel.getText().toString().trim())
						|| TextUtils.isEmpty(address.getText().toString()
								.trim())
						|| "请选择送餐区域".equals(address.getText().toString()
								.trim())) {
					Toast.makeText(getApplicationContext(), "信息不完整，请检查一下！",
							Toast.LENGTH_LONG).show();
				} else {
					// The phone must be exactly 11 characters after trimming, e.g. "1380013800"
					// (10) is rejected.
					if (tel.getText().toString().trim().length() != 11) {
						Toast.makeText(getApplicationContext(),
								"手机号码位数不正确，请检查一下！", Toast.LENGTH_LONG).show();
					} else {
						updateAddress();
					}
				}
			}
		});
	}

	private void intentGetInfo() {
		Intent it = getIntent();
		String s = it.getStringExtra("method");
		// Any value other than "add" or "edit" leaves method at 0, the add operation.
		if (s.equals("add")) {
			method = 0;
		}
		if (s.equals("edit")) {
			method = 1;
			maddressid = it.getStringExtra("addressid");
			mname = it.getStringExtra("name");
			mtel = it.getStringExtra("tel");
			maddress = it.getStringExtra("address");
			ds = it.getStringExtra("ds");
			dz = it.getStringExtra("dz");
			name.setText(mname);
			tel.setText(mtel);
			// The detail field is filled from "dz"; the "address" extra is stored only in
			// maddress.
			address.setText(dz);
			mDs.setText(ds);
			mDs.setTextColor(getResources().getColor(android.R.color.black));
		}

	}

	private void updateAddress(){
		RequestParams params = new RequestParams();
		// Delete sends only the id; add and edit send all four form fields as well.
		if(method == 2){
			params.add("action", "delete_address");
			params.add("address_id",maddressid);
		}else{
			if(method == 1){
				params.add("action", "edit_address");
				params.add("address_id",maddressid);	
			}else if(method == 0){
				params.add("action", "add_address");
				params.add("user_id", App.getCurrentUser().getUser_id()+"");
			}
			// This district check applies to add and edit only, and returns before any request is
			// made.
			if("请选择送餐区域".equals(mDs.getText().toString().trim())){
				ToastUtils.showShort("请选择正确的送餐区域!!");
				return;
			}
			params.add("consignee",  name.getText().toString().trim());
			params.add("mobile",  tel.getText().toString().trim());
			params.add("ds", mDs.getText().toString().trim());
			params.add("dz", address.getText().toString().trim());
		}
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				// Tells AddressListActivity to refetch in its next onResume.
				App.setIsNeedRefreshAddress(true);
				ToastUtils.showShort("操作成功!!");
				if(method == 2){
					// Deleting the address App holds as selected clears that selection.
					if(App.getAddress() != null && maddressid.equals(App.getAddress().getAddress_id())){
						App.setAddress(null);
					}
				}else if(method == 1){
					// Editing the selected address updates App's copy in place with the submitted
					// form values.
					if(App.getAddress() != null && maddressid.equals(App.getAddress().getAddress_id())){
						Address address = App.getAddress();
						address.setConsignee(name.getText().toString().trim());
						address.setDs(mDs.getText().toString().trim());
						address.setDz(AddressOperaActivity.this.address.getText().toString().trim());
						address.setMobile(tel.getText().toString().trim());
						App.setAddress(address);
					}
				}
				AddressOperaActivity.this.finish();
			}

			@Override
			public void onDealFial() {
				// 删除没成功: 回到编辑, 保存不会再发删除
				if(method == 2){
					method = 1;
				}
			}

			@Override
			public void onDealFinish() {
			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on the first resume after onCreate, so any App.getBulilding() value other than
		// "早范" replaces the district prefilled in edit mode.
		if (!"早范".equals(App.getBulilding())) {
			mDs.setText(App.getBulilding());
			mDs.setTextColor(getResources().getColor(R.color.blank));
		}
	}
}
