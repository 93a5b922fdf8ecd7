/*
 * Builds a title bar from an inflated layout with a back image, a title text and a right-side
 * image, and lets callers choose which of them are shown. Each of the four setStateIn methods sets
 * all three visibilities and the title text in one call, so the last call decides the layout.
 * Click handlers, the right image and its animation are set separately and are not changed by the
 * state calls.
 */
package com.jalrivex.fun.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrivex.fun.R;

/**
 * <p>自定义标题栏</p>
 */
public class TitleBarView extends RelativeLayout {
	/**
	 * The context passed to the constructor; initView inflates with it, so it is assigned before
	 * initView runs.
	 */
	private Context mContext;
	private ImageView mBack;
	private TextView mTitle;
	private ImageView mRight;

	public TitleBarView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/** 初始化view */
	private void initView() {
		// Inflating with this as the root attaches the layout's views as children, so the
		// findViewById calls below search this view and find them. Every setter depends on the
		// three fields found here.
		LayoutInflater.from(mContext).inflate(R.layout.cummon_title_bar, this);
		mBack = (ImageView) findViewById(R.id.title_bar_back);
		mTitle = (TextView) findViewById(R.id.title_bar_title);
		mRight = (ImageView) findViewById(R.id.title_bar_search);
	}

	public void setStateInAll(String title) {
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mRight.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public void setStateInNoRight(String title) {
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mRight.setVisibility(View.GONE);
		mTitle.setText(title);
	}

	public void setStateInNoBack(String title) {
		mBack.setVisibility(View.GONE);
		mTitle.setVisibility(View.VISIBLE);
		mRight.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public void setStateInTitle(String title) {
		mBack.setVisibility(View.GONE);
		mTitle.setVisibility(View.VISIBLE);
		mRight.setVisibility(View.GONE);
		mTitle.setText(title);
	}

	@SuppressLint("CommitTransaction")
	public void setBack(final Activity activity) {
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void setBackListener(OnClickListener listener) {
		mBack.setOnClickListener(listener);
	}

	public void setRightListener(OnClickListener listener) {
		mRight.setOnClickListener(listener);
	}

	public void setRightImg(int resouceId) {
		mRight.setImageResource(resouceId);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; any later setStateIn call overrides it.
	 */
	public void setRightVisibility(int visibility) {
		mRight.setVisibility(visibility);
	}

	/**
	 * Runs on the right image; removeRefreshAnimation clears it again.
	 */
	public void refreshStartAnimation(Animation animaiton) {
		mRight.startAnimation(animaiton);
	}

	public void removeRefreshAnimation() {
		mRight.clearAnimation();
	}
}
