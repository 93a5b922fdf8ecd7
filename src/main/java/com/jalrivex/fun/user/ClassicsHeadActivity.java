/*
 * Lets the current user pick a built-in avatar from two grids of drawable resources, preview it at
 * once in the header image, then save and upload it. A tap on a grid cell stores that cell's
 * drawable resource id in mSelectedHead, and the save button reads that field, with -1 meaning
 * nothing has been picked. On save the drawable is decoded and written as a timestamped file in a
 * temp folder on external storage. Only a file that was written in full is posted through the base
 * activity's requestNetData. A successful upload sets the app-wide user refresh flag and closes
 * the screen.
 */
package com.jalrivex.fun.user;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrivex.fun.R;
import com.jalrivex.fun.adapter.GridViewImageAdapter;
import com.jalrivex.fun.view.MyGridView;
import com.jalrivex.fun.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseActivity;
import com.talmevan.common.ImageLodderUtils;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 经典头像
 */
public class ClassicsHeadActivity extends BaseActivity implements OnClickListener {

	/**
	 * These annotated views are filled in by ViewInjectInit.init in onCreate, so they are null
	 * before that call.
	 */
	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;
	@ViewInject(id = R.id.user_head_image)
	private ImageView user_head;
	@ViewInject(id = R.id.user_name)
	private TextView user_name;
	@ViewInject(id = R.id.user_last_login)
	private TextView user_last_login;
	
	@ViewInject(id = R.id.classic_head_lechitu_gv)
	private GridView lechituGv;
	@ViewInject(id = R.id.classic_head_mengmengtu_gv)
	private MyGridView mengmengtuGv;
	
	@ViewInject(id = R.id.classic_head_save)
	private Button mSaveHead;
	
	/**
	 * Holds a drawable resource id, not a grid position; -1 is the "nothing chosen" value the save
	 * button checks.
	 */
	private int mSelectedHead = -1;
	
	/**
	 * Each grid is backed by one of these arrays, and a clicked position indexes straight into its
	 * array, so array order is display order.
	 */
	private Integer[] lechituImages = {  
	            R.drawable.user_header_01
	    };  
	private Integer[] mengmengtuImages = {  
            R.drawable.user_header_02,
            R.drawable.user_header_03,
            R.drawable.user_header_04,
            R.drawable.user_header_05,
            R.drawable.user_header_06
	}; 

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_classic_head);
		// Must run after setContentView so the annotated ids can be found, and before initView,
		// which uses the injected views.
		ViewInjectInit.init(this);
		initView();
		initviewTitle();
	}

	private void initView() {
		// Expects a logged-in user to be set in App; the name, last login, photo and later the
		// upload all read from it.
		user_name.setText(App.getCurrentUser().getName());
		// Appending "" turns the value into text whatever type the getter returns, so setText gets
		// a string.
		user_last_login.setText(App.getCurrentUser().getLast_login()+"");
		// The stored photo name is appended to a fixed image host prefix and drawn with circular
		// display options.
		ImageLodderUtils.getImageLoader().displayImage("http://images.example/"+App.getCurrentUser().getUser_photo(),
				user_head, ImageLodderUtils.getCircleOptions());
		
		lechituGv.setAdapter(new GridViewImageAdapter(getApplicationContext(), lechituImages));
		lechituGv.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Only the preview changes here; the choice is kept in mSelectedHead until save is
            	// pressed, and a later tap in either grid replaces it.
            	user_head.setImageResource(lechituImages[position]);
            	mSelectedHead = lechituImages[position];
            }
		});
		
		mengmengtuGv.setAdapter(new GridViewImageAdapter(getApplicationContext(), mengmengtuImages));
		mengmengtuGv.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	user_head.setImageResource(mengmengtuImages[position]);
            	mSelectedHead = mengmengtuImages[position];
            }
		});
		
		mSaveHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSelectedHead == -1)
				{
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(getApplicationContext(), "没有选择头像!!", 0).show();
				}
				else
				{
					Bitmap image = BitmapFactory.decodeResource(ClassicsHeadActivity.this.getResources(), mSelectedHead);
					// dir and file point at the same folder; mkdirs creates every missing parent
					// folder along the path.
					File dir  = new File(Environment.getExternalStorageDirectory() , "Letsgo/Temp/CropImg");  
			        File file = new File(dir.getPath());  
			        if (!file.exists()) {// 判断文件夹是否存在  
				        file.mkdirs();// 创建文件夹  
				        System.out.println("创建图片临时存放文件夹成功！");  
			        } 
			        // The current time in milliseconds makes each save a new file name, so
			        // repeated saves do not overwrite one another.
			        File bitmapFile = new File(Environment.getExternalStorageDirectory()+"/Letsgo/Temp/CropImg/" + System.currentTimeMillis() + ".jpg");
					boolean saved = false;
					try {
						// The inner finally closes the stream even when compress or flush throws;
						// the outer catch then takes the IOException, so saved stays false.
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(bitmapFile.getPath()));  
						try {
							image.compress(CompressFormat.PNG, 100, bos);
							bos.flush();
						} finally {
							bos.close();
						}
						saved = true;
					} catch (IOException e) {
						e.printStackTrace();
					} 
					// The bitmap is recycled after its last use, whether or not the file was
					// written.
					image.recycle();
					// A file that was not written whole is not uploaded.
					if (saved) {
						uploadPhoto(bitmapFile);
					} else {
						Toast.makeText(getApplicationContext(), "头像保存失败,请重试!!", 0).show();
					}
				}
			}
		});
		
	}

	/**
	 * Builds a multipart request with the action name, the user id and the file as a binary part.
	 * If the file cannot be opened, it returns without sending anything and shows no message.
	 */
	protected void uploadPhoto(File bitmapFile) {
		RequestParams uploadParam = new RequestParams();// 上传参数  
    	uploadParam.put("action", "user_photo");
        uploadParam.put("user_id", App.getCurrentUser().getUser_id() + "");  
        try {
			uploadParam.put("user_photo", bitmapFile, "application/octet-stream");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}  
    
		// On success it shows a toast, sets the app-wide flag asking for the user data to be
		// reloaded, and closes this screen. The failure and finish callbacks do nothing, so after
		// a failed upload the user stays on this screen.
		requestNetData("上传中...", uploadParam, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				ToastUtils.showShort("上传成功");
				App.setIsNeedRefreshUser(true);
				ClassicsHeadActivity.this.finish();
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
	 * Sets the title text with no right-side button and passes this activity to the title bar's
	 * back handling.
	 */
	private void initviewTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setStateInNoRight("经典头像");
		mTitleBarView.setBack(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}	
}
