/*
 * Shows the current user's orders in a pull-to-refresh list that can reload by pulling down and
 * load more pages by pulling up. page and isLoadMore are shared between the refresh listener and
 * the response handler. Pulling down resets to page 0 and replaces the rows, while pulling up asks
 * for the next page and appends it. The ImageView shows either the no-data or the error image, and
 * tapping it starts a reload. onResume reloads the list when another screen has set the app-wide
 * order refresh flag.
 */
package com.jalrivex.fun.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.adapter.OrderAdapter;
import com.jalrivex.fun.bean.ZnOrder;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 订单页面 */
public class OrderActivity extends BaseActivity {

	@ViewInject(id = R.id.orderlist_lv)
	private PullToRefreshListView mOrderLv;
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;

	@ViewInject(id = R.id.orderlist_lv_txt_empty)
	private ImageView mEmptyIv;

	private OrderAdapter mAdapter;

	/**
	 * Zero-based page sent to the server; after a reload and two pull-ups it is 2.
	 */
	private int page = 0;
	private Gson gson = new Gson();
	private boolean isLoadMore = false;

	private List<ZnOrder> orders = new ArrayList<ZnOrder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		ViewInjectInit.init(this);

		initTitle();
		// BOTH turns on both pull-down (reload) and pull-up (next page).
		mOrderLv.setMode(Mode.BOTH);

		mOrderLv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				isLoadMore = false;
				getOrder();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request and lowered again if that page comes back
				// empty or fails, so the next pull-up asks for it again.
				page++;
				isLoadMore = true;
				getOrder();
			}

		});
		// Putting the list into the refreshing state runs the refresh listener, which makes the
		// first load here.
		mOrderLv.setRefreshing();
		mEmptyIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderLv.setRefreshing();
			}
		});

	}

	private void initTitle() 
	{
		mTitleBar.setStateInNoRight("我的订单");
		mTitleBar.setBack(this);
	}

	/** 从后台读取订单 */
	public void getOrder() {
		RequestParams params = new RequestParams();
		params.add("action", "order_list");
		params.add("user_id", App.getCurrentUser().getUser_id() + "");
		params.add("page", page + "");// 页码

		requestPageNetData("请稍后...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				try {
					// The spinner is stopped before parsing so it ends even when the parsing below
					// throws.
					mOrderLv.onRefreshComplete();
					mEmptyIv.setVisibility(View.GONE);
					// Expects a JSON object with a "data" array; a missing key or bad JSON falls
					// to the catch and shows the error image.
					String results = new JSONObject(result).getString("data");

					List<ZnOrder> datas = gson.fromJson(results,
							new TypeToken<List<ZnOrder>>() {
							}.getType());
					// If "data" parses to null, the list and the indicator image are left as they
					// are.
					if (datas != null) {
						if (datas.size() == 0) {
							if (page == 0) {
								// 重新加载时订单都没了: 清掉旧的行
								orders.clear();
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								mEmptyIv.setImageResource(R.drawable.car_icon_nodata1);
								mEmptyIv.setVisibility(View.VISIBLE);
							} else {
								page--;
								ToastUtils.showShort("已全部加载完毕!!");
							}
						} else {
							// Appending reuses the list the adapter already holds, so a notify is
							// enough to show the new rows.
							if (isLoadMore) {
								orders.addAll(datas);
								mAdapter.notifyDataSetChanged();
								isLoadMore = false;
							} else {
								// A reload replaces the rows and sets a new adapter over the same
								// orders list.
								orders.clear();
								orders.addAll(datas);
								mAdapter = new OrderAdapter(orders, OrderActivity.this);
								mOrderLv.setAdapter(mAdapter);
							}
						}

					}
				} catch (Exception e) {
					ToastUtils.showShort("访问失败,请稍后再试!!");
					mEmptyIv.setImageResource(R.drawable.car_icon_error1);
					mEmptyIv.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			}

			@Override
			public void onDealFial() {
				// Only a failed pull-up steps the page back; a failed reload stays at page 0.
				if (isLoadMore) {
					page--;
				}
				mOrderLv.onRefreshComplete();
				mEmptyIv.setImageResource(R.drawable.car_icon_error1);
				mEmptyIv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDealFinish() {

			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared once the reload has started, so each time it is set the list reloads
		// only once.
		if (App.getIsNeedRefreshOrder() && mOrderLv != null) 
		{
			mOrderLv.setRefreshing();
			App.setIsNeedRefreshOrder(false);
		}
	}
}
