/*
 * Shows the current user's recharge history in a pull-to-refresh list. Each onResume starts a
 * refresh, and both pull directions send the same request for the whole list, using the user id
 * from App. A parsed reply replaces the list contents and gets a new adapter. The empty image then
 * appears only when no rows came back, and it is disabled with a no-data picture. A failed request
 * clears the rows and shows the image enabled with an error picture, so a tap restarts the
 * refresh.
 */
package com.jalrivex.fun.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.adapter.RechargeAdapter;
import com.jalrivex.fun.bean.RechargeListItem;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.util.ArrayList;
import java.util.List;

public class RechargeListActivity extends BaseActivity {

	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.user_recharge_list)
	private PullToRefreshListView listview;
	private RechargeAdapter mAdapter;
	/**
	 * Shared backing list; every reply and every failure clears it before anything else is added.
	 */
	private List<RechargeListItem> list = new ArrayList<RechargeListItem>();
	@ViewInject(id = R.id.orderlist_lv_txt_empty)
	private ImageView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_recharge_list);
		// Injection fills the @ViewInject fields, so it has to follow setContentView and come
		// before initView and initviewTitle.
		ViewInjectInit.init(this);
		initView();
		initviewTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume reloads the list each time the page returns to the
		// foreground; setRefreshing reaches getRechargeData through the refresh listener set in
		// initView.
		listview.setRefreshing();
	}

	private void getRechargeData() {
		RequestParams params = new RequestParams();
		params.add("action", "pay_moneylist");
		// Appending an empty string turns the user id into its text form.
		params.add("user_id", App.getCurrentUser().getUser_id() + "");
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				// A successful reply disables the empty image, so tapping the no-data picture does
				// not retry.
				mEmptyView.setEnabled(false);
				mEmptyView.setImageResource(R.drawable.car_icon_nodata1);
				List<RechargeListItem> infos = new Gson().fromJson(result, new TypeToken<List<RechargeListItem>>() {
				}.getType());
				list.clear();
				// A null parse leaves the list empty, so the toggle below shows the empty image.
				if (infos != null) {
					list.addAll(infos);
					mAdapter = new RechargeAdapter(list, RechargeListActivity.this);
					listview.setAdapter(mAdapter);
				}
				toggleEmptyMsgByList(list, mEmptyView);
				// Both callbacks end the refresh so the pull indicator stops; otherwise the list
				// would stay in its refreshing state.
				listview.onRefreshComplete();
			}

			@Override
			public void onDealFial() {
				list.clear();
				// mAdapter stays null until the first successful load, so there may be nothing to
				// clear.
				if (mAdapter != null) {
					mAdapter.refreshData(list);
				}
				listview.onRefreshComplete();
				mEmptyView.setEnabled(true);
				mEmptyView.setImageResource(R.drawable.car_icon_error1);
				mEmptyView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onDealFinish() {
			}
		}, true);
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("充值记录");
		mTitleBar.setBack(this);
	}

	private void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.user_recharge_list);
		mEmptyView = (ImageView) findViewById(R.id.orderlist_lv_txt_empty);
		mEmptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listview.setRefreshing();
			}
		});
		// Pulling up runs the same full reload as pulling down; no paging parameter is sent.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getRechargeData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getRechargeData();
			}
		});

	}

	/**
	 * Null or empty lists show the view and anything else hides it; the visibility checks skip
	 * redundant calls, and a null view makes this do nothing.
	 */
	public void toggleEmptyMsgByList(List<? extends Object> list, View mEmptyView) {
		if (mEmptyView != null) {
			if (list == null || list.size() <= 0) {
				if (mEmptyView.getVisibility() != View.VISIBLE) {
					mEmptyView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mEmptyView.getVisibility() != View.GONE) {
					mEmptyView.setVisibility(View.GONE);
				}
			}
		}
	}
}
