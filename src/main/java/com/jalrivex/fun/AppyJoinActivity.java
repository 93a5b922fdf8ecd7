/*
 * Lets the user join an existing building request. It reads the "msgid", "building" and "num"
 * extras and shows how many have joined and how many are still needed to reach 30, with a progress
 * bar set to the joined count. On submit it sends an "appy_join" request with the id and the
 * trimmed phone, and closes on success.
 */
package com.jalrivex.fun;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

/**
 * 参与楼宇开通申请
 */
public class AppyJoinActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.builder_name)
	private TextView mName;
	@ViewInject(id = R.id.people_num)
	private TextView mNum;
	@ViewInject(id = R.id.people_remaing)
	private TextView mRemaing;
	@ViewInject(id = R.id.progressBar1)
	private ProgressBar mBar;
	@ViewInject(id = R.id.phone_num)
	private EditText mPhone;
	@ViewInject(id = R.id.to_submit)
	private Button mSubmit;

	private String mMsgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_appy);
		ViewInjectInit.init(this);
		mTitleBar.setStateInNoRight("参与申请");
		mTitleBar.setBack(this);
		// Kept in a field because join() runs later from the click listener and sends it as
		// msg_id.
		mMsgId = getIntent().getStringExtra("msgid");
		mName.setText(getIntent().getStringExtra("building"));
		// 满30人开通
		String num = getIntent().getStringExtra("num");
		mNum.setText("已经有" + num + "人参与");
		// Remaining is 30 minus the joined count: with num "12" this shows 还差18人 and the bar is
		// set to 12.
		mRemaing.setText("还差" + (30 - Integer.valueOf(num)) + "人");
		mBar.setProgress(Integer.valueOf(num));
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(mPhone.getText().toString().trim())) {
					ToastUtils.showShort("请输入手机号!!");
				} else {
					// The phone is read and trimmed again here; only emptiness is checked, not the
					// number's format.
					join(mPhone.getText().toString().trim());
				}
			}
		});
	}

	private void join(String phone) {
		RequestParams params = new RequestParams();
		params.add("action", "appy_join");
		params.add("msg_id", mMsgId);
		params.add("phone", phone);
		requestNetData("提交中...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				// 列表页回来时重新加载人数
				ToastUtils.showShort("参与成功!!");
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
