/*
 * Drives each user screen against the API server: login, register, password recovery, member
 * centre, avatar upload and classic heads, profile editing, password change and recharge, plus the
 * refusals each form gives. Every test registers its own phone number through newUser, so tests
 * share no account, except the recharge test, which logs in the seeded one. The helpers wrap
 * server calls (post), view lookups and the started-activity and toast queues. reset clears App's
 * static user and refresh flag and stops timers after each test, because those outlive a single
 * screen.
 */
package com.jalrivex.fun;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalrivex.fun.bean.Address;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.bean.User;
import com.jalrivex.fun.user.AddressListActivity;
import com.jalrivex.fun.user.ClassicsHeadActivity;
import com.jalrivex.fun.user.ModifyPassActivity;
import com.jalrivex.fun.user.OrderActivity;
import com.jalrivex.fun.user.RechargeActivity;
import com.jalrivex.fun.user.RechargeListActivity;
import com.jalrivex.fun.user.UserInfoActivity;
import com.jalrivex.fun.user.UserInfoEditActivity;
import com.jalrivex.fun.wxapi.WXPayEntryActivity;
import com.talmevan.app.App;
import com.talmevan.utils.SharedUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import static com.jalrivex.fun.Api.post;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, register, find password, member centre, avatar, classic head, user info, modify password,
 * recharge; each runs against the API server stand-in with a user it registers itself.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
	/**
	 * Seeding from the clock makes separate runs start at different numbers. For example, a seed
	 * of 1234 makes the first newPhone return "13900001235".
	 */
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 1000000));

	@After
	public void reset() throws Exception {
		// Stopping timers ends countdowns started by screens, such as the 60-second code button,
		// so they do not run into the next test.
		Waits.stopTimers();
		App.setUser(null);
		App.setIsNeedRefreshUser(false);
	}

	// ---------------------------------------------------------------- helpers

	static String newPhone() {
		return String.format("139%08d", SEQ.incrementAndGet());
	}

	/** Registers a fresh user through the server; returns its data. */
	static JsonObject newUser(String phone, String password) throws Exception {
		// sendcode replies with the code in msg, and register posts it straight back. No SMS step
		// is involved.
		String code = post("action", "sendcode", "mobile", phone).get("msg").getAsString();
		return post("action", "user_register", "mobile", phone, "password", password, "code", code).getAsJsonObject("data");
	}

	/** A fresh user, logged in as App's user. */
	static JsonObject loggedIn() throws Exception {
		JsonObject u = newUser(newPhone(), "pw");
		// App's user is built from the registration data, so screens treat this phone as logged in
		// without going through LoginActivity.
		App.setUser(new Gson().fromJson(u, User.class));
		return u;
	}

	static JsonObject serverUser(JsonObject u) throws Exception {
		// user_view returns what the server holds now, to compare with what the screens show or
		// saved.
		return post("action", "user_view", "user_id", u.get("user_id").getAsString()).getAsJsonObject("data");
	}

	static boolean canLogin(String phone, String password) throws Exception {
		return post("action", "user_login", "username", phone, "password", password).get("success").getAsBoolean();
	}

	/** The code the SMS would bring: the screen keeps what sendcode replied. */
	static String code(Activity a, String field) throws Exception {
		// getDeclaredField looks only at the activity's own class, and the field must hold a
		// String. Anything else throws.
		Field f = a.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (String) f.get(a);
	}

	static String toast() {
		// Returns the latest toast without waiting. Use it for checks made on the spot, before any
		// request is sent.
		return ShadowToast.getTextOfLatestToast();
	}

	static void toastIs(String text) {
		// Waits until the latest toast has this text, for messages that arrive with a server
		// reply.
		Waits.until(() -> text.equals(toast()));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String started(Activity a) {
		// Takes the next started intent off the queue. It throws if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static View popup(int id) {
		// The latest popup window must be showing; the view is then looked up in its content.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView().findViewById(id);
	}

	/** The launcher with its member centre tab shown. */
	static ActivityController<MainActivity> userTab() {
		// The member centre fragment is added after the tab click, so user_name is waited for.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		click(mc.get(), R.id.main_bottom_user);
		Waits.until(() -> mc.get().findViewById(R.id.user_name) != null);
		return mc;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void login() throws Exception {
		String phone = newPhone();
		newUser(phone, "pw1");
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.user_login_et_name, phone);
		type(a, R.id.user_login_et_pwd, "pw1");
		click(a, R.id.user_login_btn_login);
		// Only a successful login finishes the screen, so finishing marks that the reply was
		// handled.
		Waits.until(a::isFinishing);
		assertEquals(phone, App.getCurrentUser().getName());
		// Login also stores the user as JSON under "user", the same store App reads back on start.
		User saved = new Gson().fromJson(SharedUtil.getString(a, "user"), User.class);
		assertEquals(App.getCurrentUser().getUser_id(), saved.getUser_id());
		// The finished activity's views still answer clicks, so the links to register and find
		// password can be checked here too.
		click(a, R.id.user_login_tv_regist);
		assertEquals(RegisterActivity.class.getName(), started(a));
		click(a, R.id.user_login_tv_miss_pass);
		assertEquals(FindPassActivity.class.getName(), started(a));
	}

	@Test
	public void register() throws Exception {
		String phone = newPhone();
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.user_regist_et_name, phone);
		type(a, R.id.user_regist_et_pwd, "pw2");
		click(a, R.id.user_reg_getpass);
		toastIs("发送成功!!");
		// 60 s countdown, one step a second
		Waits.until(() -> text(a, R.id.user_reg_getpass).equals("59秒后重试"));
		assertFalse(a.findViewById(R.id.user_reg_getpass).isEnabled());
		type(a, R.id.user_regist_et_pass, "000000x");
		click(a, R.id.user_regist_btn_regist);
		// The toast is read without waiting. The wrong code is refused by comparing it with the
		// code the screen kept from sendcode, before anything is sent.
		assertEquals("验证码错误,请检查!!", toast());
		// The screen keeps the sendcode reply in its pass field, which stands in for the code the
		// SMS would bring.
		type(a, R.id.user_regist_et_pass, code(a, "pass"));
		click(a, R.id.user_regist_btn_regist);
		Waits.until(a::isFinishing);
		assertEquals(phone, App.getCurrentUser().getName());
		assertEquals(phone, new Gson().fromJson(SharedUtil.getString(a, "user"), User.class).getName());
		assertTrue(canLogin(phone, "pw2"));
	}

	@Test
	public void findPassword() throws Exception {
		String phone = newPhone();
		newUser(phone, "old1");
		Activity a = Robolectric.buildActivity(FindPassActivity.class).setup().get();
		type(a, R.id.user_find_password_mobile, phone);
		click(a, R.id.user_find_password_getpass);
		toastIs("发送成功!!");
		// 不带验证码的重置被拒
		assertFalse(post("action", "user_update", "mobile", phone, "password", "x").get("success").getAsBoolean());
		type(a, R.id.user_regist_et_pass, code(a, "code"));
		click(a, R.id.user_find_password_code_confirm);
		// A confirmed code swaps the code panel for the new-password panel.
		assertEquals(View.VISIBLE, a.findViewById(R.id.user_find_password_set_pwd).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.user_find_password_edit_code).getVisibility());
		type(a, R.id.user_find_password, "new1");
		type(a, R.id.user_find_password_confirm, "new1");
		click(a, R.id.user_find_password_set);
		Waits.until(a::isFinishing);
		assertEquals("修改成功!!", toast());
		assertTrue(canLogin(phone, "new1"));
		// The new password works and the old one no longer does, so the server really changed it.
		assertFalse(canLogin(phone, "old1"));
	}

	@Test
	public void memberCentre() throws Exception {
		// A cart item and an address are set here so the exit step below can be seen clearing
		// them.
		JsonObject u = loggedIn();
		DishBean d = new DishBean();
		d.setShopName("s");
		App.addCart("1", "", "3.5", d);
		App.setAddress(new Address());
		Activity a = userTab().get();
		assertEquals(u.get("name").getAsString(), text(a, R.id.user_name));
		assertEquals(u.get("last_login").getAsString(), text(a, R.id.user_last_login));
		assertEquals("0.00", text(a, R.id.user_tv_ledou));
		assertEquals("安全退出", text(a, R.id.user_exit_tx));
		// 刷新: user_view brings what the server holds now
		post("action", "update_zl", "user_id", u.get("user_id").getAsString(), "name", "新名字");
		click(a, R.id.title_bar_search);
		Waits.until(() -> "新名字".equals(text(a, R.id.user_name)));
		// The reload also rewrites the stored user, not just the screen.
		assertEquals("新名字", new Gson().fromJson(SharedUtil.getString(a, "user"), User.class).getName());
		// rows and screens are matched by index. started removes each intent from the queue, so
		// each pass of the loop sees only its own start.
		int[] rows = { R.id.user_info, R.id.user_order, R.id.user_address, R.id.user_go_pay, R.id.user_helpcenter, R.id.user_more };
		Class<?>[] screens = { UserInfoActivity.class, OrderActivity.class, AddressListActivity.class, RechargeActivity.class,
				HelpCenterActivity.class, MoreActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(screens[i].getName(), started(a));
		}
		click(a, R.id.user_exit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("你确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.dialog_tip)).getText().toString());
		// Confirming clears the current user, the stored user, the address and the cart, and
		// resets the labels to the logged-out ones.
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertNull(App.getCurrentUser());
		assertNull(SharedUtil.getString(a, "user"));
		assertNull(App.getAddress());
		assertEquals(0, App.getCartTotal());
		assertEquals("未登录", text(a, R.id.user_name));
		assertEquals("登录", text(a, R.id.user_exit_tx));
	}

	@Test
	public void avatar() throws Exception {
		JsonObject u = loggedIn();
		Activity a = userTab().get();
		// The member centre tab is the UserActivity fragment in main_content, whose cropfile is
		// the file it uploads.
		UserActivity tab = (UserActivity) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.main_content);
		// 相册 -> 裁剪 -> 上传
		click(a, R.id.user_head_image);
		popup(R.id.phone_popup_xiangce).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The result goes to the activity, which passes it to the fragment, and the fragment
		// answers by starting the crop.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop screen returns its bitmap in the "data" extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		String old = u.get("user_photo").getAsString();
		// The upload runs after the result, so the wait lasts until App's user carries a different
		// photo path.
		Waits.until(() -> !old.equals(App.getCurrentUser().getUser_photo()));
		String photo = App.getCurrentUser().getUser_photo();
		assertEquals(photo, serverUser(u).get("user_photo").getAsString());
		// the server keeps the uploaded file under the new path
		byte[] served = new URL("http://shop.example/" + photo).openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(tab.cropfile.toPath()), served);
		// 拍照: the captured file goes to the crop screen
		click(a, R.id.user_head_image);
		popup(R.id.phone_popup_paizhao).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// A camera result carries no data. The crop screen is given the EXTRA_OUTPUT uri the
		// capture intent asked for.
		assertEquals(camera.getExtras().get(MediaStore.EXTRA_OUTPUT), shadowOf(a).getNextStartedActivity().getData());
		// 取消拍照: 不去裁剪; 裁剪没带回图片: 什么也不做
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A cancelled capture starts nothing, so the queue stays empty.
		assertNull(shadowOf(a).getNextStartedActivity());
		// A crop result without "data" is accepted without error and starts no upload.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void classicHead() throws Exception {
		JsonObject u = loggedIn();
		ActivityController<MainActivity> mc = userTab();
		click(mc.get(), R.id.user_head_image);
		popup(R.id.phone_popup_jidian).performClick();
		Intent start = shadowOf(mc.get()).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(ClassicsHeadActivity.class, start).setup().get();
		assertEquals(u.get("name").getAsString(), text(a, R.id.user_name));
		click(a, R.id.classic_head_save);
		// Saving with no head chosen is refused at once, without a request.
		assertEquals("没有选择头像!!", toast());
		GridView grid = a.findViewById(R.id.classic_head_mengmengtu_gv);
		// Clicking grid position 2 picks a head; its position is passed as both position and id.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		click(a, R.id.classic_head_save);
		Waits.until(a::isFinishing);
		assertEquals("上传成功", toast());
		// A successful upload sets App's refresh flag rather than updating App's user directly.
		assertTrue(App.getIsNeedRefreshUser());
		String photo = serverUser(u).get("user_photo").getAsString();
		assertFalse(photo.equals(u.get("user_photo").getAsString()));
		// back in the member centre the flag brings the new photo
		mc.pause().resume();
		Waits.until(() -> photo.equals(App.getCurrentUser().getUser_photo()));
		assertFalse(App.getIsNeedRefreshUser());
	}

	@Test
	public void userInfo() throws Exception {
		JsonObject u = loggedIn();
		Activity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// 昵称: the edit screen hands the new name back
		click(a, R.id.user_info_rl_name);
		Intent edit = shadowOf(a).getNextStartedActivity();
		Activity e = Robolectric.buildActivity(UserInfoEditActivity.class, edit).setup().get();
		assertEquals(u.get("name").getAsString(), text(e, R.id.user_info_edit_et));
		// Surrounding spaces are trimmed: " 阿明 " comes back and is saved as "阿明".
		type(e, R.id.user_info_edit_et, " 阿明 ");
		click(e, R.id.user_info_edit_btn_sure);
		assertTrue(e.isFinishing());
		// The edit screen's result is handed to the info screen by hand, as the system would on
		// return.
		shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("阿明", text(a, R.id.user_info_name));
		// 性别
		click(a, R.id.user_info_rl_sex);
		popup(R.id.sex_popup_female).performClick();
		assertEquals("女", text(a, R.id.user_info_sex));
		// 生日: the picker opens on today
		click(a, R.id.user_info_rl_birth);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
		// DatePicker months start at 0, so 11 is December and is shown as "1995-12-03".
		picker.updateDate(1995, 11, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> "1995-12-03".equals(text(a, R.id.user_info_birth)));
		click(a, R.id.user_info_btn_save);
		Waits.until(a::isFinishing);
		assertEquals("修改成功!!", toast());
		JsonObject s = serverUser(u);
		assertEquals("阿明", s.get("name").getAsString());
		assertEquals("女", s.get("sex").getAsString());
		assertEquals("1995-12-03", s.get("birthday").getAsString());
		User saved = new Gson().fromJson(SharedUtil.getString(a, "user"), User.class);
		assertEquals("阿明", saved.getName());
		assertEquals("1995-12-03", App.getCurrentUser().getBirthday());
		// 再打开: 选择框从生日开始
		Activity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(again, R.id.user_info_rl_birth);
		DatePicker birth = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The reopened picker starts from the saved birthday, with the month back in 0-based form
		// (11).
		assertEquals("1995 11 3", birth.getYear() + " " + birth.getMonth() + " " + birth.getDayOfMonth());
		// Clicking the first, already finished screen still starts the password screen.
		click(a, R.id.user_info_rl_password);
		assertEquals(ModifyPassActivity.class.getName(), started(a));
	}

	@Test
	public void modifyPassword() throws Exception {
		String phone = newPhone();
		App.setUser(new Gson().fromJson(newUser(phone, "pw"), User.class));
		Activity a = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
		type(a, R.id.user_info_old_pass, "pw");
		type(a, R.id.user_info_new_pass, "pw9");
		click(a, R.id.user_info_edit_pass);
		Waits.until(a::isFinishing);
		assertEquals("修改成功!!", toast());
		assertTrue(canLogin(phone, "pw9"));
	}

	@Test
	public void recharge() throws Exception {
		// The seeded account 13800000001 already has recharge records, which the list below shows.
		JsonObject seeded = post("action", "user_login", "username", "13800000001", "password", "123456").getAsJsonObject("data");
		App.setUser(new Gson().fromJson(seeded, User.class));
		Activity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		// The balance is shown as the server's user_money with "￥" in front.
		assertEquals("￥" + seeded.get("user_money").getAsString(), text(a, R.id.user_recharge_tv_ledou));
		type(a, R.id.user_recharge_et_payprice, "30");
		click(a, R.id.user_recharge_btn_pay);
		// the WeChat stand-in answers unpaid on the result screen
		Intent wx = shadowOf(a).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		// The payment result screen shows the unpaid message and finishes itself.
		assertEquals("支付出错,请重试!!", toast());
		assertTrue(result.isFinishing());
		// An unpaid result leaves the refresh flag unset, so the balance is not reloaded.
		assertFalse(App.getIsNeedRefreshUser());
		click(a, R.id.user_recharge_btn_record);
		Intent records = shadowOf(a).getNextStartedActivity();
		Activity r = Robolectric.buildActivity(RechargeListActivity.class, records).setup().get();
		ListView lv = ((PullToRefreshListView) r.findViewById(R.id.user_recharge_list)).getRefreshableView();
		// Records arrive from a request, so the first one is waited for before the others are
		// checked.
		Waits.until(() -> StartApp.texts(lv).contains("￥ 20.00 充值成功"));
		assertTrue(StartApp.texts(lv).contains("￥ 50.00 充值成功"));
		assertTrue(StartApp.texts(lv).contains("2024-02-20 19:45:31"));
		// With records present the no-data image stays GONE.
		assertEquals(View.GONE, r.findViewById(R.id.orderlist_lv_txt_empty).getVisibility());
	}

	// ---------------------------------------------------------------- refusals and guards

	@Test
	public void accountFormsRefuse() throws Exception {
		String phone = newPhone();
		newUser(phone, "pw");
		// login: empty fields, then the server's msg for a wrong password
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.user_login_btn_login);
		// Empty fields are refused on the screen with no request sent, so the toast is read at
		// once. Server refusals further down use toastIs instead.
		assertEquals("请输入手机号码!!", toast());
		type(login, R.id.user_login_et_name, phone);
		click(login, R.id.user_login_btn_login);
		assertEquals("请输入账户密码!!", toast());
		type(login, R.id.user_login_et_pwd, "bad");
		click(login, R.id.user_login_btn_login);
		toastIs("密码错误");
		// A wrong password keeps the screen open and sets no user.
		assertFalse(login.isFinishing());
		assertNull(App.getCurrentUser());
		// register: empty phone, password, code; a phone already taken gets no code
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.user_regist_btn_regist);
		assertEquals("请输入手机号码!!", toast());
		type(reg, R.id.user_regist_et_name, phone);
		click(reg, R.id.user_regist_btn_regist);
		assertEquals("请输入账户密码!!", toast());
		type(reg, R.id.user_regist_et_pwd, "pw");
		click(reg, R.id.user_regist_btn_regist);
		assertEquals("请输入验证码!!", toast());
		click(reg, R.id.user_reg_getpass);
		toastIs("该手机号已注册");
		// A number that is already registered gets no code, and the button stays enabled without
		// starting a countdown.
		assertTrue(reg.findViewById(R.id.user_reg_getpass).isEnabled());
		// find password: not 11 digits, wrong code, two different passwords
		Activity find = Robolectric.buildActivity(FindPassActivity.class).setup().get();
		// Dropping the first character leaves ten digits, for example "3900001235", which fails
		// the 11-digit check.
		type(find, R.id.user_find_password_mobile, phone.substring(1));
		click(find, R.id.user_find_password_getpass);
		assertEquals("你输入的号码为空，或者不正确，请检查！", toast());
		type(find, R.id.user_find_password_mobile, phone);
		click(find, R.id.user_find_password_getpass);
		toastIs("发送成功!!");
		// A leading "x" makes the code wrong while keeping the real one in it.
		type(find, R.id.user_regist_et_pass, "x" + code(find, "code"));
		click(find, R.id.user_find_password_code_confirm);
		assertEquals("验证码输入错误!!", toast());
		// A wrong code keeps the new-password panel hidden.
		assertEquals(View.GONE, find.findViewById(R.id.user_find_password_set_pwd).getVisibility());
		type(find, R.id.user_regist_et_pass, code(find, "code"));
		click(find, R.id.user_find_password_code_confirm);
		type(find, R.id.user_find_password, "n1");
		type(find, R.id.user_find_password_confirm, "n2");
		click(find, R.id.user_find_password_set);
		assertEquals("两次密码输入有误!!", toast());
		// modify password: empty old, empty new, a wrong old one refused by the server
		App.setUser(new Gson().fromJson(post("action", "user_login", "username", phone, "password", "pw").get("data"), User.class));
		Activity mod = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
		click(mod, R.id.user_info_edit_pass);
		assertEquals("请输入旧密码!!", toast());
		type(mod, R.id.user_info_old_pass, "bad");
		click(mod, R.id.user_info_edit_pass);
		assertEquals("请输入新密码!!", toast());
		type(mod, R.id.user_info_new_pass, "pw9");
		click(mod, R.id.user_info_edit_pass);
		toastIs("原密码错误");
		assertFalse(mod.isFinishing());
		// The refused change left the old password working.
		assertTrue(canLogin(phone, "pw"));
	}

	@Test
	public void memberCentreLoggedOut() {
		Activity a = userTab().get();
		assertEquals("未登录", text(a, R.id.user_name));
		assertEquals("登录", text(a, R.id.user_exit_tx));
		// With no user the balance field is empty, not "0.00".
		assertEquals("", text(a, R.id.user_tv_ledou));
		for (int id : new int[] { R.id.user_info, R.id.user_order, R.id.user_address, R.id.user_go_pay }) {
			// Clearing toasts before each click means the check sees this click's toast, not the
			// previous row's identical one.
			ShadowToast.reset();
			click(a, id);
			assertEquals("请登录!!", toast());
			assertEquals(LoginActivity.class.getName(), started(a));
		}
		click(a, R.id.user_exit);
		// Logged out, the exit row becomes a login link.
		assertEquals(LoginActivity.class.getName(), started(a));
		// the photo opens no popup without a user
		click(a, R.id.user_head_image);
		// No popup window was created at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void rechargeRefuses() throws Exception {
		loggedIn();
		Activity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		click(a, R.id.user_recharge_btn_pay);
		assertEquals("请输入充值金额!!", toast());
		// An empty amount is refused before any payment screen starts.
		assertNull(shadowOf(a).getNextStartedActivity());
		// a user without records sees the no-data image
		Activity r = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
		ImageView empty = r.findViewById(R.id.orderlist_lv_txt_empty);
		Waits.until(() -> empty.getVisibility() == View.VISIBLE);
		// A user with no records sees the no-data image instead of an empty list.
		assertEquals(R.drawable.car_icon_nodata1, shadowOf(empty.getDrawable()).getCreatedFromResId());
		// The no-data image is disabled, so it does not respond to clicks.
		assertFalse(empty.isEnabled());
	}
}
