/*
 * Shows a web page chosen by the launching Intent: the "url" and "title" extras feed the title bar
 * and an embedded WebView, which runs with JavaScript enabled and loads that address.
 */
package com.jalrivex.fun;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrivex.fun.view.TitleBarView;
import com.talmevan.annotation.ViewInject;
import com.talmevan.base.BaseActivity;
import com.talmevan.utils.ViewInjectInit;

/**
 * 广告/外链页: extras "url"(打开的地址) 和 "title"(标题)
 */
public class AdShowActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.ad_WebView)
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_show);
		// Views must be injected here, before the title bar and WebView fields below are used;
		// they stay null until then.
		ViewInjectInit.init(this);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");

		mTitleBar.setStateInNoRight(title);
		mTitleBar.setBack(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接留在本页打开, 不跳到浏览器
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}
}
