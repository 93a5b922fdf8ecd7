/*
 * Shows one order's details. onCreate reads the order id and status from the launching intent,
 * builds the title bar, and sets up the dish list with inflated header and footer views. It then
 * requests the order from the server. A successful reply is parsed with Gson into an OrderDetail
 * whose fields fill the header, the footer and the dish list. A null parse or a failed request
 * hides the content and shows an error image that repeats the request when tapped. The title bar's
 * right button asks for confirmation, then sends a delete request; on success the order list is
 * flagged for refresh and the activity finishes.
 */
package com.jalrivex.fun.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.adapter.OrderDishAdapter;
import com.jalrivex.fun.bean.OrderDetail;
import com.jalrivex.fun.bean.OrderDish;
import com.jalrivex.fun.view.CustomDialog;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.net.utils.AsyncHttpHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情页
 */

public class OrderDetailActivity extends BaseActivity {
	private ListView listview;
	private String orderId;
	/**
	 * Backing list handed to OrderDishAdapter; each successful load clears and refills it rather
	 * than replacing it.
	 */
	private List<OrderDish> mGoodslist = new ArrayList<OrderDish>();
	private OrderDishAdapter mGoodsAdapter;
	private TextView order_sn, goods_amount, add_time, consignee, address, mobile, best_date, best_time, goods_totalprice, uname, time, content,
			avgfenshu;
	private RelativeLayout mContentRl;
	private ImageView mErrorImage;
	/**
	 * Last parsed server reply; null until a load succeeds, or when the reply parses to null.
	 */
	private OrderDetail mOrderDetail;
	private LinearLayout myCommentLl;
	int method = 0;// method为1时标题栏显示删除订单按钮
	private CustomDialog dialog;// 删除订单弹窗
	/**
	 * Status from the intent, -1 when the extra is missing, which leaves method at 0.
	 */
	private int orderState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_order_detail);
		// initData must run before initviewTitle, whose title bar style depends on method, and
		// before getOrderDetail, which sends orderId.
		initData();
		// initView must run before getOrderDetail so the result callbacks find the header, footer
		// and error views already assigned.
		initView();
		initviewTitle();
		getOrderDetail();
	}

	private void initData() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("order_id");
		orderState = intent.getIntExtra("order_status", -1);
		// Example: status 3 gives method 1; status 2 or the -1 default gives method 0.
		method = (orderState == 0 || orderState == 3) ? 1 : 0;// 仅状态为0或3的订单可删除

	}

	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		if (method == 1) {
			mTitleBarView.setStateInAll("订单详情");
		} else {
			mTitleBarView.setStateInNoRight("订单详情");// 不可删除时不显示右侧按钮
		}
		mTitleBarView.setRightImg(R.drawable.delete);

		mTitleBarView.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当从订单列表进入此页面时，点击返回按钮代表不刷新订单列表
				App.setIsNeedRefreshOrder(false);
				new Intent().putExtra("change", false);
				finish();
			}
		});
		mTitleBarView.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new dialog is built on each tap and kept in the field so the inner confirm
				// listener can dismiss it.
				dialog = new CustomDialog(OrderDetailActivity.this, R.style.dialog_style, R.layout.pub_custom_dialog, "删除提示", "你确定要删除该订单吗？",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Deletion starts only after the user confirms in the dialog.
								deleteOrder();
							}
						});
				dialog.show();
			}
		});

	}

	private void initView() {

		mContentRl = (RelativeLayout) findViewById(R.id.order_detail_content_rl);
		mErrorImage = (ImageView) findViewById(R.id.orderlist_lv_txt_empty);
		// The error image doubles as a retry button that reloads the order.
		mErrorImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getOrderDetail();
			}
		});
		listview = (ListView) findViewById(R.id.user_order_detail_good_list);
		View bottomview = LayoutInflater.from(this).inflate(R.layout.activity_user_order_detail_bottom, null);
		View topview = LayoutInflater.from(this).inflate(R.layout.activity_user_order_detail_top, null);
		// Header and footer are attached here, before setAdapter runs in the load callback, which
		// older Android versions require for ListView.
		listview.addFooterView(bottomview);
		listview.addHeaderView(topview);

		myCommentLl = (LinearLayout) bottomview.findViewById(R.id.order_detail_my_comment_ll);// 我的评论布局
		uname = (TextView) bottomview.findViewById(R.id.item_comment_tv_uname);// 评价人
		time = (TextView) bottomview.findViewById(R.id.item_comment_tv_time);// 评价时间
		content = (TextView) bottomview.findViewById(R.id.item_comment_tv_content);// 评价内容
		avgfenshu = (TextView) bottomview.findViewById(R.id.item_comment_tv_avgfenshu);// 平均分
		order_sn = (TextView) topview.findViewById(R.id.user_order_detail_orderno);
		goods_amount = (TextView) topview.findViewById(R.id.user_order_detail_order_price);
		add_time = (TextView) topview.findViewById(R.id.user_order_detail_order_time);
		consignee = (TextView) topview.findViewById(R.id.user_order_detail_order_uname);
		mobile = (TextView) topview.findViewById(R.id.user_order_detail_order_utel);
		address = (TextView) topview.findViewById(R.id.user_order_detail_order_uaddress);
		best_date = (TextView) topview.findViewById(R.id.user_order_detail_order_best_day);
		best_time = (TextView) topview.findViewById(R.id.user_order_detail_order_best_time);
		goods_totalprice = (TextView) bottomview.findViewById(R.id.user_order_detail_order_price2);

	}

	public void getOrderDetail() {
		RequestParams params = new RequestParams();
		params.add("action", "order_view"); // 设置参数
		// The order id is sent under the zorder_sn key here, but under order_id in deleteOrder.
		params.add("zorder_sn", orderId);
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				mContentRl.setVisibility(View.VISIBLE);
				mErrorImage.setVisibility(View.GONE);
				// A null or empty reply makes Gson return null, which takes the error branch
				// below.
				mOrderDetail = new Gson().fromJson(result, new TypeToken<OrderDetail>() {
				}.getType());
				if (mOrderDetail != null) {
					mGoodslist.clear();
					// getGoods must return a non-null list here, since ArrayList.addAll throws on
					// null.
					mGoodslist.addAll(mOrderDetail.getGoods());
					order_sn.setText(mOrderDetail.getZorder_sn());
					goods_amount.setText(mOrderDetail.getMoney());
					add_time.setText(mOrderDetail.getAdd_time());
					consignee.setText(mOrderDetail.getConsignee());
					mobile.setText(mOrderDetail.getMobile());
					address.setText(mOrderDetail.getAddress());
					best_date.setText(mOrderDetail.getBest_day());
					best_time.setText(mOrderDetail.getBest_time());
					// A fresh adapter is created and set on every successful load, so repeated
					// retries replace the previous one.
					mGoodsAdapter = new OrderDishAdapter(getApplicationContext(), mGoodslist);
					listview.setAdapter(mGoodsAdapter);
					mGoodsAdapter.refresh();
					// The footer total shows the same money value as the header amount.
					goods_totalprice.setText(mOrderDetail.getMoney());
					if (mOrderDetail.getComment() != null && mOrderDetail.getComment().getAdd_time() != null) {// 若有我的评论
						myCommentLl.setVisibility(View.VISIBLE);// 将评价显示出来
						// The reviewer name comes from the logged-in user, not from the comment
						// data.
						uname.setText(App.getCurrentUser().getName());
						time.setText(mOrderDetail.getComment().getAdd_time());
						content.setText(mOrderDetail.getComment().getContent());
						avgfenshu.setText(mOrderDetail.getComment().getAvgfenshu());
					} else {
						myCommentLl.setVisibility(View.GONE);// 将评价隐藏
					}

				} else {
					mContentRl.setVisibility(View.GONE);
					mErrorImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onDealFial() {
				// A failed request shows the same retry image as a reply that parses to null.
				mContentRl.setVisibility(View.GONE);
				mErrorImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDealFinish() {
			}
		}, true);
	}

	public void deleteOrder() {
		RequestParams params = new RequestParams();
		params.add("action", "delete_order"); // 设置参数
		params.add("order_id", orderId);
		requestNetData("删除中...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				// 当从订单列表进入此页面时，点击删除按钮后则刷新列表
				App.setIsNeedRefreshOrder(true);
				// Success ends the page at once; nothing on it is updated first.
				finish();
			}

			@Override
			public void onDealFial() {

			}

			@Override
			public void onDealFinish() {
			}
		}, true);
	}
}
