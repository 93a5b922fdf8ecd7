/*
 * Shows the logged-in user's orders in a pull-to-refresh list with paging; the class is a fragment
 * despite its name. getOrder sends the current page number. The data array in the reply either
 * becomes the whole list on a reload or is appended when loading more. page and isLoadMore are
 * shared between the pull listeners and the response handler. Without a logged-in user no request
 * is made: pulls just stop the spinner, the first view sends the user to the login screen, and
 * onResume and refreshView clear rows already shown.
 */
package com.jalrivex.fun;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrivex.fun.adapter.OrderAdapter;
import com.jalrivex.fun.bean.ZnOrder;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseFragment;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeOrderActivity extends BaseFragment{
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;

    @ViewInject(id = R.id.orderlist_lv)
	private PullToRefreshListView mOrderLv;

	@ViewInject(id = R.id.orderlist_lv_txt_empty)
	private ImageView mEmptyIv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_order_list,container,false);
		// Fields are injected from the inflated view here, so they can be used only from
		// onViewCreated on.
		ViewInjectInit.init(this,view);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		initTitle();
		// BOTH enables pull-down to reload from page 0 and pull-up to fetch the next page.
		mOrderLv.setMode(PullToRefreshBase.Mode.BOTH);
		mOrderLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(App.getCurrentUser() == null )
				{
					mOrderLv.onRefreshComplete();
				}
				else 
				{
					// A reload starts again from page 0 and marks the response to replace the rows
					// rather than append to them.
					page=0;
					isLoadMore = false;
					getOrder();
				}
				
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(App.getCurrentUser() == null )
				{
					mOrderLv.onRefreshComplete();
				}
				else
				{
					// The page is raised before the request and lowered again on failure or on an
					// empty page, so the next pull asks for that page again.
					page++;
					isLoadMore=true;
					getOrder();
				}
				
			}
		});
		mEmptyIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOrderLv != null) {
					// Retries by starting a pull-down refresh, which runs the listener and reloads
					// from page 0.
					mOrderLv.setRefreshing();
				}
			}
		});
		if(App.getCurrentUser() == null )
		{
			// Without a user, nothing loads in this method; orders appear later only through a
			// pull or the refresh flag checked in onResume.
			ToastUtils.showShort("请登录!!");
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			
		}
		else {
			getOrder();
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after one refresh is started, so the reload happens once per request
		// through App.
		if (App.getIsNeedRefreshOrder() && mOrderLv != null) {
			mOrderLv.setRefreshing();
			App.setIsNeedRefreshOrder(false);
		}
		// After logout the shown orders are cleared; the adapter holds this same list object, so
		// clearing it and notifying empties the view.
		if(App.getCurrentUser()==null && mAdapter != null){
			orders.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initTitle() {
		mTitleBar.setStateInTitle("我的订单");
	}
	/**
	 * Tells the response handler to append rather than replace; it is set back to false once a
	 * page is appended.
	 */
	private boolean isLoadMore = false;
	private OrderAdapter mAdapter;
	
	/**
	 * Zero-based page number sent to the server.
	 */
	private int page = 0;
	private Gson gson = new Gson();
	private List<ZnOrder> orders = new ArrayList<ZnOrder>();
	public void getOrder() {
		RequestParams params = new RequestParams();
		params.add("action", "order_list");
		// Called only after a null check on App.getCurrentUser(); calling it when logged out throws
		// NullPointerException.
		params.add("user_id", App.getCurrentUser().getUser_id() + "");
		params.add("page", page + "");
		requestPageNetData("请稍后...", params, new AsyncHttpHandler<String>() {
			@Override
			@SuppressLint("NewApi")
			public void onDealResult(final String result) {
				try {
					// The spinner is stopped and the empty image hidden before parsing, so both
					// reset even when parsing throws.
					mOrderLv.onRefreshComplete();
					mEmptyIv.setVisibility(View.GONE);
					// The body must be a JSON object with a data member holding the order array;
					// bad JSON or a missing member throws into the catch below.
					String results = new JSONObject(result).getString("data");
					List<ZnOrder> datas = gson.fromJson(results,
							new TypeToken<List<ZnOrder>>() {}.getType());
						if (datas != null) {
							 // Example: with pages 0 and 1 loaded, a pull-up asks for page 2 and
							 // gets none, so page goes back to 1 and a toast says everything is
							 // loaded; an empty page 0 instead clears the rows and shows the
							 // no-data image.
							 if(datas.size() == 0){
								if(page == 0){
								// 重新加载时订单都没了: 清掉旧的行
								orders.clear();
								if(mAdapter != null)
									mAdapter.notifyDataSetChanged();
								mEmptyIv.setImageResource(R.drawable.car_icon_nodata1);
								mEmptyIv.setVisibility(View.VISIBLE); 
								}else{
									page--;
									ToastUtils.showShort("已全部加载完毕!!");
								}
								
							}else {
								// Appending reuses the adapter created by the last reload.
								if(isLoadMore){
									orders.addAll(datas);
									mAdapter.notifyDataSetChanged();
									isLoadMore = false;
								}else{
									orders.clear();
									orders.addAll(datas);
									// A reload builds a new adapter over the same orders list.
									mAdapter = new OrderAdapter(orders, getActivity());
									mOrderLv.setAdapter(mAdapter); 				
								}
							}
						}
				} catch (Exception e) {
					// A parse failure leaves page and the rows unchanged and shows the error
					// image.
					ToastUtils.showShort("访问失败,请稍后再试!!");
					mEmptyIv.setImageResource(R.drawable.car_icon_error1);
                   mEmptyIv.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}

			}

			@Override
			public void onDealFial() {
				// A failed reload clears the list; a failed next page keeps the loaded pages and
				// steps back to the last of them.
				if(isLoadMore) {
					page--;
				} else {
					orders.clear();
					if(mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}
				// The spinner is stopped here because onDealFinish does nothing.
				mOrderLv.onRefreshComplete();
				
				mEmptyIv.setImageResource(R.drawable.car_icon_error1);
				mEmptyIv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDealFinish() {

			}
		}, false);
	}
	/**
	 * Public hook that clears rows after logout, the same as onResume does, for callers outside
	 * this fragment.
	 */
	public void refreshView(){
		if(App.getCurrentUser()==null && mAdapter != null){
			orders.clear();
			mAdapter.notifyDataSetChanged();
		} 
	}
}
