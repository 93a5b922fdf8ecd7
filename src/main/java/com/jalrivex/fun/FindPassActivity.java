/*
 * Runs a two-step password reset screen. The user enters an 11-character mobile number and taps
 * the code label, which posts a send-code request; on success the returned msg is kept in code and
 * a 60-second countdown locks the label. Confirming a matching code hides the code step and shows
 * the password step, whose submit posts the mobile number, the new password and the entered code,
 * then closes the screen. Each input has a delete icon that appears while the field has text and
 * hides when the field loses focus, and the shared Timer is cancelled in onDestroy.
 */
package com.jalrivex.fun;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.net.utils.HttpUtil;
import com.talmevan.utils.ViewInjectInit;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindPassActivity extends BaseActivity {
	@ViewInject(id = R.id.activity_user_cart_phone_del)
	private ImageView delImg;
	@ViewInject(id = R.id.activity_user_cart_phone_del1)
	private ImageView delImg1;
	@ViewInject(id = R.id.activity_user_cart_phone_del2)
	private ImageView delImg2;
	@ViewInject(id = R.id.activity_user_cart_phone_del3)
	private ImageView delImg3;

	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;

	@ViewInject(id = R.id.user_regist_et_pass)
	private EditText mCodeEt;
	@ViewInject(id = R.id.user_find_password_mobile)
	private EditText mobile;
	@ViewInject(id = R.id.user_find_password)
	private EditText password;
	@ViewInject(id = R.id.user_find_password_confirm)
	private EditText password2;
	@ViewInject(id = R.id.user_find_password_getpass)
	private TextView getCoideTv;
	@ViewInject(id = R.id.user_find_password_code_confirm)
	private Button confirmCode;
	@ViewInject(id = R.id.user_find_password_set)
	private Button submit;

	@ViewInject(id = R.id.user_find_password_edit_code)
	private LinearLayout getCode;

	@ViewInject(id = R.id.user_find_password_set_pwd)
	private LinearLayout setPwd;

	/**
	 * Holds the msg value from a successful send-code response and is compared with the typed code
	 * in the confirm step; it stays null until a send succeeds, so any typed code is rejected
	 * before then.
	 */
	private String code; // 获得的验证码

	/**
	 * Order matters: the layout is set before the injection call, and both run before initView
	 * reads the view fields.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_find_password);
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
		mTitleBar.setStateInNoRight("找回密码");
		mTitleBar.setBack(this);
	}

	private void initView() {
		// Each delete icon clears its own field and hides itself; clearing also fires that field's
		// TextWatcher with empty text, which hides the icon as well.
		delImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mobile.setText("");
				delImg.setVisibility(View.GONE);
			}
		});
		delImg1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCodeEt.setText("");
				delImg1.setVisibility(View.GONE);
			}
		});
		delImg2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				password.setText("");
				delImg2.setVisibility(View.GONE);
			}
		});
		delImg3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				password2.setText("");
				delImg3.setVisibility(View.GONE);
			}
		});
		
		// Checks run in order (mobile, code, match), so only the first problem is reported. On a
		// match, step one's layout and button are swapped for step two's; the code field keeps its
		// text, and resetPass later reads it from there.
		confirmCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(mobile.getText().toString()
						.trim())) {
					Toast.makeText(getApplicationContext(), "请输入手机号码!!", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(mCodeEt.getText()
						.toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入验证码!!", Toast.LENGTH_SHORT).show();
				} else if (!mCodeEt.getText().toString().trim().equals(code)) {
					Toast.makeText(getApplicationContext(), "验证码输入错误!!", Toast.LENGTH_SHORT).show();
				} else {//可以进行下一步密码的修改了
					confirmCode.setVisibility(View.GONE);
					submit.setVisibility(View.VISIBLE);
					getCode.setVisibility(View.GONE);
					setPwd.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//修改密码
		submit.setOnClickListener(new View.OnClickListener() {
			// Both passwords are trimmed before the checks and before sending, so " abc" and "abc
			// " count as equal and "abc" is sent.
			public void onClick(View v) {
				if (TextUtils.isEmpty(password.getText()
						.toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入新密码!!", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(password2.getText()
						.toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入确认密码!!", Toast.LENGTH_SHORT).show();
				} else if (!password.getText().toString().trim().equals(password2.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "两次密码输入有误!!", Toast.LENGTH_SHORT).show();
				} else {//提交
					resetPass(mobile.getText().toString().trim(), password.getText().toString().trim());
				}
			}
		});

		getCoideTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The length is counted on the raw text, but the trimmed value is sent; a 10-digit
				// number followed by one space passes this check and 10 digits are posted.
				if (mobile.getText().toString().length() != 11) {
					Toast.makeText(getApplicationContext(),
							"你输入的号码为空，或者不正确，请检查！", Toast.LENGTH_LONG)
							.show();
				} else {
					getPass(mobile.getText().toString().trim());
				}

			}
		});
		// Shows the delete icon whenever the mobile field holds any text, including whitespace,
		// whatever its focus.
		mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					delImg.setVisibility(View.VISIBLE);
				} else {
					delImg.setVisibility(View.GONE);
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

		// On focus loss the icon is hidden even when text remains; on focus gain it reappears only
		// if the trimmed text is non-empty.
		mobile.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String txt = mobile.getText().toString().trim();
				if (TextUtils.isEmpty(txt)) {
					delImg.setVisibility(View.GONE);
				} else {
					if (hasFocus) {
						delImg.setVisibility(View.VISIBLE);
					} else {
						delImg.setVisibility(View.GONE);
					}
				}
			}
		});

		// Same visibility rules as the mobile field, applied to the code field and delImg1.
		mCodeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					delImg1.setVisibility(View.VISIBLE);
				} else {
					delImg1.setVisibility(View.GONE);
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

		mCodeEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String txt = mCodeEt.getText().toString().trim();
				if (TextUtils.isEmpty(txt)) {
					delImg1.setVisibility(View.GONE);
				} else {
					if (hasFocus) {
						delImg1.setVisibility(View.VISIBLE);
					} else {
						delImg1.setVisibility(View.GONE);
					}
				}
			}
		});

		// Same visibility rules for the new password field and delImg2.
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					delImg2.setVisibility(View.VISIBLE);
				} else {
					delImg2.setVisibility(View.GONE);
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

		password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String txt = password.getText().toString().trim();
				if (TextUtils.isEmpty(txt)) {
					delImg2.setVisibility(View.GONE);
				} else {
					if (hasFocus) {
						delImg2.setVisibility(View.VISIBLE);
					} else {
						delImg2.setVisibility(View.GONE);
					}
				}
			}
		});

		// Same visibility rules for the confirm password field and delImg3.
		password2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					delImg3.setVisibility(View.VISIBLE);
				} else {
					delImg3.setVisibility(View.GONE);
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

		password2.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String txt = password2.getText().toString().trim();
				if (TextUtils.isEmpty(txt)) {
					delImg3.setVisibility(View.GONE);
				} else {
					if (hasFocus) {
						delImg3.setVisibility(View.VISIBLE);
					} else {
						delImg3.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Sends the user_update action with the trimmed mobile number and password passed in, plus the
	 * current code field text. On a result it shows a toast and closes the activity; the failure
	 * and finish callbacks do nothing, so the screen stays open for another try.
	 */
	protected void resetPass(String mobile, String password) {
		RequestParams params = new RequestParams();
		params.add("action", "user_update");
		params.add("mobile", mobile);
		params.add("password", password);
		params.add("code", mCodeEt.getText().toString().trim());

		requestNetData("修改中...", params,
				new AsyncHttpHandler<String>() {

					@Override
					public void onDealResult(String result) {
						ToastUtils.showShort("修改成功!!");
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
	/**
	 * One Timer serves the whole activity: each successful send schedules a new task on it, and
	 * onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	/**
	 * Holds the countdown task currently running, so it can cancel itself when the count reaches
	 * zero.
	 */
	TimerTask task;
	/**
	 * Seconds left in the countdown. It is reset to 60 before each schedule and read and
	 * decremented on the UI thread.
	 */
	private int time = 60;
	/**
	 * Shows a loading dialog and posts the sendcodeupdate action; onFinish hides the dialog after
	 * either success or failure.
	 */
	private void getPass(String mobiel) {
		RequestParams params = new RequestParams();
		params.add("action", "sendcodeupdate");
		params.add("mobile", mobiel);
		
		
		showLoddingDialog("请稍后...", true);
		HttpUtil.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtils.showShort("当前网络不可用!!");
			}
			
			@Override
			public void onFinish() {
				hideLoddingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A true success flag means msg carries the code to store and starts the
					// countdown; otherwise msg is shown as the error text. A missing key or
					// malformed JSON ends in the parse-error toast.
					if (jsonObject.getBoolean("success")) {
						String msg = jsonObject.getString("msg");
						code = msg;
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
	 * doInBackground returns immediately, so the task only serves to run onPostExecute, which
	 * starts the countdown.
	 */
	class SendMessage extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The label stays disabled for the whole countdown, so no second send can start while
			// a task is running.
			getCoideTv.setEnabled(false);
			getCoideTv.setBackgroundResource(R.drawable.daojishi);
			task = new TimerTask() {
				@Override
				public void run() {
					// Timer tasks run on the Timer's own thread, so each tick posts its view
					// updates to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Trace: the first tick at delay 0 shows 60, and each later second
							// shows one less. At 60 seconds time is 0, so the label is re-enabled
							// and reset and the task cancels itself, which ends at 61 ticks in
							// all.
							if (time <= 0) {
								getCoideTv.setEnabled(true);
								getCoideTv
										.setBackgroundResource(R.drawable.selector_btn);
								getCoideTv.setTextColor(Color.WHITE);
								getCoideTv.setText("获取验证码");
								// Cancelling only the task keeps the shared Timer usable for the
								// next send.
								task.cancel();
							} else {
								getCoideTv.setText(time + "秒后重试");
								getCoideTv.setTextColor(Color.rgb(125, 125, 125));
							}
							time--;
						}
					});
				}
			};
			// Reset before scheduling so that a repeat send starts again at 60 rather than at the
			// -1 left by the last run.
			time = 60;
			timer.schedule(task, 0, 1000);
		}
	}

}
