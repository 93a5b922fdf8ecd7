/*
 * Builds the 'more' page. It shows the app version read from the package manager. One click
 * handler routes four rows by view id: one to feedback, two to help articles opened through
 * HelpDetailActivity, and one to the dialer filled with the phone number shown on screen.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrivex.fun.view.TitleBarView;
import com.talmevan.annotation.ViewInject;
import com.talmevan.base.BaseActivity;
import com.talmevan.utils.ViewInjectInit;

/**
 * 更多: 版本号、意见反馈、预订须知、早范公众号、客服电话
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.more_item_app_version)
	private TextView mVersion;
	@ViewInject(id = R.id.more_item2)
	private RelativeLayout mFeedback;
	@ViewInject(id = R.id.more_item3)
	private RelativeLayout mNotice;
	@ViewInject(id = R.id.more_item4)
	private RelativeLayout mWeixin;
	@ViewInject(id = R.id.more_item7)
	private RelativeLayout mCall;
	@ViewInject(id = R.id.more_fragment_phone)
	private TextView mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		ViewInjectInit.init(this);
		mTitleBar.setStateInNoRight("更多");
		mTitleBar.setBack(this);
		// The version comes from this app's own package info: with versionName "1.2" the label
		// reads V1.2, and a null name leaves the layout's own text.
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			if (versionName != null) {
				mVersion.setText("V" + versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mFeedback.setOnClickListener(this);
		mNotice.setOnClickListener(this);
		mWeixin.setOnClickListener(this);
		mCall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored, since only the four rows above get this listener.
		switch (v.getId()) {
		case R.id.more_item2:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.more_item3:
			toHelpDetail("54", "早餐预订须知");
			break;
		case R.id.more_item4:
			toHelpDetail("55", "早范公众号");
			break;
		case R.id.more_item7:
			// 只打开拨号界面, 由用户自己拨出
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mPhone.getText().toString().trim()));
			// The number comes from the on-screen text, so changing the displayed number in the
			// layout changes what is dialled.
			startActivity(dial);
			break;
		}
	}

	/** 帮助文章: HelpDetailActivity按article_id加载, title作标题 */
	private void toHelpDetail(String articleId, String title) {
		Intent intent = new Intent(this, HelpDetailActivity.class);
		intent.putExtra("article_id", articleId);
		intent.putExtra("title", title);
		startActivity(intent);
	}
}
