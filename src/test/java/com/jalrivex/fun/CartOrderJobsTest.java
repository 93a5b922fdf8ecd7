/*
 * Robolectric tests that drive the cart, order submission, payment, order list, order detail,
 * comment and WeChat-result screens of the app. Expected values are checked against a live server
 * through Api.post, which also seeds users, addresses and orders. All tests share static App
 * state: the user, cart, address and the two refresh flags. reset() clears this state after each
 * test, and submitRefusalsAndFailures also calls it between passes. The helpers assume an order of
 * calls: login before address or order, fillCart before open, and open before submit or anything
 * that uses the screen field.
 */
package com.jalrivex.fun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrivex.fun.bean.Address;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.bean.User;
import com.jalrivex.fun.user.AddressListActivity;
import com.jalrivex.fun.user.CommentAddActivity;
import com.jalrivex.fun.user.OrderActivity;
import com.jalrivex.fun.user.OrderDetailActivity;
import com.jalrivex.fun.user.OrderPayActivity;
import com.jalrivex.fun.user.UserCart;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static com.jalrivex.fun.Api.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cart, submitting an order, paying, order lists, order detail, comment, WeChat pay result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class CartOrderJobsTest {
	/**
	 * Added to the scaled clock in newUser so users made within the same millisecond get different
	 * phone numbers; it is static and keeps counting across tests in one run.
	 */
	private static int next;

	@After
	public void reset() throws Exception {
		// Interceptions are dropped first, so that no later request in another test is broken by a
		// leftover rule.
		Intercept.clear();
		Waits.stopTimers();
		// App keeps these values in static fields that outlive a test, so each one is put back to
		// its empty or false state.
		App.setUser(null);
		App.clearCart();
		App.setAddress(null);
		App.setIsNeedRefreshOrder(false);
		App.setIsNeedRefreshUser(false);
	}

	/** The cart tab groups rows by shop, plus/minus change counts, minus on the last unit asks, the address is picked, clear empties. */
	@Test
	public void cartTab() throws Exception {
		// login only sets App's user; the server account itself comes from newUser, and address
		// needs its user_id.
		User user = login(newUser());
		Address address = address(user);
		fillCart();
		// true opens the cart tab inside MainActivity rather than UserCart.
		View cart = open(true);
		ListView lv = cart.findViewById(R.id.cart_list_lv);
		// The list rows are laid out after setup, so the test waits for the bun row before reading
		// it.
		Waits.until(() -> row(lv, "鲜肉包") != null);
		assertEquals("2", text(row(lv, "鲜肉包"), R.id.cart_list_item_tv_num));
		// Two buns at 2.50 plus one soy milk at 1.5 give 6.5.
		assertEquals("￥6.5", text(cart, R.id.cart_tv_totalprice));
		row(lv, "鲜肉包").findViewById(R.id.cart_list_item_btn_plus).performClick();
		Waits.until(() -> "3".equals(text(row(lv, "鲜肉包"), R.id.cart_list_item_tv_num)));
		// One more bun gives 3 × 2.50 + 1.5 = 9.0.
		assertEquals("￥9.0", text(cart, R.id.cart_tv_totalprice));
		// The soy milk line has one unit, so minus asks for confirmation instead of going to zero
		// silently.
		row(lv, "现磨豆浆(大杯)").findViewById(R.id.cart_list_item_btn_minus).performClick();
		confirm("你确定要删除该商品吗？");
		Waits.until(() -> row(lv, "现磨豆浆(大杯)") == null);
		// getCartTotal counts units, so the three buns remain.
		assertEquals(3, App.getCartTotal());

		cart.findViewById(R.id.order_fill_et_address).performClick();
		// started() takes the intent the address field launched, which is then used to build the
		// picker.
		Intent pick = started();
		assertEquals(AddressListActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is built from that same intent, so it sees the extras the cart passed.
		Activity list = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
		ListView addresses = list.findViewById(R.id.user_address_list);
		Waits.until(() -> addresses.getChildCount() > 0);
		addresses.performItemClick(addresses.getChildAt(0), 0, 0);
		// Picking a row finishes the picker and stores the chosen address in App, not in the cart
		// view.
		assertTrue(list.isFinishing());
		assertEquals(address.getAddress_id(), App.getAddress().getAddress_id());
		// The cart reads App's address on resume, so pause and resume make it appear: district and
		// detail joined, then a newline, then the consignee and mobile separated by a comma.
		screen.pause().resume();
		assertEquals("鼓楼区软件园1号楼\n张三,13900001111", text(cart, R.id.order_fill_et_address));

		// On this screen the title bar's search button acts as clear-cart.
		cart.findViewById(R.id.title_bar_search).performClick();
		confirm("你确定要清空购物车吗？");
		assertEquals(0, App.getCartTotal());
		// Clearing also removes the saved copy under the "cart" preference key.
		assertNull(SharedUtil.getString(cart.getContext(), "cart"));
		Waits.until(() -> cart.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		// The empty view sends the user back to the book tab of MainActivity.
		cart.findViewById(R.id.empty).performClick();
		Waits.until(() -> ((RadioButton) screen.get().findViewById(R.id.main_bottom_book)).isChecked());
	}

	/** The cart MainActivity saves is read back on the next start, and UserCart names its rows as the cart tab does. */
	@Test
	public void cartAfterRestart() {
		fillCart();
		// Pausing MainActivity is the step that writes the cart to storage.
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		// Emptying memory leaves the saved copy as the only source, so the onCreate call below
		// must reload it.
		App.clearCart();
		((App) RuntimeEnvironment.getApplication()).onCreate();
		// 3 units: two buns and one soy milk.
		assertEquals(3, App.getCartTotal());
		// false opens UserCart, to check it names rows the same way as the tab.
		View cart = open(false);
		ListView lv = cart.findViewById(R.id.cart_list_lv);
		Waits.until(() -> row(lv, "鲜肉包") != null && row(lv, "现磨豆浆(大杯)") != null);
		assertEquals("2", text(row(lv, "鲜肉包"), R.id.cart_list_item_tv_num));
	}

	/** UserCart submits clear_cart, add_cat per line, add_order, then opens OrderPayActivity and empties the cart. */
	@Test
	public void submitOrder() throws Exception {
		User user = login(newUser());
		App.setAddress(address(user));
		fillCart();
		submit(open(false));
		// UserCart finishes itself once the order is made and the pay screen is started.
		Waits.until(screen.get()::isFinishing);
		Intent pay = started();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets the cart's unit count and total: 3 and 2 × 2.50 + 1.5 = 6.5.
		assertEquals("3 6.5", pay.getIntExtra("totalcount", 0) + " " + pay.getDoubleExtra("totalprice", 0));
		assertEquals(0, App.getCartTotal());
		JsonObject order = post("action", "order_view", "zorder_sn", pay.getStringExtra("orderNo")).getAsJsonObject("data");
		// The server order carries the same amount and count, the consignee from the address, and
		// status 0, which these tests treat as unpaid (1 is paid, 2 commented).
		assertEquals("6.50 3 张三 0", order.get("money").getAsString() + " " + order.get("count") + " " + order.get("consignee").getAsString()
				+ " " + order.get("order_status"));
	}

	/** Refusals and failures, on both cart screens: under 5 yuan, no address, logged out, a user the server refuses, a dropped add_order. */
	@Test
	public void submitRefusalsAndFailures() throws Exception {
		// Each scenario runs once on the MainActivity tab and once on UserCart.
		for (boolean tab : new boolean[] { true, false }) {
			// The previous pass leaves a user, address and cart behind, so they are cleared first.
			reset();
			ShadowToast.reset();
			// 1.5 + 2.50 = 4.0, which is 1.0 below the 5 yuan minimum shown in the tip.
			App.addCart("201", "大杯", "1.5", dish("201", "现磨豆浆", "阿婆豆浆"));
			App.addCart("101", "", "2.50", dish("101", "鲜肉包", "老街包子铺"));
			View cart = open(tab);
			ListView lv = cart.findViewById(R.id.cart_list_lv);
			assertEquals("差1.0元起送", text(cart, R.id.res_bottom_tv_price_tip));
			// performClick returns false when no click listener ran, so below the minimum the
			// button does nothing.
			assertFalse(cart.findViewById(R.id.cart_btn_count).performClick());
			Waits.until(() -> row(lv, "鲜肉包") != null);
			// A second bun brings the total to 6.5, over the minimum, so the tip is hidden.
			row(lv, "鲜肉包").findViewById(R.id.cart_list_item_btn_plus).performClick();
			assertEquals(View.GONE, cart.findViewById(R.id.res_bottom_tv_price_tip).getVisibility());
			cart.findViewById(R.id.cart_btn_count).performClick();
			// Logged out and without an address, the address toast appears, so the address check
			// comes before the login check.
			assertEquals("请选择送餐地址!!", ShadowToast.getTextOfLatestToast());
			// 未登录: 地址栏和提交都去登录
			cart.findViewById(R.id.order_fill_et_address).performClick();
			assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
			// Only the fields the cart shows are filled; no address_id is needed to get past the
			// address check.
			App.setAddress(new Gson().fromJson("{\"address\":\"软件园\",\"consignee\":\"张三\",\"mobile\":\"139\"}", Address.class));
			// Pause and resume make the screen read the new App address.
			screen.pause().resume();
			submit(cart);
			assertEquals("请登录后再操作!!", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
			// 服务器不认识的用户: clear_cart 被拒, 等待框要关掉
			login(new Gson().fromJson("{\"user_id\":\"999999\"}", User.class));
			submit(cart);
			Waits.until(() -> ShadowToast.showedToast("用户不存在"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// add_order 的连接一直断: 整个购物车只重新提交一次, 然后停下
			login(newUser());
			// Every add_order request is dropped; seen counts how many were tried.
			Intercept broken = Intercept.on("action=add_order", Integer.MAX_VALUE, false);
			submit(cart);
			// The deadline lets the wait end even when no third attempt comes, so the assertion
			// can prove there were exactly two: the first and one resubmission.
			long end = System.currentTimeMillis() + 1500;
			Waits.until(() -> broken.seen.get() > 2 || System.currentTimeMillis() > end);
			assertEquals(2, broken.seen.get());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// 断了一次: 整个购物车重新提交
			Intercept once = Intercept.on("action=add_order", 1, false);
			submit(cart);
			// peek leaves the intent in place for started() further down.
			Waits.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			// Interception ends before the test reads the order back.
			Intercept.clear();
			assertEquals(2, once.seen.get());
			JsonObject order = post("action", "order_view", "zorder_sn", started().getStringExtra("orderNo")).getAsJsonObject("data");
			// 6.50 and 3 match a single cart, so the resubmission did not add the lines twice.
			assertEquals("6.50 3", order.get("money").getAsString() + " " + order.get("count"));
		}
	}

	/** Paying a new order from the balance marks it paid on the server and lowers the balance. */
	@Test
	public void payByBalance() throws Exception {
		// The seed user has a balance that covers the 1.50 order.
		User user = login(seedUser());
		String sn = order(user, day(1), "211", "1", "1.50");
		// These are the extras OrderPayActivity reads; type 0 is the same value UserCart is opened
		// with.
		Activity pay = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("orderNo", sn).putExtra("totalcount", 1)
				.putExtra("totalprice", 1.5).putExtra("type", 0)).setup().get();
		assertEquals("订单号:" + sn, text(pay, R.id.order_pay_top_res_title));
		assertEquals("￥1.5", text(pay, R.id.order_info_goods_price));
		// The balance is shown exactly as the server's user_money string.
		assertEquals("￥" + user.getUser_money(), text(pay, R.id.user_info_money));
		pay.findViewById(R.id.order_pay_btn_pay).performClick();
		Waits.until(pay::isFinishing);
		assertEquals("支付成功!!", ShadowToast.getTextOfLatestToast());
		assertTrue(App.getIsNeedRefreshUser());
		assertTrue(App.getIsNeedRefreshOrder());
		assertEquals(1, status(sn));
		// BigDecimal compares money without float rounding: the balance must fall by exactly 1.50.
		assertEquals(new BigDecimal(user.getUser_money()).subtract(new BigDecimal("1.50")),
				new BigDecimal(post("action", "user_view", "user_id", user.getUser_id()).getAsJsonObject("data").get("user_money").getAsString()));
	}

	/** Too small a balance is refused with the server's msg; WeChat goes to the stand-in, which answers unpaid; back goes to the order list. */
	@Test
	public void payRefusedAndUnpaid() throws Exception {
		// A new user has 0.00, less than the 5.00 order, so payment from the balance is refused.
		User user = login(newUser());
		String sn = order(user, day(1), "101", "2", "2.50");
		Activity pay = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("orderNo", sn).putExtra("totalcount", 2)
				.putExtra("totalprice", 5.0).putExtra("type", 0)).setup().get();
		pay.findViewById(R.id.order_pay_btn_pay).performClick();
		// The server's msg is toasted and the pay screen stays open.
		Waits.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		((RadioGroup) pay.findViewById(R.id.order_pay_rg_payway)).getChildAt(1).performClick();
		assertEquals(View.GONE, pay.findViewById(R.id.order_info_usre_money_ll).getVisibility());
		pay.findViewById(R.id.order_pay_btn_pay).performClick();
		// The intent the WeChat side hands back is taken and used to build the result screen.
		Intent answer = started();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// The flag is cleared so the next check shows that an unpaid answer does not set it.
		App.setIsNeedRefreshOrder(false);
		Activity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertEquals("支付出错,请重试!!", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
		assertFalse(App.getIsNeedRefreshOrder());
		// The order is still unpaid on the server.
		assertEquals(0, status(sn));
		// Back from the pay screen opens the order list and closes the pay screen.
		pay.onBackPressed();
		assertEquals(OrderActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(pay.isFinishing());
	}

	/** OrderActivity loads page 0, a pull up appends the next page, an empty later page says so, a flagged change reloads page 0. */
	@Test
	public void orderListPages() throws Exception {
		User user = login(newUser());
		// Its best day is yesterday, so the list marks it expired; being made first, it is the
		// oldest.
		String expired = order(user, day(-1), "211", "1", "1.50");
		String newest = null;
		for (int i = 0; i < 10; i++) {
			newest = order(user, day(1), "101", "2", "2.50");
		}
		// A local controller, separate from the screen field, because this test pauses and resumes
		// OrderActivity.
		ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
		Activity list = screen.get();
		PullToRefreshListView ptr = list.findViewById(R.id.orderlist_lv);
		// The first page shows ten of the eleven orders; the expired one is not among them.
		Waits.until(() -> orders(ptr) == 10);
		View row = orderRow(ptr, newest);
		assertEquals("待付款", text(row, R.id.item_order_tv_status1));
		// On an unpaid row the status button opens the pay screen with the total 2 × 2.50 = 5.0
		// and isFromOrder set.
		row.findViewById(R.id.item_order_tv_status1).performClick();
		Intent pay = started();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(newest, pay.getStringExtra("orderNo"));
		assertEquals(5.0, pay.getDoubleExtra("totalprice", 0), 0);
		assertTrue(pay.getBooleanExtra("isFromOrder", false));
		ListView subs = row.findViewById(R.id.order_list_view_lv);
		// Tapping the row's goods list opens the detail with the order number and status 0.
		subs.performItemClick(subs.getChildAt(0), 0, 0);
		Intent detail = started();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest, detail.getStringExtra("order_id"));
		assertEquals(0, detail.getIntExtra("order_status", -1));

		// 上拉断网: 停在原页, 再拉还是取第1页
		Intercept broken = Intercept.on("page=1", 1, false);
		pull(ptr, true);
		// After the failure the empty marker shows, and the list stays on page 0.
		Waits.until(() -> list.findViewById(R.id.orderlist_lv_txt_empty).isShown());
		assertEquals(1, broken.seen.get());
		// The retry asks for the same page again, which now adds the eleventh order.
		pull(ptr, true);
		Waits.until(() -> orders(ptr) == 11);
		assertEquals("已过期", text(orderRow(ptr, expired), R.id.item_order_tv_status1));
		// The next page is empty: a toast says so and the count stays at 11.
		pull(ptr, true);
		Waits.until(() -> "已全部加载完毕!!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, orders(ptr));
		// 别处改了订单 (支付、评论、删除) 回来: 重新读第一页
		App.setIsNeedRefreshOrder(true);
		// On resume the flag makes the list reload page 0, which holds ten orders, and clears the
		// flag.
		screen.pause().resume();
		Waits.until(() -> orders(ptr) == 10);
		assertFalse(App.getIsNeedRefreshOrder());
	}

	/** The order tab asks to log in, shows the no-data image for no orders, and each status its own row. */
	@Test
	public void orderTabStatuses() throws Exception {
		// Nobody is logged in, so opening the order tab toasts and starts LoginActivity.
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bottom_order).performClick();
		Waits.until(() -> "请登录!!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		login(newUser());
		View tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
		PullToRefreshListView ptr = tab.findViewById(R.id.orderlist_lv);
		ImageView empty = tab.findViewById(R.id.orderlist_lv_txt_empty);
		// Pulling down reloads for the new user, who has no orders, so the no-data image appears.
		pull(ptr, false);
		Waits.until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.car_icon_nodata1, shadowOf(empty.getDrawable()).getCreatedFromResId());
		User seed = login(seedUser());
		// One order in each state: unpaid, paid but not commented, and paid and commented.
		String unpaid = order(seed, day(1), "211", "1", "1.50"), toComment = paid(seed, false), done = paid(seed, true);
		// Clicking the no-data image reloads the list, now for the seed user.
		empty.performClick();
		Waits.until(() -> orderRow(ptr, done) != null);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("待付款", text(orderRow(ptr, unpaid), R.id.item_order_tv_status1));
		// A finished order shows the finished label and hides the status button.
		assertEquals(View.VISIBLE, orderRow(ptr, done).findViewById(R.id.item_order_tv_finished).getVisibility());
		assertEquals(View.GONE, orderRow(ptr, done).findViewById(R.id.item_order_tv_status1).getVisibility());
		View row = orderRow(ptr, toComment);
		assertEquals("待评价", text(row, R.id.item_order_tv_status1));
		// On a paid order the status button opens CommentAddActivity with its order number.
		row.findViewById(R.id.item_order_tv_status1).performClick();
		Intent comment = started();
		assertEquals(CommentAddActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(toComment, comment.getStringExtra("order_id"));
	}

	/** order_view fills the detail; an unpaid order is deleted on the server after asking, and the list is flagged to reload. */
	@Test
	public void orderDetailAndDelete() throws Exception {
		User user = login(newUser());
		// Two lines: 2 × 2.50 + 1 × 3.00 = 8.00.
		String sn = order(user, day(1), "101", "2", "2.50", "201", "1", "3.00");
		Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("order_id", sn).putExtra("order_status", 0)).setup().get();
		Waits.until(() -> sn.equals(text(detail, R.id.user_order_detail_orderno)));
		assertEquals("8.00", text(detail, R.id.user_order_detail_order_price));
		assertEquals("张三", text(detail, R.id.user_order_detail_order_uname));
		// The best day is shown in the same yyyy-MM-dd form that day() sends.
		assertEquals(day(1), text(detail, R.id.user_order_detail_order_best_day));
		ListView goods = detail.findViewById(R.id.user_order_detail_good_list);
		// Waits until the goods list has laid out four child views.
		Waits.until(() -> goods.getChildCount() == 4);
		assertTrue(StartApp.texts(goods).containsAll(Arrays.asList("现磨豆浆", "￥3.00", "2份")));
		// An unpaid order has no comment, so the comment section stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_my_comment_ll).getVisibility());
		// Here the title bar's search button deletes the order.
		detail.findViewById(R.id.title_bar_search).performClick();
		confirm("你确定要删除该订单吗？");
		Waits.until(detail::isFinishing);
		assertTrue(App.getIsNeedRefreshOrder());
		// After deletion, order_view answers with the not-found msg instead of data.
		assertEquals("订单不存在", post("action", "order_view", "zorder_sn", sn).get("msg").getAsString());
	}

	/** A commented order shows the comment and cannot be deleted; an unknown order shows the error image; the server refuses to comment an unpaid order. */
	@Test
	public void detailCommentAndRefusals() throws Exception {
		User seed = login(seedUser());
		String done = paid(seed, true);
		Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("order_id", done).putExtra("order_status", 2)).setup().get();
		// The comment section fills in after loading, with the text that paid() posted.
		Waits.until(() -> detail.findViewById(R.id.order_detail_my_comment_ll).getVisibility() == View.VISIBLE);
		assertEquals("好吃", text(detail, R.id.item_comment_tv_content));
		// A commented order has no delete button.
		assertEquals(View.GONE, detail.findViewById(R.id.title_bar_search).getVisibility());
		// Order number "0" is not on the server, so the error image shows and the content is
		// hidden.
		Activity missing = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("order_id", "0").putExtra("order_status", 0)).setup().get();
		Waits.until(() -> missing.findViewById(R.id.orderlist_lv_txt_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, missing.findViewById(R.id.order_detail_content_rl).getVisibility());
		String unpaid = order(seed, day(1), "211", "1", "1.50");
		// The server refuses a comment on an unpaid order; the screen stays and no refresh is
		// flagged.
		Activity comment = Robolectric.buildActivity(CommentAddActivity.class, new Intent().putExtra("order_id", unpaid)).setup().get();
		((EditText) comment.findViewById(R.id.comment_content)).setText("还没吃到");
		comment.findViewById(R.id.add_comment_bt).performClick();
		Waits.until(() -> "该订单不能评论".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(comment.isFinishing());
		assertFalse(App.getIsNeedRefreshOrder());
	}

	/** An empty comment is refused; the two scores and the text are stored and the order turns finished. */
	@Test
	public void commentOrder() throws Exception {
		User seed = login(seedUser());
		String sn = paid(seed, false);
		Activity comment = Robolectric.buildActivity(CommentAddActivity.class,
				new Intent().putExtra("order_id", sn).putExtra("order_time", "2026-01-01 08:00:00").putExtra("position", 0)).setup().get();
		((EditText) comment.findViewById(R.id.comment_content)).setText("   ");
		comment.findViewById(R.id.add_comment_bt).performClick();
		assertEquals("请输入评价内容!!", ShadowToast.getTextOfLatestToast());
		((SeekBar) comment.findViewById(R.id.seekbarld1)).setProgress(3);
		((SeekBar) comment.findViewById(R.id.seekbarld2)).setProgress(4);
		// The taste score label follows the first seek bar.
		assertEquals("3", text(comment, R.id.tast_score));
		((EditText) comment.findViewById(R.id.comment_content)).setText("豆浆很香");
		comment.findViewById(R.id.add_comment_bt).performClick();
		Waits.until(comment::isFinishing);
		assertEquals("感谢您的评论,我们会加倍做到更好的!!", ShadowToast.getTextOfLatestToast());
		assertTrue(App.getIsNeedRefreshOrder());
		// A stored comment moves the order to status 2.
		assertEquals(2, status(sn));
		JsonObject c = post("action", "order_view", "zorder_sn", sn).getAsJsonObject("data").getAsJsonObject("comment");
		// fen1 and fen2 come from the two seek bars, in that order.
		assertEquals(Arrays.asList("3", "4", "豆浆很香"), Arrays.asList(c.get("fen1").getAsString(), c.get("fen2").getAsString(), c.get("content").getAsString()));
	}

	/** A paid order response shows success and sets both refresh flags. */
	@Test
	public void wxPayPaid() {
		// errCode 0 is success; a leading 0 in extData takes the order-payment path, which sets
		// both flags.
		Activity result = Robolectric.buildActivity(WXPayEntryActivity.class, wxResp(0, "0:202601011001:5.0:0")).setup().get();
		assertEquals("支付成功!!", ShadowToast.getTextOfLatestToast());
		assertTrue(App.getIsNeedRefreshUser());
		assertTrue(App.getIsNeedRefreshOrder());
		assertTrue(result.isFinishing());
	}

	/** A cancelled payment fails and flags nothing; a paid top-up refreshes the user only. */
	@Test
	public void wxPayCancelledAndTopUp() {
		// errCode -2 is a cancel and sets no flag.
		Activity result = Robolectric.buildActivity(WXPayEntryActivity.class, wxResp(-2, "0:202601011001:5.0:0")).setup().get();
		assertEquals("取消支付,支付失败!!", ShadowToast.getTextOfLatestToast());
		assertFalse(App.getIsNeedRefreshUser() || App.getIsNeedRefreshOrder());
		assertTrue(result.isFinishing());
		// A leading 1 in extData takes the top-up path, which refreshes only the user.
		Robolectric.buildActivity(WXPayEntryActivity.class, wxResp(0, "1:20")).setup();
		assertEquals("充值成功!!", ShadowToast.getTextOfLatestToast());
		assertTrue(App.getIsNeedRefreshUser());
		assertFalse(App.getIsNeedRefreshOrder());
	}

	// ---------------------------------------------------------------- helpers

	/** The intent the WeChat stand-in hands WXPayEntryActivity, with a pay response. */
	static Intent wxResp(int errCode, String extData) {
		// These are the extras the WeChat SDK reads when rebuilding a response from an intent, so
		// WXPayEntryActivity handles it as the SDK's own answer.
		return new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", errCode)
				.putExtra("_wxapi_payresp_extdata", extData);
	}

	/**
	 * Negative offsets give past days; Calendar.add rolls over month ends, and the date is
	 * formatted in the default time zone.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A 1.50 order of the seed user paid from the balance, and commented if asked; returns the order number. */
	static String paid(User seed, boolean commented) throws Exception {
		String sn = order(seed, day(1), "211", "1", "1.50");
		// Paying from the balance must succeed, so the seed balance has to cover 1.50 each time.
		assertTrue(post("action", "pay_order", "user_id", seed.getUser_id(), "order_sn", sn).get("success").getAsBoolean());
		if (commented) {
			// The result is not checked; later tests read the comment back instead.
			post("action", "add_comment", "user_id", seed.getUser_id(), "order_id", sn, "fen1", "4", "fen2", "5", "content", "好吃");
		}
		return sn;
	}

	static int orders(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// PullToRefresh adds header and footer views to the adapter's count, so they are
		// subtracted; before the first load the adapter is null and 0 is returned.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The shown order row whose sub-orders carry the order number. */
	static View orderRow(PullToRefreshListView ptr, String sn) {
		// Only child views that are laid out are searched, which is why the test screen is tall
		// enough to hold a whole page.
		ListView lv = ptr.getRefreshableView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// Requiring the order-number view skips header and footer rows.
			if (row.findViewById(R.id.item_order_tv_orderno) != null && StartApp.texts(row).contains(sn)) {
				return row;
			}
		}
		return null;
	}

	/** Drags the list down (reload) or up (next page) and lets go; the screen is tall enough to show a whole page. */
	static void pull(PullToRefreshListView ptr, boolean up) {
		// The drag starts mid-list and moves 500 px: up for the next page, down for a reload.
		float x = ptr.getWidth() / 2f, from = ptr.getHeight() / 2f, to = from + (up ? -500 : 500);
		// The event times are 10 ms apart over 120 ms, so the library sees a real drag rather than
		// a jump.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** Two shops: 鲜肉包 x2 at 2.50 and 现磨豆浆 大杯 at 1.5. */
	static void fillCart() {
		// The same bun DishBean added twice stacks into one line of 2 units.
		DishBean bun = dish("101", "鲜肉包", "老街包子铺"), milk = dish("201", "现磨豆浆", "阿婆豆浆");
		App.addCart("101", "", "2.50", bun);
		App.addCart("101", "", "2.50", bun);
		App.addCart("201", "大杯", "1.5", milk);
	}

	static DishBean dish(String id, String name, String shop) {
		DishBean d = new DishBean();
		d.setGoods_id(id);
		d.setGoods_name(name);
		d.setShopName(shop);
		return d;
	}

	/** Clicks 去结算; on Fridays the app first asks, and goes on when confirmed. */
	static void submit(View cart) {
		cart.findViewById(R.id.cart_btn_count).performClick();
		// This reads the device clock, so the prompt is expected only when the test runs on a
		// Friday.
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			confirm("只支持隔日订单,周六,周日不支持配送");
		}
	}

	/**
	 * Set by open(); tests pause and resume it, or wait for it to finish.
	 */
	private ActivityController<? extends Activity> screen;

	/** Opens the cart tab of MainActivity, or UserCart as the shop screen starts it; returns the cart's view. */
	private View open(boolean tab) {
		if (!tab) {
			// These extras are the ones the shop screen passes when it starts UserCart.
			screen = Robolectric.buildActivity(UserCart.class, new Intent().putExtra("type", 0).putExtra("isOrderFragment", true)).setup();
			// The decor view lets findViewById reach the whole window.
			return screen.get().getWindow().getDecorView();
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		screen = main;
		main.get().findViewById(R.id.main_bottom_cart).performClick();
		// The tab switch goes through a fragment transaction, so the test waits until the cart
		// fragment is in place.
		Waits.until(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeUserCart);
		return main.get().getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
	}

	static int status(String sn) throws Exception {
		return post("action", "order_view", "zorder_sn", sn).getAsJsonObject("data").get("order_status").getAsInt();
	}

	static Intent started() {
		// Each call takes the next started intent in order and removes it, or returns null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static View row(ListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = lv.getChildAt(i).findViewById(R.id.cart_list_item_goodsname);
			// Rows are matched on the exact goods name, so with a size the name includes the
			// bracket text.
			if (tv != null && tv.getText().toString().equals(name)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		// The view must exist and be a TextView; otherwise this throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks confirm on the latest dialog, which must show the tip. */
	static void confirm(String tip) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(tip, ((TextView) d.findViewById(R.id.dialog_tip)).getText().toString());
		// The dialog must close on confirm, which is checked next.
		d.findViewById(R.id.confirm_btn).performClick();
		assertFalse(d.isShowing());
	}

	static User login(User u) {
		// Only App's user changes; nothing is sent to the server.
		App.setUser(u);
		return u;
	}

	/** A fresh user registered through the server, with a unique phone; balance 0.00. */
	static User newUser() throws Exception {
		// Gives 136 plus eight digits: with ms × 10 + next = 10000000001230, the mod leaves 1230,
		// padded to "00001230", so the phone is 13600001230.
		String mobile = String.format("136%08d", (System.currentTimeMillis() * 10 + next++) % 100000000);
		return new Gson().fromJson(UserJobsTest.newUser(mobile, "123456"), User.class);
	}

	/** The seed user 13800000001, who has a balance. */
	static User seedUser() throws Exception {
		// Logs in on the server and reads the user from the data field.
		return new Gson().fromJson(post("action", "user_login", "username", "13800000001", "password", "123456").get("data"), User.class);
	}

	static Address address(User user) throws Exception {
		post("action", "add_address", "user_id", user.getUser_id(), "consignee", "张三", "mobile", "13900001111", "ds", "鼓楼区", "dz", "软件园1号楼");
		// A new user has only the address just added, so the first entry is that one.
		return new Gson().fromJson(post("action", "user_address", "user_id", user.getUser_id()).getAsJsonArray("data").get(0), Address.class);
	}

	/** Orders goods_id/num/price triples through the server; returns the order number. */
	static String order(User user, String bestDay, String... goods) throws Exception {
		// The server cart is cleared first so that lines from an earlier order do not join this
		// one.
		post("action", "clear_cart", "user_id", user.getUser_id());
		for (int i = 0; i < goods.length; i += 3) {
			// goods must come in triples of id, count and price; a length that is not a multiple
			// of 3 throws.
			post("action", "add_cat", "user_id", user.getUser_id(), "goods_id", goods[i], "goods_num", goods[i + 1], "goods_price", goods[i + 2], "goods_attr", "");
		}
		// add_order answers with the new order number in data.
		return post("action", "add_order", "user_id", user.getUser_id(), "consignee", "张三", "mobile", "13900001111", "address", "软件园",
				"best_day", bestDay, "best_time", "8:30-9:30", "postscript", "").get("data").getAsString();
	}
}
