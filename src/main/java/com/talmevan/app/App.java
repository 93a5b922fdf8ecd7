/*
 * Application subclass holding app-wide state in static fields: the logged-in user, a local cart,
 * the selected shop and category, the current city and building, and flags that screens set and
 * read to know when to reload. onCreate restores the user and cart from shared preferences as JSON
 * and sets up image loading, push, the community SDK and a location client. Location results pass
 * through MyLocationListenner to sendBroadCast, which stops the client, derives the city from the
 * address and broadcasts both. Cart methods call into the LocalCart created in initCart, so they
 * rely on onCreate having run.
 */
package com.talmevan.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalrivex.fun.bean.Address;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.bean.LocalCart;
import com.jalrivex.fun.bean.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talmevan.utils.SharedUtil;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;

public class App extends Application {
	/**
	 * Null until a saved user is restored in initUser or setUser is called.
	 */
	private static User user = null;
	private static App mApp = null;
	private static String shopName;
	private static LocalCart cart;
	private static String shopId;
	private static String catId;

	/**
	 * Default city, kept until a location result yields a new one.
	 */
	public static String city = "福州市";
	public static String bulilding = "早范";
	
	
	public static  String getBulilding() {
		return bulilding;
	}

	public static  void setBulilding(String bulilding) {
		App.bulilding = bulilding;
	}
	/**
	 * 是否需要更新地址，即用户当前选择的地址有改变时刷新
	 */

	public static Boolean getIsNeedRefreshAddress() {
		return isNeedRefreshAddress;
	}

	public static void setIsNeedRefreshAddress(Boolean isNeedRefreshAddress) {
		App.isNeedRefreshAddress = isNeedRefreshAddress;
	}

	/**
	 * Set to true by whichever screen changes the address and read by screens that show it.
	 */
	public static Boolean isNeedRefreshAddress = false;
	/**
	 * 是否需要更新用户信息，需要更新就为true,否则为false
	 */
	public static Boolean isNeedRefreshUser = false;

	/** 是否需要更新用户的订单列表 */
	public static Boolean isNeedRefreshOrder = false;

	public static Boolean getIsNeedRefreshUser() {
		return isNeedRefreshUser;
	}

	public static void setIsNeedRefreshUser(Boolean isNeedRefreshUser) {
		App.isNeedRefreshUser = isNeedRefreshUser;
	}

	public static Boolean getIsNeedRefreshOrder() {
		return isNeedRefreshOrder;
	}

	public static void setIsNeedRefreshOrder(Boolean isNeedRefreshOrder) {
		App.isNeedRefreshOrder = isNeedRefreshOrder;
	}

	/** 清空购物车 */
	public static void clearCart() {
		cart.clearCart();
	}

	/** 获取用户地址 */
	public static Address getAddress() {
		return cart.getAddress();
	}

	/** 设置用户地址 */
	public static void setAddress(Address address) {
		cart.setAddress(address);
	}

	/** 是否在购物车里 */
	public static int isInCart(String goodsId, String goodsProperty) {
		return cart.isIncart(goodsId, goodsProperty);
	}

	/** 加入购物车 */
	public static void addCart(String goodsId, String goodsProperty, String price, DishBean goods) {
		// The price string is parsed with Double.valueOf, so a non-numeric or null price throws
		// before the cart changes.
		cart.addCart(goodsId, goodsProperty, Double.valueOf(price), goods);
		// Logs the whole cart as JSON after each change.
		Log.i("MSG", new Gson().toJson(cart));

	}

	/** 从购物车移除 */
	public static void delCart(String goodsId, String goodsProperty, String price, DishBean goods) {
		cart.delCart(goodsId, goodsProperty, Double.valueOf(price), goods);
		Log.i("MSG", new Gson().toJson(cart));
	}

	/** 获取购物车数据 */
	public static LocalCart getCart() {
		return cart;
	}

	public static Context getApplication() {
		return mApp;
	}

	public static App getInstance() {
		return mApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	private void init() {
		// Assigned first so getInstance and getApplication already return this object while the
		// rest of init runs.
		mApp = this;
		initUser();
		// Must come before any static cart method is used, since those call methods on the cart
		// without a null check.
		initCart();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(configuration);
		// 推送
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// 社区SDK初始化
		CommunitySDK mCommSDK = CommunityFactory.getCommSDK(this);
		mCommSDK.initSDK(this);
		// Created and given its listener here, but only started by requestLocationInfo.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		mGeofenceClient = new GeofenceClient(this);
	}

	private void initCart() {
		// Reads the JSON saved under "cart"; when nothing is stored, Gson returns null and an
		// empty LocalCart is used instead.
		LocalCart cart = new Gson().fromJson(SharedUtil.getString(getApplicationContext(), "cart"),
				new TypeToken<LocalCart>() {
				}.getType());
		if (cart == null) {
			App.cart = new LocalCart();
		} else {
			App.cart = cart;
		}
	}

	private void initUser() {
		User user = new Gson().fromJson(SharedUtil.getString(getApplicationContext(), "user"),
				new TypeToken<User>() {
				}.getType());
		// With no saved user the static user stays null, so callers of getCurrentUser must handle null.
		if (user != null) {
			App.user = user;
		}
	}

	public static User getCurrentUser() {
		return user;
	}

	public static void setUser(User user) {
		App.user = user;
	}

	public static String getShopName() {
		return shopName;
	}

	public static void setShopName(String shopName) {
		App.shopName = shopName;
	}

	/** 获取购物车总价 */
	public static double getTotalPrice() {
		return cart.getTotalPrice();
	}

	/** 获取购物车总数 */
	public static int getCartTotal() {
		return cart.getTotalCount();
	}

	/** 获取购物车商店id */
	public static String getShopId() {
		return shopId;
	}

	public static void setShopId(String id) {
		shopId = id;
	}

	/** 获取购物车种类id */
	public static String getCatId() {
		return catId;
	}

	public static void setCatId(String id) {
		catId = id;
	}

	/**************************** 百度地图API *****************************/

	public LocationClient mLocationClient = null;
	/**
	 * Registered with the location client in init; every result it receives goes to sendBroadCast.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	public GeofenceClient mGeofenceClient;

	// 结束定位
	public void stopLocationClient() {
		// Stops only a running client, so calling this repeatedly or before any request is
		// harmless.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	// 实现实位回调监听
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null location is broadcast as the failure text, which sendBroadCast recognises and
			// uses to leave the city unchanged.
			if (location == null) {
				sendBroadCast("定位失败!");
			} else {
				sendBroadCast(location.getAddrStr());
				System.out.println("//地址=" + location.getAddrStr());
				System.out.println("//经度=" + location.getLongitude());
				System.out.println("//纬度=" + location.getLatitude());
			}

		}

		// POI 定位回调
		public void onReceivePoi(BDLocation poiLocation) {

			if (poiLocation == null) {
				sendBroadCast("定位失败!");
			} else {
				sendBroadCast(poiLocation.getAddrStr());
			}
		}
	}

	// 配置定位参数
	private void setLocationOption() {
		// Requests a 5000 ms timeout and scan span, bd09ll coordinates and address text, so
		// getAddrStr on a result carries an address to parse.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setProdName("huiquanming");
		option.setOpenGps(true);// 打开gps
		option.setTimeOut(5000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// gps+wifi
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	// 开始定位
	public void requestLocationInfo() {
		// The options are applied again on each request, then the client is started if needed and
		// asked for a location once it is running.
		setLocationOption();
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}

	public static String getCity() {
		return city;
	}

	public static void setCity(String city) {
		App.city = city;
	}
	
	// 广播收货地址
	public void sendBroadCast(String address) {
		// Stops the client on every result, so each further update needs another
		// requestLocationInfo call.
		stopLocationClient();
		// Receivers listen for the "user_position" action and read the "address" and "city"
		// extras.
		Intent intent = new Intent("user_position");
		intent.putExtra("address", address);
		if (address != null && !"定位失败!".equals(address) && !address.endsWith("省")) {
			System.out.println("广播发出的地址是：" + address);
			// The city is the text before the first '市' after the province: "福建省福州市鼓楼区" gives
			// "福州市". With no '市' the whole remainder plus "市" is used; text ending at '省' names
			// no city and keeps the previous one.
			if (address.contains("省")) {
				 String str = address.split("省")[1];
				 String[] da = str.split("市");
				 setCity(da[0]+"市");

			}
			// 没有省的全地址
			else {
				String[] da = address.split("市");
				setCity(da[0] + "市");
			}
			System.out.println("城市名称是：" + getCity());
		}
		// When address is null, ends at '省' or the location failed, the previous city is broadcast
		// unchanged.
		intent.putExtra("city", getCity());
		// Sent as a normal broadcast through this application context.
		sendBroadcast(intent);
	}
}
