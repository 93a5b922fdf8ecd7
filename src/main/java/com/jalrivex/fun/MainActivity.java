/*
 * Hosts the four bottom tabs in one container and switches between them with fragment
 * transactions. Each switch hides every tab fragment that exists. It then adds the chosen one
 * under its tag the first time, or shows it again, so a tab keeps its state once built. The tags
 * let onCreate find fragments the system restored, and onPause writes the cart as JSON to shared
 * preferences.
 */
package com.jalrivex.fun;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.talmevan.app.App;
import com.talmevan.utils.SharedUtil;

/**
 * 主界面: 底部四个标签(首页、订单、购物车、会员中心)共用一个容器。
 * 每个标签第一次选中时才创建, 之后只隐藏和显示, 所以订单页在未登录时不会一启动就跳到登录。
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup mBottomRg;

	/**
	 * Each tab field stays null until that tab is first opened or found by tag; setTabSelection
	 * and hideFragments both rely on this null check.
	 */
	private BookActivity bookView;
	private HomeOrderActivity orderView;
	private HomeUserCart cartView;
	private UserActivity userView;

	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		fragmentManager = getSupportFragmentManager();
		// 重建时取回系统恢复的标签页, 不再叠加新的
		bookView = (BookActivity) fragmentManager.findFragmentByTag("book");
		orderView = (HomeOrderActivity) fragmentManager.findFragmentByTag("order");
		cartView = (HomeUserCart) fragmentManager.findFragmentByTag("cart");
		userView = (UserActivity) fragmentManager.findFragmentByTag("user");

		mBottomRg = (RadioGroup) findViewById(R.id.main_bottom_radio);
		mBottomRg.setOnCheckedChangeListener(this);
		// 默认首页; 监听只在改变时触发, 所以这里直接显示
		setTabSelection(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the three listed, including the home button, falls to tab 0.
		switch (checkedId) {
			case R.id.main_bottom_order :
				setTabSelection(1);
				break;
			case R.id.main_bottom_cart :
				setTabSelection(2);
				break;
			case R.id.main_bottom_user :
				setTabSelection(3);
				break;
			default :
				setTabSelection(0);
				break;
		}
	}

	/**
	 * 回到首页标签(购物车为空时点击空白页调用)
	 */
	public void setSelectIndex() {
		// check() triggers onCheckedChanged when the checked id changes, and that listener does
		// the tab switch, so no transaction is needed here.
		mBottomRg.check(R.id.main_bottom_book);
	}

	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding before the add or show leaves only the chosen tab visible after commit.
		hideFragments(transaction);
		switch (index) {
			case 1 :
				if (orderView == null) {
					orderView = new HomeOrderActivity();
					transaction.add(R.id.main_content, orderView, "order");
				} else {
					transaction.show(orderView);
				}
				break;
			case 2 :
				if (cartView == null) {
					cartView = new HomeUserCart();
					transaction.add(R.id.main_content, cartView, "cart");
				} else {
					transaction.show(cartView);
				}
				break;
			case 3 :
				if (userView == null) {
					userView = new UserActivity();
					transaction.add(R.id.main_content, userView, "user");
				} else {
					transaction.show(userView);
				}
				break;
			default :
				if (bookView == null) {
					bookView = new BookActivity();
					transaction.add(R.id.main_content, bookView, "book");
				} else {
					transaction.show(bookView);
				}
				break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (bookView != null) {
			transaction.hide(bookView);
		}
		if (orderView != null) {
			transaction.hide(orderView);
		}
		if (cartView != null) {
			transaction.hide(cartView);
		}
		if (userView != null) {
			transaction.hide(userView);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 退到后台或关闭时保存购物车, 下次启动由App.initCart读回
		SharedUtil.putString(getApplicationContext(), "cart", new Gson().toJson(App.getCart()));
	}
}
