/*
 * Shows the current user's delivery addresses and lets the user add, edit or pick one. onCreate
 * binds the views, wires the listeners, sets the title, then requests the list from the server,
 * and the response refills a shared list shown by AddressAdapter. When the activity is opened with
 * a non-empty "isFromSubmit" extra, tapping a row stores that address in App and closes the
 * screen. Otherwise, tapping a row opens AddressOperaActivity in edit mode with the row's fields.
 * onResume fetches the list again only when App's refresh flag is set, which AddressOperaActivity
 * does after a successful change.
 */
package com.jalrivex.fun.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalrivex.fun.R;
import com.jalrivex.fun.adapter.AddressAdapter;
import com.jalrivex.fun.bean.Address;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseActivity {

	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.user_address_list)
	private ListView mAddressLv;
	@ViewInject(id = R.id.user_address_add)
	private RelativeLayout address_add;
	private AddressAdapter mAdapter;
	@ViewInject(id = R.id.orderlist_lv_txt_empty)
	private ImageView mEmptyView;
	/**
	 * Read from the "isFromSubmit" extra in initView; any non-empty value switches row taps to
	 * selection mode.
	 */
	String fromSubmit;

	/**
	 * The adapter is given this same list, and it is refilled in place on every successful load.
	 */
	private List<Address> list = new ArrayList<Address>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address_list);
		// Runs before initView, which attaches listeners to the annotated view fields.
		ViewInjectInit.init(this);
		initView();
		initviewTitle();
		getUserAddress();
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("送餐地址");
		this.mTitleBar.setBack(this);
	}

	private void initView() {
		// The empty-state image doubles as a retry button; whether a tap reaches it is controlled
		// by setEnabled in the request callbacks.
		this.mEmptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getUserAddress();
			}
		});

		address_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getApplicationContext(),
						AddressOperaActivity.class);
				it.putExtra("method", "add");
				startActivity(it);
			}
		});

		fromSubmit = getIntent().getStringExtra("isFromSubmit");
		mAddressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!TextUtils.isEmpty(fromSubmit)) {
					// The row position indexes the same list the adapter shows.
					Address address = list.get(arg2);
					if (null != address) {
						App.setAddress(address);
					}
					finish();
				} else {
					Intent it = new Intent(getApplicationContext(),
							AddressOperaActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// These extra keys must match the ones AddressOperaActivity.intentGetInfo
					// reads; that screen fills its detail field from "dz".
					it.putExtra("method", "edit");
					it.putExtra("addressid", list.get(arg2).getAddress_id());
					it.putExtra("name", list.get(arg2).getConsignee());
					it.putExtra("tel", list.get(arg2).getMobile());
					it.putExtra("address", list.get(arg2).getAddress());
					it.putExtra("ds", list.get(arg2).getDs());
					it.putExtra("dz", list.get(arg2).getDz());
					startActivity(it);
					System.out.println("kong");
				}
			}
		});
	}

	public void getUserAddress() {
		RequestParams params = new RequestParams();
		params.add("action", "user_address");
		params.add("user_id", App.getCurrentUser().getUser_id() + "");
		requestNetData("请稍候...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				// On success the image is disabled, so tapping the no-data picture does not send
				// another request.
				mEmptyView.setEnabled(false);
				mEmptyView.setImageResource(R.drawable.car_icon_nodata1);
				List<Address> data_temp = new Gson().fromJson(result,
						new TypeToken<List<Address>>() {
						}.getType());

				// If parsing yields null, the previous entries are kept.
				if (data_temp != null) {
					list.clear();
					list.addAll(data_temp);
				}
				// Both branches build the same adapter over the same list.
				if (!TextUtils.isEmpty(fromSubmit)) {
					mAdapter = new AddressAdapter(AddressListActivity.this,
							list);
				} else {
					mAdapter = new AddressAdapter(AddressListActivity.this,
							list);
				}
				mAddressLv.setAdapter(mAdapter);
				// An empty result shows the no-data image; any addresses hide it.
				if (list.size() == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onDealFial() {
				// On failure the image is enabled and shows the error picture, so a tap calls
				// getUserAddress again.
				mEmptyView.setEnabled(true);
				mEmptyView.setImageResource(R.drawable.car_icon_error1);
				mEmptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDealFinish() {

			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared right after the request starts, so later resumes do not fetch again
		// until another change sets it.
		if (App.getIsNeedRefreshAddress()) {
			getUserAddress();
			App.setIsNeedRefreshAddress(false);
		}
	}

}
