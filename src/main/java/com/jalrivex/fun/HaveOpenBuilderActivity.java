/*
 * Lists the buildings opened within one area, given by the cat_id and cat_name extras, and lets
 * the user pick one. As on the area screen, an initial refresh calls getBuilders, which refills
 * mBuilders and installs a new OpenBuilderAdapter. Tapping a row stores its building name in App,
 * returns result code 1 with select set to true, and closes the screen.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrivex.fun.adapter.OpenBuilderAdapter;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

/**
 * 已开通商家列表
 *
 */
public class HaveOpenBuilderActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.bulders_list)
	private PullToRefreshListView mBuilderLv;// 已申请商户列表
	private List<Builder> mBuilders = new ArrayList<Builder>();// 已开通商场集合
	private OpenBuilderAdapter mAdapter;// 已开通商场集合适配器
	private String cat_id;
	private String cat_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_builder_select);
		// 绑定注解对象
		ViewInjectInit.init(this);
		cat_id = getIntent().getStringExtra("cat_id");
		cat_name = getIntent().getStringExtra("cat_name");
		// An empty cat_id shows an error toast and closes the screen before any view setup or
		// request is made.
		if ("".equals(cat_id)) {
			ToastUtils.showShort("参数错误!!!");
			finish();
		} else {
			initView();// 初始化控件
			initviewTitle();// 初始化标题
			// Starting the refresh calls onPullDownToRefresh, which does the first load.
			mBuilderLv.setRefreshing();
		}

	}

	private void initviewTitle() {
		// The area name passed in becomes the title.
		mTitleBar.setStateInNoRight(cat_name);
		mTitleBar.setBack(this);
	}

	// 为控件设置点事件
	private void initView() {
		mBuilderLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mBuilderLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getBuilders();
					}

					// The mode is PULL_FROM_START, so this pull-up callback is not reached.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
					}
				});
		mBuilderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 选择商家
				Builder tag = (Builder) arg1.getTag();
				if (tag != null) {
					App.setBulilding(tag.getBuilding());
					Intent intent = new Intent();
					intent.putExtra("select", true);
					// Result code 1 is the value HaveOpenAreaActivity's onActivityResult treats as
					// a finished choice.
					setResult(1, intent);
					finish();
				}

			}
		});
	}

	/**
	 * 初始化数据
	 */
	protected void getBuilders() {
		RequestParams params = new RequestParams();
		params.add("action", "building_dl");
		// The area id limits the building list to that area.
		params.add("cat_id", cat_id);
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				try {
					List<Builder> data = new Gson().fromJson(
							result, new TypeToken<List<Builder>>() {
							}.getType());
					// A null parse result, as from an empty body, leaves the current rows shown.
					if (data != null) {
						mBuilders.clear();
						mBuilders.addAll(data);
						mAdapter = new OpenBuilderAdapter(mBuilders,HaveOpenBuilderActivity.this);
						mBuilderLv.setAdapter(mAdapter);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showShort("请稍后再试!!");
				}
			}

			@Override
			public void onDealFial() {
			}

			@Override
			public void onDealFinish() {
				// Called whether the request succeeded or failed, so the spinner always stops.
				mBuilderLv.onRefreshComplete();
			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class Builder {
		/**
		 * Gson fills id and building by these exact field names; only building is used when a row
		 * is picked.
		 */
		private String id;
		private String building;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getBuilding() {
			return building;
		}

		public void setBuilding(String building) {
			this.building = building;
		}
	}
}
