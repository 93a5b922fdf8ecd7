/*
 * Shows the member-centre screen as a fragment: the current user's photo, name, last login and
 * balance, or a logged-out placeholder, and routes taps to login, profile, orders, addresses,
 * recharge, help and more screens. The user held by App is the shared state that everything reads.
 * initView redraws from it after view creation, on each resume, after a refresh and after logout.
 * getLastUserInfo fetches the user again, stores the raw reply in shared preferences and redraws.
 * Changing the photo goes camera or gallery, then the system crop, then saving the square bitmap
 * and uploading it.
 */
package com.jalrivex.fun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrivex.fun.bean.User;
import com.jalrivex.fun.user.AddressListActivity;
import com.jalrivex.fun.user.ClassicsHeadActivity;
import com.jalrivex.fun.user.OrderActivity;
import com.jalrivex.fun.user.RechargeActivity;
import com.jalrivex.fun.user.UserInfoActivity;
import com.jalrivex.fun.view.CustomDialog;
import com.jalrivex.fun.view.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseFragment;
import com.talmevan.common.ImageLodderUtils;
import com.talmevan.common.ToastUtils;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.SharedUtil;
import com.talmevan.utils.ViewInjectInit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class UserActivity extends BaseFragment implements OnClickListener {

	/**
	 * The file the last cropped bitmap was written to, which is the file passed to uploadPhoto.
	 */
	File cropfile;
	/**
	 * Millisecond timestamp taken when the camera is launched; onActivityResult uses it to rebuild
	 * the capture file name, so it must not change between the two.
	 */
	private long currentTime;
	Gson gson = new Gson();
	User u;
	@ViewInject(id = R.id.user_info)
	private RelativeLayout mUserInfo;
	@ViewInject(id = R.id.user_order)
	private RelativeLayout mUserOrder;
	@ViewInject(id = R.id.user_exit)
	private RelativeLayout mExit;
	@ViewInject(id = R.id.user_more)
	private RelativeLayout mMore;
	@ViewInject(id = R.id.user_helpcenter)
	private RelativeLayout mHelpCenter;
	@ViewInject(id = R.id.user_head_image)
	private ImageView mUserPhoto;
	@ViewInject(id = R.id.user_name)
	private TextView mUserName;
	@ViewInject(id = R.id.user_last_login)
	private TextView mLastLogin;
	@ViewInject(id = R.id.user_tv_ledou)
	private TextView mMoney;
	@ViewInject(id = R.id.user_address)
	private RelativeLayout mUserAddress;

	@ViewInject(id = R.id.user_go_pay)
	private TextView mGoToRech;
	@ViewInject(id = R.id.user_exit_tx)
	private TextView mExitText;

	@ViewInject(id = R.id.title_bar)
	private TitleBarView mTitleBar;

	private CustomDialog dialog;

	/**
	 * Logout confirmation handler; it relies on dialog having been assigned in the user_exit
	 * branch of onClick before the dialog is shown.
	 */
	OnClickListener listener1 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			dialog.dismiss();
			// Writing null under the "user" key clears the stored login, so it is not restored
			// later.
			SharedUtil.putString(getActivity().getApplicationContext(), "user",
					null);
			App.setUser(null);
			App.setAddress(null);
			App.clearCart();
			// Redraws in the logged-out state: placeholder photo, login label and hidden refresh
			// control.
			initView();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_user, container, false);
		// Runs on the inflated view before onViewCreated, where the annotated fields are first
		// read.
		ViewInjectInit.init(this, view);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run after initListener, because for a logged-out user it removes the photo
		// click listener that initListener has just set; in the reverse order a logged-out user
		// could open the photo popup.
		initTitle();
		initListener();
		initPopupwindows();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on every resume, so a login or logout done in another screen shows when
		// returning here.
		initView();
		// 如果App是否需要刷新用户信息
		if (App.getIsNeedRefreshUser()) {
			getLastUserInfo();
			App.setIsNeedRefreshUser(false);
		}
	}

	/**
	 * Only reads App's current user and sets views; it sends no request, so it is cheap enough to
	 * call from several places.
	 */
	private void initView() {
		User user = App.getCurrentUser();

		if (user == null) {
			mUserPhoto.setOnClickListener(null);
			mUserPhoto.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.user_header_01));
			mUserName.setText("未登录");
			mLastLogin.setText("");
			mMoney.setText("");
			mExitText.setText("登录");
			// Hiding the refresh control keeps getLastUserInfo, which needs a current user, out of
			// reach while logged out.
			mTitleBar.setRightVisibility(View.GONE);

		} else {
			mExitText.setText("安全退出");
			ImageLodderUtils.getImageLoader().displayImage(
					"http://shop.example/" + user.getUser_photo(),
					mUserPhoto, ImageLodderUtils.getCircleOptions());
			mUserName.setText(user.getName());
			mLastLogin.setText(user.getLast_login());
			mMoney.setText(user.getUser_money());
			// Photo taps are enabled only for a logged-in user, since the upload needs a user id.
			mUserPhoto.setOnClickListener(this);
			mTitleBar.setRightVisibility(View.VISIBLE);

		}

	}

	/**
	 * Every clickable row and the photo share this fragment's onClick, which tells them apart by
	 * view id.
	 */
	private void initListener() {
		mUserPhoto.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mUserInfo.setOnClickListener(this);
		mUserOrder.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mHelpCenter.setOnClickListener(this);
		mUserAddress.setOnClickListener(this);
		mGoToRech.setOnClickListener(this);

	}

	private void initTitle() {
		mTitleBar.setStateInNoBack("会员中心");
		mTitleBar.setRightImg(R.drawable.refresh);
		mTitleBar.setRightListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A full turn about the control's centre (0.5 of its own width and height),
				// repeated forever at one turn per 1000 ms with a linear interpolator for constant
				// speed; it runs until removeRefreshAnimation is called.
				Animation anim = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setDuration(1000);
				anim.setInterpolator(new LinearInterpolator());

				mTitleBar.refreshStartAnimation(anim);
				getLastUserInfo();
			}
		});
	}

	/**
	 * 得到最新的用户信息
	 */
	protected void getLastUserInfo() {
		// Requires a current user, because its id is read here.
		RequestParams params = new RequestParams();
		params.add("action", "user_view");
		params.add("user_id", App.getCurrentUser().getUser_id());
		requestNetData("刷新中...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				try {
					// The reply is parsed whole into a User; a parse exception lands in the catch
					// and shows the failure toast.
					User user = new Gson().fromJson(result,
							new TypeToken<User>() {
							}.getType());
					// Saved only when it parses to a user, so an empty reply keeps the saved login.
					if (user != null) {
						SharedUtil.putString(getActivity(), "user", result);
						App.setUser(user);
						initView();
					}
				} catch (Exception e) {
					ToastUtils.showShort("刷新失败,请稍后再试!!");
				}
				// Placed after the try/catch so the spinner stops whether parsing worked or
				// failed.
				mTitleBar.removeRefreshAnimation();
			}

			@Override
			public void onDealFinish() {
			}

			@Override
			public void onDealFial() {
				// On a failed request the spinner is stopped as well; otherwise it would keep
				// spinning.
				mTitleBar.removeRefreshAnimation();
			}

		}, false);

	}

	@Override
	public void onClick(View v) {
		// One intent is reused and only given a target class inside the matching case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_head_image:
			mPopupWindow
					.setBackgroundDrawable(new ColorDrawable(Color
							.parseColor("#70000000")));
			mPopupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(popView);
			break;
		case R.id.user_go_pay:
			// The recharge, info, address and order rows share one gate: with no user they show a
			// toast and open LoginActivity instead of the target.
			if (App.getCurrentUser() == null) {
				ToastUtils.showShort("请登录!!");
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), RechargeActivity.class);
				// Request code 101 matches none of the cases in onActivityResult, so that result
				// is only passed to super and falls to default.
				startActivityForResult(intent, 101);
			}
			break;

		case R.id.user_info:
			if (App.getCurrentUser() == null) {
				ToastUtils.showShort("请登录!!");
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.user_address:
			if (App.getCurrentUser() == null) {
				ToastUtils.showShort("请登录!!");
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), AddressListActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.user_order:
			if (App.getCurrentUser() == null) {
				ToastUtils.showShort("请登录!!");
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), OrderActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.user_helpcenter:
			intent.setClass(getActivity(), HelpCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.user_more:
			intent.setClass(getActivity(), MoreActivity.class);// -更多-
			startActivity(intent);
			break;
		// The same row logs in or logs out: with no user it opens LoginActivity without a toast,
		// otherwise it asks for confirmation before listener1 clears the session.
		case R.id.user_exit:
			if (App.getCurrentUser() == null) {
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				dialog = new CustomDialog(getActivity(),
						R.style.dialog_style, R.layout.pub_custom_dialog,
						"注销提示", "你确定要退出登录吗？", listener1);
				dialog.show();
			}
			break;
		}
	}

	/** <-----------------修改头像用到的-----------------> */
	private PopupWindow mPopupWindow;
	private TextView pop_paizhao;
	private TextView pop_xiangce;
	private TextView pop_cancle;
	private TextView pop_jidian;
	/**
	 * The inflated popup layout, which is also used as the anchor when the popup is shown.
	 */
	private View popView;

	@SuppressLint("NewApi")
	private void initPopupwindows() {
		popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.user_photo_popup, null);
		// The final true makes the popup focusable, so it takes touches while shown.
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop_cancle = (TextView) popView.findViewById(R.id.chat_app_cancle);
		pop_paizhao = (TextView) popView.findViewById(R.id.phone_popup_paizhao);
		pop_xiangce = (TextView) popView.findViewById(R.id.phone_popup_xiangce);
		pop_jidian = (TextView) popView.findViewById(R.id.phone_popup_jidian);
		pop_jidian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent(getActivity(),
						ClassicsHeadActivity.class);
				startActivityForResult(intent, 101);
			}
		});
		pop_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		pop_paizhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// The capture directory is created first, because the camera is told to write its
				// file into it.
				File lcoalfile = new File(Environment
						.getExternalStorageDirectory(), "Letsgo/Temp/Img/");
				File dir1 = new File(lcoalfile.getPath());
				if (!dir1.exists()) {
					dir1.mkdirs();
					System.out.println("创建文件夹成功！");
				}
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// For example, a timestamp T gives the output file Letsgo/Temp/Img/T.jpg under
				// external storage, the same path onActivityResult builds.
				currentTime = System.currentTimeMillis();
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(),
						"Letsgo/Temp/Img/" + currentTime + ".jpg")));
				startActivityForResult(i, PHOTO_GRAPH);
			}
		});

		pop_xiangce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						PHOTO_TYPE);
				startActivityForResult(pickIntent, PHOTO_ZOOM);
			}
		});
	}

	/**
	 * Sends the image at uri to the system crop screen, whose result arrives under IMAGE_RESULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, PHOTO_TYPE);
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// With the 1:1 aspect above, the crop result is a 150 by 150 pixel square.
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		// return-data makes the crop return the bitmap itself in the result extras under "data",
		// which the IMAGE_RESULT case reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_RESULT);
	}

	private Bitmap bmp;
	/**
	 * Request codes: 1 for the gallery pick, 2 for the crop and 3 for the camera; they must stay
	 * distinct for the switch in onActivityResult.
	 */
	private final static int PHOTO_ZOOM = 1;
	private final static int IMAGE_RESULT = 2;
	private final static String PHOTO_TYPE = "image/*";
	private final static int PHOTO_GRAPH = 3;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_GRAPH && resultCode == Activity.RESULT_OK) {
			// The camera result is handled before the null check on data, because the capture was
			// given EXTRA_OUTPUT and may return no intent. The path is rebuilt from currentTime,
			// so it must match the name built in the camera button's listener. A cancelled capture
			// wrote no file, so nothing is cropped.
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Letsgo/Temp/Img/" + currentTime + ".jpg");
			startPhotoZoom(Uri.fromFile(file));
		}
		// A result with no intent stops here for every request code; the camera case has already
		// been handled above.
		if (data == null)
			return;
		switch (requestCode) {
		// The picked image goes straight to cropping, so gallery and camera both end in
		// IMAGE_RESULT.
		case PHOTO_ZOOM:
			Uri uri = data.getData();
			startPhotoZoom(uri);
			break;
		case IMAGE_RESULT:
			Bundle extras = data.getExtras();
			// A crop result with no extras is treated like one with no bitmap.
			bmp = extras == null ? null : extras.getParcelable("data");
			// 没有裁剪后的图片就不上传
			if (bmp == null) {
				break;
			}

			File tmp = new File(Environment.getExternalStorageDirectory(),
					"Letsgo/Temp/CropImg");
			File dir1 = new File(tmp.getPath());
			if (!dir1.exists()) {
				dir1.mkdirs();
				System.out.println("创建图片临时存放文件夹成功！");
			}

			// Each crop gets its own timestamped name inside CropImg, so a new save does not
			// overwrite an earlier file.
			cropfile = new File(Environment.getExternalStorageDirectory()
					+ "/Letsgo/Temp/CropImg/" + System.currentTimeMillis()
					+ ".jpg");
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(
						cropfile.getPath()));
				// The inner finally closes the stream even when compress or flush throws; the
				// outer catch then reports the error and skips the upload.
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
				} finally {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// 图片没写完整就不上传
				ToastUtils.showShort("头像保存失败,请重试!!");
				break;
			}

			// Reached only after the JPEG was written at quality 100 and the stream closed without
			// an exception.
			uploadPhoto(cropfile);

			break;
		default:
			break;
		}
	}

	/**
	 * A user must be logged in, because getCurrentUser() is dereferenced for the id. After a successful
	 * upload, the profile is fetched again so the new photo path is shown.
	 */
	protected void uploadPhoto(File file) {
		RequestParams params = new RequestParams();
		params.put("action", "user_photo");
		// The empty-string concatenation sends the id as a string parameter.
		params.put("user_id", App.getCurrentUser().getUser_id() + "");
		try {
			// If the file cannot be opened, the method returns before any request is sent and no
			// message is shown.
			params.put("user_photo", file, "application/octet-stream");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		requestNetData("上传中...", params, new AsyncHttpHandler<String>() {

			@Override
			public void onDealResult(String result) {
				// Any result delivered here counts as success; the reply body is not inspected.
				ToastUtils.showShort("上传成功");
				getLastUserInfo();
			}

			@Override
			public void onDealFinish() {
			}

			@Override
			public void onDealFial() {
			}
		}, true);
	}

}
