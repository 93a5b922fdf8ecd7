/*
 * Change-password form: both fields must be non-empty after trimming before the old and new
 * passwords are sent with the current user's id. Success shows a toast and closes the screen. The
 * failure callback is empty, so on failure the form stays open with what was typed.
 */
package com.jalrivex.fun.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrivex.fun.R;
import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

/**
 * 修改密码页面
 */
public class ModifyPassActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;

	@ViewInject(id = R.id.user_info_old_pass)
	private EditText old_pass;
	@ViewInject(id = R.id.user_info_new_pass)
	private EditText new_pass;
	@ViewInject(id = R.id.user_info_edit_pass)
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit_pass);
		ViewInjectInit.init(this);
		initView();
		initviewTitle();
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("修改密码");
		mTitleBar.setBack(this);
	}

	// 初始化控件
	private void initView() {
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in order, so only the first missing one is reported. The
				// trimmed values are what get sent, so leading and trailing spaces in either
				// password are dropped.
				if("".equals(old_pass.getText().toString().trim()))
				{
					Toast.makeText(getApplicationContext(), "请输入旧密码!!", 0).show();
				}
				else
				if("".equals(new_pass.getText().toString().trim()))
				{
					Toast.makeText(getApplicationContext(), "请输入新密码!!", 0).show();
				}
				else
				modifyPass(App.getCurrentUser().getUser_id(),old_pass.getText().toString().trim(),new_pass.getText().toString().trim());
			}
		});
	}
	private void modifyPass(final String user_id , String old , String password)
	{
		RequestParams params = new RequestParams();
		params.add("action", "update_pw");
		params.add("user_id", user_id);
		params.add("oldpassword", old);
		params.add("newspassword", password);
		// Only success closes the screen; the failure and finish callbacks add nothing here.
		requestNetData("修改中...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				ToastUtils.showShort("修改成功!!");
				ModifyPassActivity.this.finish();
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
