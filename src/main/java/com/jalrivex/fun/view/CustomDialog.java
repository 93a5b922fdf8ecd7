/*
 * A themed dialog whose layout, title, tip and confirm listener come from the constructor and are
 * bound to the views in onCreate.
 */
package com.jalrivex.fun.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrivex.fun.R;

/**
 * 通用提示对话框：标题、提示文字、确定和取消两个按钮。
 * 确定只调用传入的监听，关不关对话框由监听自己决定；取消直接关闭。
 */
public class CustomDialog extends Dialog {

	private int layout;
	private String title;
	private String tip;
	private View.OnClickListener listener;

	/**
	 * Values are only stored here; the views do not exist until onCreate runs when the dialog is
	 * first shown.
	 */
	public CustomDialog(Context context, int theme, int layout, String title,
			String tip, View.OnClickListener listener) {
		super(context, theme);
		this.layout = layout;
		this.title = title;
		this.tip = tip;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The given layout must contain dialog_title, dialog_tip, confirm_btn and cancel_btn; if
		// one is missing, findViewById yields null and the calls below throw.
		setContentView(layout);
		TextView titleTv = (TextView) findViewById(R.id.dialog_title);
		TextView tipTv = (TextView) findViewById(R.id.dialog_tip);
		Button confirm = (Button) findViewById(R.id.confirm_btn);
		Button cancel = (Button) findViewById(R.id.cancel_btn);
		titleTv.setText(title);
		tipTv.setText(tip);
		// A null listener leaves the confirm button doing nothing when tapped.
		confirm.setOnClickListener(listener);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
