/*
 * Lists the buildings in the current city that are collecting sign-ups, and offers a button to
 * start a new request. Each onResume sends an "appy_list" request for App.getCity() and parses the
 * JSON array with Gson into OpenBuilder items. The items are swapped into mBuilders, and a fresh
 * HaveOpenBuilderAdapter is built on that list. A parse error only shows a retry toast and keeps
 * the old rows.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jalrivex.fun.adapter.HaveOpenBuilderAdapter;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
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
 * 申请开通中的楼宇: 满30人开通, 可参与或申请新的楼宇
 */
public class AppyInfoActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.builder_list)
	private ListView mBuilderLv;
	@ViewInject(id = R.id.appy_new_building)
	private Button mAppyNew;// 申请新楼宇
	/**
	 * Backing list for the adapter; it is cleared and refilled in place, never replaced, so every
	 * adapter built here gets this same list object.
	 */
	private List<OpenBuilder> mBuilders = new ArrayList<OpenBuilder>();
	private HaveOpenBuilderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_address_info);
		ViewInjectInit.init(this);
		initviewTitle();
		mAppyNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AppyInfoActivity.this, AppyActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 参与或申请回来后人数有变, 每次都重新加载
		getBuilders();
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("申请开通");
		mTitleBar.setBack(this);
	}

	protected void getBuilders() {
		RequestParams params = new RequestParams();
		params.add("action", "appy_list");
		params.add("city", App.getCity());
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				try {
					List<OpenBuilder> data = new Gson().fromJson(result,
							new TypeToken<List<OpenBuilder>>() {
							}.getType());
					// A null result, as Gson gives for an empty body, leaves the previous rows on
					// screen.
					if (data != null) {
						mBuilders.clear();
						mBuilders.addAll(data);
						mAdapter = new HaveOpenBuilderAdapter(mBuilders, AppyInfoActivity.this);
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
			}
		}, true);
	}

	/**
	 * 一条开通申请: 楼宇, 已参与人数, 申请id (与 JSON 字段同名)
	 */
	public static class OpenBuilder {
		private String building;
		private String renshu;
		private String msg_id;

		public String getBuilding() {
			return building;
		}

		public String getRenshu() {
			return renshu;
		}

		public String getMsg_id() {
			return msg_id;
		}
	}
}
