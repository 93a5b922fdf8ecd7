/*
 * A loading dialog whose content is set in the constructor, so its tip text can be changed before
 * or after it is shown.
 */
package com.jalrivex.fun.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalrivex.fun.R;

/**
 * 加载中对话框：转圈加一行提示文字。
 */
public class CustomsDialog extends Dialog {

	private TextView mTipTv;

	public CustomsDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_custom_loading);
		mTipTv = (TextView) findViewById(R.id.dialog_custom_loading_txt_progress_msg);
	}

	/** 设置提示文字 */
	public void setTipText(String tip) {
		mTipTv.setText(tip);
	}
}
