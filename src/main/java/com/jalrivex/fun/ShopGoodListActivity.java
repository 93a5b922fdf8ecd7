/*
 * Goods tab that loads categories and goods in one request, then shows category names in a side
 * list and goods in a pinned-section list. It keeps the two lists in step in both directions. A
 * broadcast carrying a category position scrolls the goods list to that category, and scrolling
 * the goods list highlights the category of the top visible item. The bottom bar shows the cart
 * count and total, and allows checkout only once the total price reaches 5. The receiver is
 * registered when the view is created and unregistered in onDestroy.
 */
package com.jalrivex.fun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrivex.fun.adapter.GoodsListAdapter;
import com.jalrivex.fun.adapter.GridViewAdapter;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.bean.ListCatNameAndGoods;
import com.jalrivex.fun.bean.ShopInfo;
import com.jalrivex.fun.user.UserCart;
import com.jalrivex.fun.utils.GoodsAttributeUtils;
import com.jalrivex.fun.view.PinnedSectionListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseFragment;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopGoodListActivity extends BaseFragment {
	@ViewInject(id = R.id.dish_category_listview)
	private ListView categoryList;
	@ViewInject(id = R.id.dish_goods_listview)
	private PinnedSectionListView orderListView;
	@ViewInject(id = R.id.res_bottom_tv_price_tip)
	private TextView tip;
	@ViewInject(id = R.id.res_bottom_tv_price)
	private TextView price;
	@ViewInject(id = R.id.res_bottom_tv_num)
	private TextView num;
	@ViewInject(id = R.id.res_bottom_btn_count)
	private Button settlement;

	/**
	 * Only addPadding affects layout, through initializePadding; all four flags are written to the
	 * saved state bundle.
	 */
	private boolean addPadding;
	private boolean isFastScroll;
	private boolean hasHeaderAndFooter;
	private boolean isShadowVisible = true;

	/**
	 * Broadcasts must use this action string to reach the receiver registered below.
	 */
	public static String TYPE_POSITION = "letsgo_OrderFragment_br";

	private BroadcastReceiver broadcastReceiver;

	@ViewInject(id = R.id.empty)
	private ImageView mEmptyView;
	GoodsListAdapter dAdapter;
	GridViewAdapter mAdapter;
	private Map<String, String> mAction = new HashMap<>();
	private List<String> typeList = new ArrayList<String>();
	private List<DishBean> dishLists = new ArrayList<DishBean>();
	/**
	 * Set to true after a jump made in code so the next delayed scroll callback skips one category
	 * sync; that callback resets it.
	 */
	private Boolean ischoose = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_good_list, container, false);
		ViewInjectInit.init(this, view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		mAction.put("3yq", "search_typegoodlist");
		mAction.put("5yq", "search_typegoodlist");
		mAction.put("8yq", "search_typegoodlist");
		mAction.put("fzts", "search_typegoodlist");
		// Uses the same category mapping as the comments tab; for example, "3yq" sends action
		// "search_typegoodlist" with type "3yq" and no cat_id, while other ids send "all_catgoods"
		// with cat_id.
		if(mAction.containsKey(App.getCatId())){
			getGoods(mAction.get(App.getCatId()), "", App.getCatId());
		}else{
			getGoods("all_catgoods", App.getCatId(), "");
		}
		// This registration is paired with unregisterReceiver in onDestroy.
		registerBroadCastReceiver();
	}

	private void registerBroadCastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra yields -1, and the broadcast is then ignored.
				int position = intent.getIntExtra("currentPosition", -1);
				if (position != -1) {
					System.out.println("广播接收的位置是" + position);
					int count = 0;
					// The loop does not break, so the last dish whose order_num matches decides
					// the row. If no dish matches, count stays 0 and the list jumps to the top;
					// for example, a match with index_count 7 selects row 7.
					for(int i=0;i<dishLists.size();i++){
						if(dishLists.get(i).getOrder_num()==position){
							count = dishLists.get(i).getIndex_count();
						}
					}
					orderListView.setSelection(count);
					mAdapter.notifyDataSetChanged();
					ischoose = true;
				}

			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(TYPE_POSITION);

		getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}



	/**
	 * Called after each successful reply, so each call replaces any earlier scroll listener on the
	 * goods list.
	 */
	private void ScrollListener() {
		orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					int lastItemPosition = view.getLastVisiblePosition();
					int count = view.getCount();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				final DishBean bean = (DishBean) orderListView.getItemAtPosition(firstVisibleItem);
				System.out.println("firstVisibleItem=======" + firstVisibleItem);
				// Each onScroll call posts its own 10 ms runnable, so many can run in a burst; the
				// first one after a jump consumes ischoose. Only a bean with type 1 moves the
				// category highlight to its order_num.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						// A scroll caused by selecting a category skips one category sync
						if(ischoose) {
							ischoose = false;
						} else{
							if (null != bean && bean.getType() == 1)
								mAdapter.refresh(bean.getOrder_num());
						}
					}
				}, 10);
			}
		});
	}

	private void initView() {
		// The footer is added here, before any adapter is set, because older ListView versions
		// reject addFooterView after setAdapter.
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footview_expandablelistview, null);
		orderListView.addFooterView(footer);
		initializePadding();
	}

	private void getGoods(String action, String catId, String type) {
		RequestParams params = new RequestParams();
		params.add("action", action);
		if(!"".equals(catId)){
			params.add("cat_id", catId);
		}
		if(!"".equals(type)){
			params.add("type", type);
		}
		// The failure and finish callbacks are empty here, so a failed request leaves the views
		// unchanged, unlike a parse failure.
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				Gson gson = new Gson();

				// The reply body is parsed straight as a JSON array of shops, with no wrapper
				// object; any other body shows the error image, as the comments tab does.
				ListCatNameAndGoods listCatNameAndGoods;
				try {
					List<ShopInfo> mListShopInfo = gson.fromJson(result, new TypeToken<List<ShopInfo>>() { }.getType());
					// handlerResult turns the shop list into category names plus a flat list of
					// dishes; any exception in either step shows the error image and stops.
					listCatNameAndGoods = GoodsAttributeUtils.handlerResult(mListShopInfo, App.getShopName());
				} catch (Exception e) {
					mEmptyView.setImageResource(R.drawable.car_icon_error1);
					mEmptyView.setVisibility(View.VISIBLE);
					return;
				}

				// The same list instances are cleared and refilled so the broadcast receiver reads
				// current data.
				typeList.clear();
				typeList.addAll(listCatNameAndGoods.getCatNames());

				dishLists.clear();
				dishLists.addAll(listCatNameAndGoods.getDishes());

				dAdapter = new GoodsListAdapter(getActivity(), dishLists, ShopGoodListActivity.this);
				orderListView.setAdapter(dAdapter);
				dAdapter.refresh();

				mAdapter = new GridViewAdapter(getActivity(),
						typeList, 0);
				categoryList.setAdapter(mAdapter);
				ScrollListener();
				// Preselects the category whose name equals the shop name. For example, with names
				// [A, B, shop], index 2 is highlighted and the goods list jumps to the matching
				// dish's index_count.
				int index = typeList.indexOf(App.getShopName());
				if(index != -1){
					int count = 0;
					for(int i=0;i<dishLists.size();i++){
						if(dishLists.get(i).getOrder_num()==index){
							count = dishLists.get(i).getIndex_count();
						}
					}
					mAdapter.refresh(index);
					orderListView.setSelection(count);
					mAdapter.notifyDataSetChanged();
					// Stops the scroll callback caused by this jump from overriding the highlight
					// just set.
					ischoose = true;
				}
			}

			@Override
			public void onDealFinish() {
			}

			@Override
			public void onDealFial() {
			}
		}, true);
	}
	/**
	 * Opens the cart screen with type 0 and the isOrderFragment flag, starting it in a new task.
	 */
	private View.OnClickListener toOrderListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity().getApplicationContext(), UserCart.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", 0);
			intent.putExtra("isOrderFragment", true);
			startActivity(intent);
		}
	};

	/**
	 * Rebuilds the bottom bar from the cart totals held in App. An empty cart hides the count and
	 * tip and detaches the checkout listener. Below 5, the tip shows the shortfall and checkout
	 * stays detached; for example, a total of 3 gives a shortfall of 2.
	 */
	public void refreshPrice(){
		price.setText("￥" + App.getTotalPrice());
		if (App.getCartTotal() == 0) {
			num.setVisibility(View.GONE);
			tip.setVisibility(View.GONE);
			// 购物车空了(比如在别的页面清空), 不能再去结算
			settlement.setOnClickListener(null);
		} else {
			num.setText(App.getCartTotal() + "");
			num.setVisibility(View.VISIBLE);

			if (App.getTotalPrice() < 5) {
				tip.setVisibility(View.VISIBLE);
				tip.setText("差" + (5 - App.getTotalPrice()) + "元起送");
				settlement.setOnClickListener(null);
			} else {
				tip.setVisibility(View.GONE);
				settlement.setOnClickListener(toOrderListener);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Updates the price and goods rows on every return to this tab, so cart changes made on
		// other screens show up; dAdapter is null until the first successful reply.
		refreshPrice();
		if (dAdapter != null) {
			dAdapter.refresh();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isFastScroll", isFastScroll);
		outState.putBoolean("addPadding", addPadding);
		outState.putBoolean("isShadowVisible", isShadowVisible);
		outState.putBoolean("hasHeaderAndFooter", hasHeaderAndFooter);
	}

	private void initializePadding() {
		// Converts 16 dp to pixels; for example, density 2.0 gives 32 px on each side, and with
		// addPadding false the padding is 0.
		final float density = getResources().getDisplayMetrics().density;
		int paddingPixels = 0;
		if (addPadding) {
			paddingPixels = (int) (16.0f * density);
		}
		orderListView.setPadding(paddingPixels, paddingPixels,
				paddingPixels, paddingPixels);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onViewCreated.
		getActivity().unregisterReceiver(broadcastReceiver);
	}


}
