/*
 * Registers a new account with a mobile number, password and SMS code. The get-code button sends a
 * sendcode request. On success the server's msg value is kept in pass and a 60-second countdown
 * disables that button. The register button checks that all three fields are filled and that the
 * typed code equals pass before posting user_register. A parsed User is saved as raw JSON under
 * "user", set in App, and the screen closes. Each field has a clear icon that shows only while the
 * field holds text, driven by text watchers and focus listeners.
 */
package com.jalrivex.fun;

import android.graphics.Color;
import android.os.AsyncTask;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.net.utils.HttpUtil;
import com.talmevan.utils.SharedUtil;
import com.talmevan.utils.ViewInjectInit;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity {
	@ViewInject(id = R.id.activity_user_cart_phone_del2)
	private ImageView phoneDel2;
	@ViewInject(id = R.id.activity_user_cart_phone_del1)
	private ImageView phoneDel1;
	@ViewInject(id = R.id.activity_user_cart_phone_del)
	private ImageView phoneDel;
	@ViewInject(id = R.id.user_regist_btn_regist)
	private Button regist;
	@ViewInject(id = R.id.user_reg_getpass)
	private TextView getpass;
	@ViewInject(id = R.id.user_regist_et_name)
	private EditText name;
	@ViewInject(id = R.id.user_regist_et_pwd)
	private EditText passworld;
	@ViewInject(id = R.id.user_regist_et_pass)
	private EditText passEt;
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_regist);
		ViewInjectInit.init(this);
		initView();
		initviewTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 倒计时不再需要, 停掉计时线程
		timer.cancel();
	}

	private void initviewTitle() {
		mTitleBar.setStateInNoRight("注册");
		mTitleBar.setBack(RegisterActivity.this);
	}

	private void initView() {
		// Each clear icon empties its own field and hides itself: phoneDel for the mobile number,
		// phoneDel1 for the password and phoneDel2 for the code.
		phoneDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name.setText("");
				phoneDel.setVisibility(View.GONE);
			}
		});
		phoneDel1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passworld.setText("");
				phoneDel1.setVisibility(View.GONE);
			}
		});
		phoneDel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passEt.setText("");
				phoneDel2.setVisibility(View.GONE);
			}
		});
		regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in field order, so only the first empty field is reported.
				if (TextUtils.isEmpty(name.getText().toString().trim())) {
					ToastUtils.showShort("请输入手机号码!!");
				} else if (TextUtils.isEmpty(passworld.getText().toString()
						.trim())) {
					ToastUtils.showShort("请输入账户密码!!");
				} else if (TextUtils.isEmpty(passEt.getText().toString().trim())) {
					ToastUtils.showShort("请输入验证码!!");
				} else {
					String c = passEt.getText().toString().trim();
					// pass stays null until a code has been sent, so equals returns false and the
					// error toast shows.
					if (c.equals(pass)) {
						userRegister(name.getText().toString().trim(),
								passworld.getText().toString().trim());
					} else {
						ToastUtils.showShort("验证码错误,请检查!!");
					}
				}
			}
		});
		getpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(name.getText().toString().trim())) {
					ToastUtils.showShort("请输入手机号码!!");
				} else {
					// The trimmed number is sent as mobile; the countdown starts only after the
					// server reports success.
					getPass(name.getText().toString().trim());
				}
			}
		});
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher checks the raw length, so spaces alone still show the icon, while
				// the focus listener below trims the text and hides it.
				if (s.length() > 0) {
					phoneDel.setVisibility(View.VISIBLE);
				} else {
					phoneDel.setVisibility(View.GONE);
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
		name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String txt = name.getText().toString().trim();
				if (TextUtils.isEmpty(txt)) {
					phoneDel.setVisibility(View.GONE);
				} else {
					// While the field has text, the icon follows focus: it shows when the field
					// gains focus and hides when it loses it.
					if (hasFocus) {
						phoneDel.setVisibility(View.VISIBLE);
					} else {
						phoneDel.setVisibility(View.GONE);
					}
				}
			}
		});
		passworld.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					phoneDel1.setVisibility(View.VISIBLE);
				} else {
					phoneDel1.setVisibility(View.GONE);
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
		passworld.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String txt = passworld.getText().toString().trim();
				if (TextUtils.isEmpty(txt)) {
					phoneDel1.setVisibility(View.GONE);
				} else {
					if (hasFocus) {
						phoneDel1.setVisibility(View.VISIBLE);
					} else {
						phoneDel1.setVisibility(View.GONE);
					}
				}
			}
		});
		passEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					phoneDel2.setVisibility(View.VISIBLE);
				} else {
					phoneDel2.setVisibility(View.GONE);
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
		passEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String txt = passEt.getText().toString().trim();
				if (TextUtils.isEmpty(txt)) {
					phoneDel2.setVisibility(View.GONE);
				} else {
					if (hasFocus) {
						phoneDel2.setVisibility(View.VISIBLE);
					} else {
						phoneDel2.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Posts the mobile, password and code. The code is read again from passEt, where it was
	 * already found equal to pass.
	 */
	protected void userRegister(String name, String password) {
		RequestParams params = new RequestParams();
		params.add("action", "user_register");
		params.add("mobile", name);
		params.add("password", password);
		params.add("code", passEt.getText().toString().trim());
		requestNetData("注册中...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				// 解析
				try {
					User user = new Gson().fromJson(result,
							new TypeToken<User>() {
							}.getType());
					// A null parse counts as a failed registration; any exception shows the
					// parse-error toast instead.
					if (user != null) {
						// 保存用户信息
						SharedUtil.putString(getApplicationContext(), "user",
								result);
						// App gets the parsed object, while SharedUtil keeps the unparsed response
						// text under "user".
						App.setUser(user);
						// 结束
						finish();
					} else {
						ToastUtils.showShort("注册失败!!");
					}
				} catch (Exception e) {
					// 解析异常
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

	public static boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Seconds left in the countdown. It is reset to 60 when each countdown starts and is read and
	 * decremented only on the UI thread.
	 */
	private int time = 60;
	/**
	 * One Timer serves every countdown. Only the task is cancelled when a countdown ends, so the
	 * Timer can schedule the next one; onDestroy cancels the Timer itself.
	 */
	private Timer timer = new Timer();
	/**
	 * The current countdown task, kept in a field so the tick can cancel it from inside.
	 */
	TimerTask task;

	/**
	 * The background step does no work and returns at once. onPostExecute then runs on the UI
	 * thread, locks the button and starts the countdown.
	 */
	class SendMessage extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			getpass.setEnabled(false);
			getpass.setBackgroundResource(R.drawable.daojishi);
			task = new TimerTask() {

				@Override
				public void run() {
					// Timer ticks run on the timer thread, so the view updates are posted to the
					// UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Ticks start at once and repeat every second. The first tick shows
							// 60; the 61st sees 0, restores the button and cancels the task about
							// 60 seconds after sending. time then ends at -1 until the next
							// countdown resets it.
							if (time <= 0) {
								getpass.setEnabled(true);
								getpass.setBackgroundResource(R.drawable.selector_btn);
								getpass.setTextColor(Color.WHITE);
								getpass.setText("获取验证码");
								task.cancel();
							} else {
								getpass.setText(time + "秒后重试");
								getpass.setTextColor(Color.rgb(125, 125, 125));
							}
							time--;
						}
					});

				}
			};
			time = 60;
			// 立即开始,每秒倒计时一次
			timer.schedule(task, 0, 1000);
		}
	}

	private String pass;

	/**
	 * Calls HttpUtil directly instead of requestNetData, so it shows the loading dialog itself and
	 * hides it in onFinish.
	 */
	private void getPass(String mobiel) {
		RequestParams params = new RequestParams();
		params.add("action", "sendcode");
		params.add("mobile", mobiel);
		showLoddingDialog("请稍后...", true);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				hideLoddingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtils.showShort("当前网络不可用!!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// On success, msg holds the code that the register button compares against; on
					// failure, msg is shown as the error text. Missing keys or bad JSON fall to
					// the parse-error toast.
					if (jsonObject.getBoolean("success")) {
						String msg = jsonObject.getString("msg");
						pass = msg;
						ToastUtils.showShort("发送成功!!");
						new SendMessage().execute();
					} else {
						String msg = jsonObject.getString("msg");
						ToastUtils.showShort(msg);
					}
				} catch (Exception e) {
					ToastUtils.showShort("数据解析出错!!");
				}
			}
		});
	}

	/**
	 * Posts user_login with username and password. On success it saves the raw response under
	 * "user", sets App's user and finishes, in the same way as registration.
	 */
	protected void userLogin(String name, String password) {
		RequestParams params = new RequestParams();
		params.add("action", "user_login");
		params.add("username", name);
		params.add("password", password);
		requestNetData("登录中...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				// 解析
				try {
					User user = new Gson().fromJson(result,
							new TypeToken<User>() {
							}.getType());
					if (user != null) {
						// 保存用户信息
						SharedUtil.putString(getApplicationContext(), "user",
								result);
						App.setUser(user);
						// 结束
						finish();
					} else {
						ToastUtils.showShort("登录失败,请稍后再试!!");
					}
				} catch (Exception e) {
					// 解析异常
					ToastUtils.showShort("解析失败!!!");
				}
			}

			@Override
			public void onDealFial() {
				// Unlike registration, a failed login request shows a toast here.
				ToastUtils.showShort("登录失败,请稍后再试!!");
			}

			@Override
			public void onDealFinish() {

			}
		}, true);
	}
}
