/*
 * Signs the user in with phone number and password. Tapping login checks that both trimmed fields
 * are filled, then sends a "user_login" request. The response is parsed with Gson into a User,
 * stored raw under the "user" key in shared preferences and set as the app's current user, and the
 * screen closes. Register and forgot-password links open their own screens. Each field has a clear
 * button whose visibility follows its text and focus, and a restart with a current user already
 * set closes the screen.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrivex.fun.bean.User;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.SharedUtil;
import com.talmevan.utils.ViewInjectInit;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.user_login_et_name)
	private EditText name;
	@ViewInject(id = R.id.user_login_et_pwd)
	private EditText password;
	@ViewInject(id = R.id.activity_user_login_phone_del)
	private ImageView nameDel;
	@ViewInject(id = R.id.activity_user_login_phone_del1)
	private ImageView passDel;
	@ViewInject(id = R.id.user_login_btn_login)
	private Button login;
	@ViewInject(id = R.id.user_login_tv_regist)
	private TextView regist;
	@ViewInject(id = R.id.user_login_tv_miss_pass)
	private TextView missPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		ViewInjectInit.init(this);
		initviewTitle();
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 注册成功后注册界面已保存用户并关闭, 回到这里时不必再登录
		if (App.getCurrentUser() != null) {
			finish();
		}
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("登录");
		mTitleBar.setBack(this);
	}

	private void initView() {
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed for the check and again for sending, so leading or
				// trailing spaces in a password are dropped before the request.
				if (TextUtils.isEmpty(name.getText().toString().trim())) {
					ToastUtils.showShort("请输入手机号码!!");
				} else if (TextUtils.isEmpty(password.getText().toString().trim())) {
					ToastUtils.showShort("请输入账户密码!!");
				} else {
					userLogin(name.getText().toString().trim(), password
							.getText().toString().trim());
				}
			}
		});
		regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		missPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindPassActivity.class));
			}
		});
		nameDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text also runs the watcher below, which hides the button at length
				// 0; the explicit hide gives the same result.
				name.setText("");
				nameDel.setVisibility(View.GONE);
			}
		});
		passDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password.setText("");
				passDel.setVisibility(View.GONE);
			}
		});
		watch(name, nameDel);
		watch(password, passDel);
	}

	/** 有输入且获得焦点时显示清除按钮 */
	private void watch(final EditText et, final ImageView del) {
		// While typing, raw length decides visibility, so whitespace-only text shows the button,
		// whereas the focus check below trims first.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					del.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the button even when the field has text, and it returns when
				// focus comes back to non-blank text.
				if (hasFocus && !TextUtils.isEmpty(et.getText().toString().trim())) {
					del.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.GONE);
				}
			}
		});
	}

	protected void userLogin(String name, String password) {
		RequestParams params = new RequestParams();
		params.add("action", "user_login");
		params.add("username", name);
		params.add("password", password);
		// 失败时requestNetData已提示服务器的msg
		requestNetData("登录中...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				// Any exception from parsing, not just a syntax error, ends in the parse-failure
				// toast and the screen stays open.
				try {
					User user = new Gson().fromJson(result,
							new TypeToken<User>() {
							}.getType());
					// The raw JSON, not the parsed object, is what gets saved, so whoever reads
					// the "user" key must parse it again as a User.
					if (user != null) {
						// 保存用户信息
						SharedUtil.putString(getApplicationContext(), "user",
								result);
						App.setUser(user);
						finish();
					} else {
						ToastUtils.showShort("登录失败,请稍后再试!!");
					}
				} catch (Exception e) {
					ToastUtils.showShort("数据解析失败!!");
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
}
