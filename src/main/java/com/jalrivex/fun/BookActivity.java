/*
 * Builds a home-screen fragment whose content comes from a chain of server requests: banner, shop
 * types, ad strip, four fixed ad images, then a paged shop list. Each request starts the next from
 * its onDealFinish callback. Taps on banners, ads, type icons or shop rows go through toShopInfo
 * or open an ad or area screen. Pull-down reruns the whole chain from page 0, while pull-up
 * appends the next page; page and isLoadMore carry that state between the pull listeners and
 * getShop. A broadcast receiver re-requests location when a position update arrives empty, and a
 * countdown to 22:00 is set on creation.
 */
package com.jalrivex.fun;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrivex.fun.bean.Banner;
import com.jalrivex.fun.bean.Shop;
import com.jalrivex.fun.bean.ShopType;
import com.jalrivex.fun.view.AdShowView;
import com.jalrivex.fun.view.BookCountDown;
import com.jalrivex.fun.view.SlideShowView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseFragment;
import com.talmevan.common.ImageLodderUtils;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class BookActivity extends BaseFragment {

	@ViewInject(id = R.id.slideshowView)
	private SlideShowView bannerView;
	@ViewInject(id = R.id.adshowView)
	private AdShowView adView;

	@ViewInject(id = R.id.index_ad_one)
	private ImageView mAdOne;
	@ViewInject(id = R.id.index_ad_two)
	private ImageView mAdTwo;
	@ViewInject(id = R.id.index_ad_three)
	private ImageView mAdThree;
	@ViewInject(id = R.id.index_ad_four)
	private ImageView mAdFour;

	@ViewInject(id = R.id.book_tip)
	private TextView mBookTip;

	@ViewInject(id = R.id.book_shop_lv)
	private LinearLayout mShopLv;

	/**
	 * Set in onViewCreated from the host activity; getShopType and addShopView inflate their rows
	 * with it.
	 */
	private LayoutInflater inflater;

	private Gson gson = new Gson();

	@ViewInject(id = R.id.book_count_down)
	private BookCountDown mCountDown;

	@ViewInject(id = R.id.mShopTypeLv)
	private LinearLayout mShopTypeLv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The @ViewInject fields are bound from this inflated view here, so none of them may be
		// touched before onCreateView returns.
		View view = inflater.inflate(R.layout.activity_book, container, false);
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
		// Must be set before initView and the request chain, because the rows they build are
		// inflated with this inflater.
		inflater = LayoutInflater.from(this.getActivity());
		initView();
		// Starts the request chain; getShopType, initAd, initFourAd and getShop are reached only
		// through the onDealFinish callbacks that follow it.
		initBanner();
		initCountDown();
		registerBroadCastReceiver();
		App.getInstance().requestLocationInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Kept in a field so that onDestroy unregisters the same instance that was registered.
	 */
	private BroadcastReceiver broadcastReceiver;
	private String address;
	private void registerBroadCastReceiver() {
		// 视图重建时不再注册第二个, onDestroy 只注销这一个
		if (broadcastReceiver != null) {
			return;
		}
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing or empty "address" extra means no position arrived, so location is
				// requested again.
				address = intent.getStringExtra("address");
				if(TextUtils.isEmpty(address)){
					App.getInstance().requestLocationInfo();
				}
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		// Only broadcasts with the action "user_position" reach the receiver.
		intentToReceiveFilter.addAction("user_position");
		getActivity().registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}

	private void initBanner() {
		// This dialog is closed by hideLoddingDialog in getShop's onDealFinish, at the end of the
		// chain.
		showLoddingDialog("请稍后...", true);
		RequestParams params = new RequestParams();
		params.add("action", "banner");
		requestNetData("", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				List<Banner> datas = gson.fromJson(result,
						new TypeToken<List<Banner>>() {
						}.getType());
				// A null parse result leaves the banner view as it was.
				if (datas != null) {
					bannerView.initUI(getActivity(), datas, mAdListener1);
				}
			}

			@Override
			public void onDealFial() {

			}

			@Override
			public void onDealFinish() {
				// The next request is started here rather than in onDealResult, so it does not
				// depend on the banner list having parsed.
				getShopType();
			}
		}, false);
	}
	
	private void getShopType(){
		RequestParams params = new RequestParams();
		params.add("action", "typelogo");
		requestNetData("", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				List<ShopType> datas = new Gson().fromJson(result, new TypeToken<List<ShopType>>(){}.getType());
				if(datas != null){
					// Every type item gets weight 1.0f, so the icons share the row's space
					// equally.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					// Cleared first so that a pull-down refresh replaces the icons instead of
					// adding a second set.
					mShopTypeLv.removeAllViews();
					for (ShopType shopType : datas) {
						View view = inflater.inflate(R.layout.book_shop_type_item, null);
						view.setLayoutParams(params);
						ImageView typeImage = (ImageView) view.findViewById(R.id.shop_type_img);
						TextView typeName = (TextView) view.findViewById(R.id.shop_type_name);
						ImageLodderUtils.getImageLoader().displayImage(shopType.getAd_code(), typeImage, ImageLodderUtils.getCircleOptionsNoEmoty());
						typeName.setText(shopType.getAd_name());
						// The ShopType is stored as the tag so the click listener can read it back
						// from the tapped view.
						view.setTag(shopType);
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ShopType type = (ShopType) v.getTag();
								// Opens the shop screen with the type's id as category, an empty
								// shop id and the type name.
								toShopInfo(1, type.getType(), "", type.getAd_name());
							}
						});
						mShopTypeLv.addView(view);
					}
				}
			}

			@Override
			public void onDealFial() {
				
			}

			@Override
			public void onDealFinish() {
				initAd();
			}
		}, false);
	}

	private void initFourAd() {
		RequestParams params = new RequestParams();
		params.add("action", "four_ad");
		requestNetData("", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				List<Banner> datas = gson.fromJson(result,
						new TypeToken<List<Banner>>() {
						}.getType());
				if (datas != null) {
					// Only the first four entries are bound, one per ImageView in order. Extra
					// entries are ignored, and with fewer entries the remaining views keep
					// whatever they showed before.
					for (int i = 0; i < datas.size(); i++) {
						if (i == 0) {
							mAdOne.setTag(datas.get(i));
							mAdOne.setOnClickListener(mAdListener);
							ImageLodderUtils.getImageLoader().displayImage(
									datas.get(i).getLinkpic(), mAdOne,
									ImageLodderUtils.getBigGoodsOptionsNoEmpty());
						} else if (i == 1) {
							mAdTwo.setTag(datas.get(i));
							mAdTwo.setOnClickListener(mAdListener);
							ImageLodderUtils.getImageLoader().displayImage(
									datas.get(i).getLinkpic(), mAdTwo,
									ImageLodderUtils.getBigGoodsOptionsNoEmpty());
						} else if (i == 2) {
							mAdThree.setTag(datas.get(i));
							mAdThree.setOnClickListener(mAdListener);
							ImageLodderUtils.getImageLoader().displayImage(
									datas.get(i).getLinkpic(), mAdThree,
									ImageLodderUtils.getBigGoodsOptionsNoEmpty());
						} else if (i == 3) {
							mAdFour.setTag(datas.get(i));
							mAdFour.setOnClickListener(mAdListener);
							ImageLodderUtils.getImageLoader().displayImage(
									datas.get(i).getLinkpic(), mAdFour,
									ImageLodderUtils.getBigGoodsOptionsNoEmpty());
						}
					}
				}
			}

			@Override
			public void onDealFial() {

			}

			@Override
			public void onDealFinish() {
				// Last link of the chain; getShop then uses the current page and isLoadMore.
				getShop();
			}
		}, false);
	}

	private void initAd() {
		RequestParams params = new RequestParams();
		params.add("action", "ad");
		requestNetData("", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				List<Banner> datas = gson.fromJson(result,
						new TypeToken<List<Banner>>() {
						}.getType());
				if (datas != null) {
					adView.initUI(getActivity(), datas, mAdListener1);
				}
			}

			@Override
			public void onDealFial() {

			}

			@Override
			public void onDealFinish() {
				initFourAd();
			}
		}, false);
	}

	/**
	 * Handles taps on the four fixed ad images. Link type "广告" opens HaveOpenAreaActivity without
	 * passing the URL, "外链" opens AdShowActivity with the url and title, and "分类" opens the shop
	 * screen with the link id as both category and shop id. A blank linkurl or linkID skips the
	 * action.
	 */
	private View.OnClickListener mAdListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Banner banner = (Banner) v.getTag();
			if ("广告".equals(banner.getLinkType())) {
				if (!"".equals(banner.getLinkurl())) {
					Intent intent = new Intent(getActivity(),
							HaveOpenAreaActivity.class);
					startActivity(intent);
				}
			} else if ("外链".equals(banner.getLinkType())) {
				if (!"".equals(banner.getLinkurl())) {
					Intent intent = new Intent(getActivity(),
							AdShowActivity.class);
					intent.putExtra("url", banner.getLinkurl());
					intent.putExtra("title", banner.getLinkname());
					startActivity(intent);
				}
			} else if ("分类".equals(banner.getLinkType())) {
				if (!"".equals(banner.getLinkID())) {
					toShopInfo(1, banner.getLinkID(), banner.getLinkID(),
							banner.getLinkname());
				}
			} else if ("商品".equals(banner.getLinkType())) {
				if (!"".equals(banner.getLinkID())) {
				}
			}
		}
	};

	/**
	 * Used by the banner and the ad strip. It matches mAdListener except that "广告" also opens
	 * AdShowActivity with the link URL and name.
	 */
	private View.OnClickListener mAdListener1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Banner banner = (Banner) v.getTag();
			if ("广告".equals(banner.getLinkType())) {
				if (!"".equals(banner.getLinkurl())) {
					Intent intent = new Intent(getActivity(),
							AdShowActivity.class);
					intent.putExtra("url", banner.getLinkurl());
					intent.putExtra("title", banner.getLinkname());
					startActivity(intent);
				}
			} else if ("外链".equals(banner.getLinkType())) {
				if (!"".equals(banner.getLinkurl())) {
					Intent intent = new Intent(getActivity(),
							AdShowActivity.class);
					intent.putExtra("url", banner.getLinkurl());
					intent.putExtra("title", banner.getLinkname());
					startActivity(intent);
				}
			} else if ("分类".equals(banner.getLinkType())) {
				if (!"".equals(banner.getLinkID())) {
					toShopInfo(1, banner.getLinkID(), banner.getLinkID(),
							banner.getLinkname());
				}
			} else if ("商品".equals(banner.getLinkType())) {
				if (!"".equals(banner.getLinkID())) {
				}
			}
		}
	};

	/**
	 * ShopActivity receives the shop id, category id and display name only through App's static
	 * setters, not through intent extras. They are cleared first and then set.
	 */
	private void toShopInfo(int currentPosition, String cat_id, String shop_id,
			String cat_name) {
		App.setShopId("");
		App.setCatId("");
		App.setShopName("");
		Intent intent = new Intent();
		intent.setClass(getActivity(), ShopActivity.class);
		App.setShopId(shop_id);
		App.setCatId(cat_id);
		App.setShopName(cat_name);
		getActivity().startActivity(intent);
	}

	@ViewInject(id = R.id.book_title)
	private TextView mTitle;

	@ViewInject(id = R.id.book_scroll)
	private PullToRefreshScrollView mPullRefreshScrollView;

	private int page = 0;
	private boolean isLoadMore = false;

	private void initView() {

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// isLoadMore was set by the pull listener just before this call. Pull-up
						// increments the page and fetches more shops; pull-down resets to page 0
						// and reruns the whole chain from initBanner.
						if (isLoadMore) {
							isLoadMore = true;
							page++;
							getShop();
						} else {
							page = 0;
							initBanner();
						}
					}
				});
		// BOTH enables pull-down and pull-up on the same view.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshScrollView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<ScrollView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						// Records the pull direction so that onRefresh and getShop's callback know
						// whether to append rows or replace them.
						if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
							isLoadMore = false;
						}
						if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
							isLoadMore = true;
						}
					}
				});

		Calendar calendar = Calendar.getInstance();
		// The tip is shown only on Friday and Saturday, by device local time.
		if (Calendar.FRIDAY == calendar.get(Calendar.DAY_OF_WEEK)
				|| Calendar.SATURDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
			mBookTip.setVisibility(View.VISIBLE);
		} else {
			mBookTip.setVisibility(View.GONE);
		}
		mTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						HaveOpenAreaActivity.class);
				startActivity(intent);
			}
		});
	}

	protected void getShop() {
		RequestParams params = new RequestParams();
		params.add("action", "all_catgoodslist");
		// page is zero-based and each request asks for 5 shops, so page 2 asks for the third batch
		// of five.
		params.add("page", page + "");
		params.add("size", "5");
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				List<Shop> datas = new Gson().fromJson(result,
						new TypeToken<List<Shop>>() {
						}.getType());
				// On a load-more, a null or empty result undoes the increment, so the next pull-up
				// asks for the same page again: page goes 2 -> 3 -> back to 2.
				if (isLoadMore) {
					if (datas != null && datas.size() > 0) {
						addShopView(mShopLv, datas);
						isLoadMore = false;
					} else {
						page--;
						ToastUtils.showShort("亲,已全部加载完了哦!!");
					}
				} else {
					// The refresh path replaces all rows. A null list leaves the container empty,
					// because addShopView ignores null.
					mShopLv.removeAllViews();
					addShopView(mShopLv, datas);
				}
				// Ends the pull indicator on both paths.
				mPullRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onDealFial() {
				// 上拉加载失败: 退回原页, 下次上拉再取这一页
				if (isLoadMore) {
					// Only load-more incremented the page, so only that path rolls it back.
					page--;
				}
				mPullRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onDealFinish() {
				// Also closes the dialog opened by initBanner when this call ends the chain.
				hideLoddingDialog();
			}
		}, false);
	}

	protected void addShopView(LinearLayout view, List<Shop> shops) {
		// A null or empty list adds nothing.
		if (shops != null && shops.size() > 0) {
			for (Shop model : shops) {
				View children = inflater.inflate(R.layout.book_shop_list_item,
						null);
				ImageView shopImage = (ImageView) children
						.findViewById(R.id.shop_image);
				TextView shopName = (TextView) children
						.findViewById(R.id.shop_name);
				TextView shopSell = (TextView) children
						.findViewById(R.id.shop_sell_count);
				RatingBar shopBar = (RatingBar) children
						.findViewById(R.id.shop_bar);
				ImageLodderUtils.getImageLoader().displayImage(
						model.getShop_img(), shopImage,
						ImageLodderUtils.getGoodsOptions());
				shopName.setText(model.getShop_name());
				shopSell.setText(model.getShop_number());
				shopBar.setRating(model.getShop_avg());
				// The Shop is kept as the tag so the listener can read it back. A tap passes
				// getIds as category and getShop_id as shop id.
				children.setTag(model);
				children.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Shop shop = (Shop) v.getTag();
						toShopInfo(1, shop.getIds(), shop.getShop_id(),
								shop.getShop_name());
					}
				});
				view.addView(children);
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void initCountDown() {
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			Calendar calendar = Calendar.getInstance();
			Long now = System.currentTimeMillis();
			int year = calendar.get(Calendar.YEAR);
			int month = (calendar.get(Calendar.MONTH) + 1);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Builds today's date at 22:00:00, zero-padding month and day so the string matches
			// the pattern; month 3 becomes "03".
			String dates = year + "-" + (month < 10 ? "0" + month : month) + "-"
					+ (day < 10 ? "0" + day : day) + " 22:00:00";
			Date date = df.parse(dates);// 定预约时间
			Long diff = date.getTime() - now;
			// 过了22:00就倒计时到明天22:00
			if (diff < 0) {
				// Worked example: at 23:00 diff is -1 hour, and adding one day gives 23 hours
				// until tomorrow's 22:00.
				diff += 1000 * 60 * 60 * 24;
			}
			// After the rollover diff is under one day, so days is 0, and it is not passed to
			// setTime. At 20:30:15, diff is 5,385,000 ms, which gives 1 hour, 29 minutes and 45
			// seconds.
			Long days = diff / (1000 * 60 * 60 * 24);// 算出天数
			Long hours = (diff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);// 算出小时
			Long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60))
					/ (1000 * 60);// 算出分钟
			Long second = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
			mCountDown.setTime(hours.intValue(), minutes.intValue(),
					second.intValue(), true);
			System.out.println("两个时间相差：" + days + "天" + hours + "小时" + minutes
					+ "分" + second + "秒");
		} catch (ParseException e) {
			// On a parse failure only the stack trace is printed and the countdown is not set.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so a value changed while another screen was open shows on
		// return.
		mTitle.setText(App.getBulilding());
	}
}
