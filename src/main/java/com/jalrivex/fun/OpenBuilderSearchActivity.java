/*
 * Searches buildings by keyword and lets the user pick one as the current building. The keyword
 * arrives in the "key" intent extra, is shown in the search box and loaded at once through the
 * pull-to-refresh list. Later searches come from the search button or from a pull down from the
 * top. Each load posts a building_search request with the current key, refills the shared
 * mBuilders list with the parsed rows and attaches a fresh OpenBuilderAdapter. Tapping a row
 * stores that row's building in App and returns result code 1 with select=true to the caller.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
 * 已开放的栋
 * 
 */
public class OpenBuilderSearchActivity extends BaseActivity {
	@ViewInject(id = R.id.search_key)
	private EditText mSearchKey;
	@ViewInject(id = R.id.bulders_list)
	private PullToRefreshListView mBuilderLv;
	private List<HaveOpenBuilderActivity.Builder> mBuilders = new ArrayList<HaveOpenBuilderActivity.Builder>();
	private OpenBuilderAdapter mAdapter;
	@ViewInject(id = R.id.bt_to_search)
	private TextView mGoToSearch;
	/**
	 * Keyword sent as the title parameter. It is set from the intent in onCreate and replaced on
	 * each valid search button press, so a pull-to-refresh repeats the last search.
	 */
	private String key;
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_builder_search);
		// Injection needs the layout to be set first, and every @ViewInject field is used after
		// this line.
		ViewInjectInit.init(this);
		key = getIntent().getStringExtra("key");
		mSearchKey.setText(key + "");
		initView();
		initviewTitle();
		// Runs after initView so that the refresh listener is already registered. The first load
		// for the passed key then takes the same path as a manual pull.
		mBuilderLv.setRefreshing();
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("楼宇搜索");
		mTitleBar.setBack(OpenBuilderSearchActivity.this);
	}

	private void initView() {
		// Only pull-down is enabled, so onPullUpToRefresh is left empty.
		mBuilderLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mBuilderLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getBuilders();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		mBuilderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row carries its Builder as the view tag; a row without one leaves the
				// screen open.
				HaveOpenBuilderActivity.Builder builder = (HaveOpenBuilderActivity.Builder) view
						.getTag();
				if (builder != null) {
					// 楼宇
					App.setBulilding(builder.getBuilding());
					Intent intent = new Intent();
					intent.putExtra("select", true);
					// The chosen building reaches the caller through App, not through the intent;
					// the intent only carries the select flag.
					OpenBuilderSearchActivity.this.setResult(1, intent);
					finish();
				}
			}
		});
		mGoToSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证参数
				if (TextUtils.isEmpty(mSearchKey.getText().toString().trim())) {
					ToastUtils.showShort("请输入搜索关键字");
				} else {
					// The trimmed text becomes the new key only after the empty check passes, so a
					// blank box keeps the previous key.
					key = mSearchKey.getText().toString().trim();
					getBuilders();
				}
			}
		});
	}

	protected void getBuilders() {
		RequestParams params = new RequestParams();
		params.add("action", "building_search");
		params.add("title", key);
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				try {
					List<HaveOpenBuilderActivity.Builder> data = new Gson()
							.fromJson(
									result,
									new TypeToken<List<HaveOpenBuilderActivity.Builder>>() {
									}.getType());
					// A null parse leaves the list as it was. Otherwise the same list object is
					// refilled in place and a new adapter is set, so the rows redraw from the top.
					if (data != null) {
						mBuilders.clear();
						mBuilders.addAll(data);
						mAdapter = new OpenBuilderAdapter(mBuilders,
								OpenBuilderSearchActivity.this);
						mBuilderLv.setAdapter(mAdapter);
					}
				} catch (JsonSyntaxException e) {
					// On malformed JSON the old rows stay and only a retry toast is shown.
					e.printStackTrace();
					ToastUtils.showShort("请稍后再试!!");
				}
			}

			@Override
			public void onDealFial() {

			}

			@Override
			public void onDealFinish() {
				// Stops the pull-to-refresh spinner so the list can be pulled again.
				mBuilderLv.onRefreshComplete();
			}

		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
