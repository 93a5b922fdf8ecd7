/*
 * Shows the delivery areas already opened in a pull-to-refresh grid, and lets the user search for
 * a building by keyword or go to the merchant application screen. Opening the screen triggers a
 * refresh, and its listener calls getBuilders. The server reply replaces the contents of
 * mBuilders, and a fresh OpenAreaAdapter is set on the grid. The keyword search is started for a
 * result, and a result code of 1 from it closes this screen as well.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrivex.fun.adapter.OpenAreaAdapter;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.util.ArrayList;
import java.util.List;

/**
 * 已开通配送区域选择
 *
 */
public class HaveOpenAreaActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.bt_to_search)
	private TextView mGoToSearch;// 去搜索
	@ViewInject(id = R.id.search_key)
	private EditText mSearchEt;
	@ViewInject(id = R.id.goto_appy)
	private TextView mGotoAppy;//去申请
	@ViewInject(id = R.id.address_have_appy)
	private PullToRefreshGridView mBuilderGv;// 已开通区域列表
	/**
	 * Owned by this screen and handed to each new adapter; every successful load clears and
	 * refills this same list rather than replacing the reference.
	 */
	private List<HaveOpenArea> mBuilders = new ArrayList<HaveOpenArea>();// 已开通区域集合
	private OpenAreaAdapter mAdapter;// 已开通区域集合适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_select);
		// 绑定注解对象
		ViewInjectInit.init(this);
		initView();// 初始化控件
		initviewTitle();// 初始化标题
		// Starting the refresh animation also calls the refresh listener, so this does the first
		// load; it must come after initView, where that listener is set.
		mBuilderGv.setRefreshing();
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("区域选择");
		mTitleBar.setBack(this);
	}

	// 为控件设置点事件
	private void initView() {
		// Only pull-down is enabled, so every refresh reloads the whole list and there is no
		// paging.
		mBuilderGv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mBuilderGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				getBuilders();
			}
		});
		mGoToSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is trimmed first, so input of only spaces counts as empty and shows
				// the prompt instead of opening the search.
				if (TextUtils.isEmpty(mSearchEt.getText().toString().trim())) {
					ToastUtils.showShort("请输入搜索关键字");
				} else {
					Intent intent = new Intent(HaveOpenAreaActivity.this,
							OpenBuilderSearchActivity.class);
					intent.putExtra("key", mSearchEt.getText().toString().trim());
					// Request code 1 is not checked on return; only the result code decides, see
					// onActivityResult.
					startActivityForResult(intent, 1);
				}
			}
		});
		mGotoAppy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到商家申请页面
				Intent intent = new Intent(HaveOpenAreaActivity.this, AppyInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	protected void getBuilders() {
		RequestParams params = new RequestParams();
		// The reply is read as a bare JSON array of areas, each with cat_id and cat_name, parsed
		// straight into HaveOpenArea.
		params.add("action", "building_qy");
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				try {
					List<HaveOpenArea> data = new Gson().fromJson(
							result, new TypeToken<List<HaveOpenArea>>() {
							}.getType());
					// Gson gives null for an empty body, and then the old list and adapter stay as
					// they are.
					if (data != null) {
						mBuilders.clear();
						mBuilders.addAll(data);
						mAdapter = new OpenAreaAdapter(mBuilders,HaveOpenAreaActivity.this);
						mBuilderGv.setAdapter(mAdapter);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					// Malformed JSON keeps the previous list and only shows a retry toast.
					ToastUtils.showShort("请稍后再试!!");
				}
			}

			@Override
			public void onDealFial() {
			}

			@Override
			public void onDealFinish() {
				// Runs after both success and failure, so the pull-to-refresh spinner always
				// stops.
				mBuilderGv.onRefreshComplete();
			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: any child activity that returns 1 closes this
		// screen, and other codes, including a cancel, keep it open.
		switch (resultCode) {
		case 1:
			// 正常选择
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Gson fills these fields by their names cat_id and cat_name, so the names must match the JSON
	 * keys.
	 */
	public class HaveOpenArea {
		private String cat_id;
		private String cat_name;

		public String getCat_id() {
			return cat_id;
		}

		public void setCat_id(String cat_id) {
			this.cat_id = cat_id;
		}

		public String getCat_name() {
			return cat_name;
		}

		public void setCat_name(String cat_name) {
			this.cat_name = cat_name;
		}
	}
}
