/*
 * Collects a name, phone number and description, requires all three to be non-blank after
 * trimming, and posts them as an "add_feedback" request. Any result shows a thank-you toast and
 * closes the screen.
 */
package com.jalrivex.fun;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

public class FeedbackActivity extends BaseActivity {

	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;

	@ViewInject(id = R.id.feedback_name)
	private EditText name;
	@ViewInject(id = R.id.feedback_phone)
	private EditText phone;
	@ViewInject(id = R.id.feedback_description)
	private EditText description;
	@ViewInject(id = R.id.feedback_submit)
	private Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_feedback);
		ViewInjectInit.init(this);
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("意见反馈");
		mTitleBar.setBack(this);
	}

	public void initview() {
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as blank, so it shows the "incomplete" toast
				// instead of sending.
				if (!TextUtils.isEmpty(description.getText().toString().trim())
						&& !TextUtils.isEmpty(name.getText().toString().trim())
						&& !TextUtils.isEmpty(phone.getText().toString()
								.trim())) {
					// The description goes first because feedBack takes content, username and
					// mobile in that order.
					feedBack(description.getText().toString().trim(), name
							.getText().toString().trim(), phone.getText()
							.toString().trim());
				} else {
					Toast.makeText(FeedbackActivity.this.getApplicationContext(),
							"信息不完整，请检查！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void feedBack(String content, String username, String mobile) {
		RequestParams params = new RequestParams();
		params.add("action", "add_feedback");
		params.add("user_name", username);
		params.add("mobile", mobile);
		params.add("content", content);
		requestNetData("提交中...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				// The result string is not inspected; any result counts as success.
				ToastUtils.showShort("感谢您的反馈,我们会更加努力做到更好的!!");
				FeedbackActivity.this.finish();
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
