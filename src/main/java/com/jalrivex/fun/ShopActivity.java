/*
 * Hosts a two-tab shop screen where a radio group at the top switches between a goods list
 * fragment and a comments fragment in the same container. Each tab's fragment is created and added
 * under a tag the first time it is selected. After that it is only hidden or shown, so each tab
 * keeps its state while the other is visible. The title bar shows the shop name, and tapping it
 * closes the screen.
 */
package com.jalrivex.fun;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.jalrivex.fun.view.TitleBarView;
import com.talmevan.app.App;

public class ShopActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup mtopRg;
	private TitleBarView mTitleBar;

	private ShopGoodListActivity goodsView;
	private ShopCommentListActivity commentView;

	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop_info);

		fragmentManager = getSupportFragmentManager();
		// 重建时取回系统恢复的标签页, 不再叠加新的
		goodsView = (ShopGoodListActivity) fragmentManager.findFragmentByTag("goods");
		commentView = (ShopCommentListActivity) fragmentManager.findFragmentByTag("comment");

		mtopRg = (RadioGroup) findViewById(R.id.main_top_radio);
		mTitleBar = (TitleBarView)findViewById(R.id.title_bar);
		mtopRg.setOnCheckedChangeListener(this);


		mTitleBar.setStateInNoRight(App.getShopName());
		mTitleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopActivity.this.finish();
			}
		});

		// Opens on the goods tab; if that fragment was restored above it is shown rather than
		// added again.
		setTabSelection(0);
	}




	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rest_rb_breakfast :
				setTabSelection(0);
				break;
			case R.id.rest_rb_comment :
				setTabSelection(1);
				break;
			// Any other checked id falls back to the goods tab.
			default :
				setTabSelection(0);
				break;
		}
	}

	/**
	 * Index 0 is goods and 1 is comments, while any other value only hides both. Hiding runs first
	 * in the same transaction, so at most one tab is visible after the commit; for example, the
	 * first switch to index 1 hides goods and adds a new comments fragment.
	 */
	private void setTabSelection(int index) {

		FragmentTransaction	 transaction = fragmentManager.beginTransaction();

		hideFragments(transaction);
		switch (index) {
			case 0 :
				if (goodsView == null) {
					goodsView = new ShopGoodListActivity();
					transaction.add(R.id.realtabcontent, goodsView, "goods");
				} else {
					transaction.show(goodsView);
				}
				break;
			case 1 :
				if (commentView == null) {
					commentView = new ShopCommentListActivity();
					transaction.add(R.id.realtabcontent, commentView, "comment");
				} else {
					transaction.show(commentView);
				}
				break;
			default:
				break;
		}
		transaction.commit();
	}

	/**
	 * Fragments that are still null have never been added, so they are skipped.
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (goodsView != null) {
			transaction.hide(goodsView);
		}
		if (commentView != null) {
			transaction.hide(commentView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing the result to the superclass lets FragmentActivity route it to a fragment that
		// started the request.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
