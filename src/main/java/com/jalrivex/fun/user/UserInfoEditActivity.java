/*
 * Edits one text value for a calling screen: it reads the title, the starting content and a result
 * code from the launch intent, shows the content in an EditText, and on confirm returns the
 * trimmed text as the "info" extra under that result code.
 */
package com.jalrivex.fun.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrivex.fun.R;
import com.jalrivex.fun.view.TitleBarView;

/**
 * 更改昵称
 */
public class UserInfoEditActivity extends Activity {
	private EditText et;
	private Button sure;

	private Intent intent;
	String title;
	String content;
	int code;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);
		initviewTitle();
		initview();
	}
	private void initviewTitle() {
		intent =getIntent();
		title =intent.getStringExtra("title");
		content =intent.getStringExtra("content");
		// Defaults to 0 when the extra is absent, the same value as RESULT_CANCELED.
		code=intent.getIntExtra("resultcode", 0);
		TitleBarView mTitleBarView=(TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setStateInNoRight(title);
		mTitleBarView.setBack(this);
	}
	private void initview(){
		et =(EditText) findViewById(R.id.user_info_edit_et);		
		sure =(Button) findViewById(R.id.user_info_edit_btn_sure);
		if(!TextUtils.isEmpty(content)){
			et.setText(content);
		}else{
			et.setText("");
		}
		
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent();
				in.putExtra("info", et.getText().toString().trim());
				// The result code is the caller's value rather than RESULT_OK, so the caller must
				// switch on that value.
				setResult(code, in);
				finish();
			}
		});
	}
	
}
