/*
 * Lets the user rate an order on two seek bars, write a comment and post it. The order id and time
 * come from the launching intent and are shown at the top. Both scores start as "5" and are
 * replaced by the seek bar callbacks, and submit sends whatever values they hold then. A
 * successful post sets the order refresh flag, which OrderActivity reads in onResume, and closes
 * the screen. Leaving through the title bar's back button returns result code 2 with change=false.
 */
package com.jalrivex.fun.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jalrivex.fun.R;
import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

public class CommentAddActivity extends BaseActivity {

	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.add_time)
	private TextView mAddTime;
	@ViewInject(id = R.id.shop_name)
	private TextView mShopName;
	@ViewInject(id = R.id.seekbarld1)
	private SeekBar mTastScore;
	@ViewInject(id = R.id.tast_score)
	private TextView mTastScoreTv;
	@ViewInject(id = R.id.seekbarld2)
	private SeekBar mSpeedScore;
	@ViewInject(id = R.id.speed_score)
	private TextView mSpeedScoreTv;
	@ViewInject(id = R.id.comment_content)
	private EditText mContent;
	@ViewInject(id = R.id.add_comment_bt)
	private Button mAddSubmit;

	private String order_id;
	private String order_time;
	private int position = -1;

	/**
	 * Scores are kept as strings, ready to pass to RequestParams; each stays "5" until its seek
	 * bar reports a change.
	 */
	private String fen1 = "5";
	private String fen2 = "5";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		ViewInjectInit.init(this);
		initDate();
		initTitle();
		initListener();
	}

	private void initListener() {
		mAddSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means a comment made only of spaces counts as empty and is not sent.
				if(TextUtils.isEmpty(mContent.getText().toString().trim()))
				{
					ToastUtils.showShort("请输入评价内容!!");
				}
				else
				addComment();
			}
		});
		mTastScore.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// fromUser is not checked, so changes made in code update the score too; dragging
				// to 3 shows "3" and makes fen1 "3".
				mTastScoreTv.setText(progress+"");
				fen1 = progress + "";
			}
		});
		mSpeedScore.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mSpeedScoreTv.setText(progress+"");
				fen2 = progress + "";
			}
		});
	}

	private void initDate() {
		Intent intent = getIntent();
		// Missing extras come back as null; a missing order_id then shows as the text "null"
		// because of the + "" below.
		order_id = intent.getStringExtra("order_id");
		order_time = intent.getStringExtra("order_time");
		position = intent.getIntExtra("position", -1);

		mAddTime.setText(order_time);
		mShopName.setText(order_id + "");
	}

	private void addComment() {
		RequestParams params = new RequestParams();
		params.add("action", "add_comment");
		params.add("user_id", App.getCurrentUser().getUser_id());
		params.add("order_id", order_id);
		params.add("fen1", fen1);
		params.add("fen2", fen2);
		params.add("content", mContent.getText().toString().trim());
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				ToastUtils.showShort("感谢您的评论,我们会加倍做到更好的!!");
				// OrderActivity checks this flag in onResume and reloads its list when it comes
				// back into view.
				App.setIsNeedRefreshOrder(true);
				CommentAddActivity.this.finish();
			}

			@Override
			public void onDealFial() {
			}

			@Override
			public void onDealFinish() {
			}
		}, true);
	}

	private void initTitle() 
	{
		mTitleBar.setStateInNoRight("我要评论");
		// Back returns result code 2 with change=false so the caller can tell no comment was
		// added; the success path finishes without setting any result.
		mTitleBar.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("change", false);
				setResult(2, intent);
				finish();
			}
		});
	}
}
