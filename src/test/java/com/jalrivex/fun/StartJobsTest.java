/*
 * Checks app-wide behaviour: the launcher resolves to MainActivity, the bottom tabs switch,
 * recreated screens keep a single fragment per tab, leaving a screen closes its loading dialog,
 * and the cart and the saved user come back after App.onCreate runs again. The user is static on
 * App, so reset clears it after each test together with intercepts and timers. This keeps one
 * test's login or held requests from reaching the next.
 */
package com.jalrivex.fun;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.bean.User;
import com.jalrivex.fun.user.OrderActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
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


import static com.jalrivex.fun.Api.post;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from its launcher, the four tabs switch, a saved user and cart come back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	@After
	public void reset() throws Exception {
		Intercept.clear();
		Waits.stopTimers();
		App.setUser(null);
	}

	/** Recreated (a rotation), the launcher and the shop screen keep one fragment per tab: the ones restored. */
	@Test
	public void recreatedScreensKeepTheirTabs() {
		// recreate destroys and rebuilds the activity. One child in main_content means the
		// restored fragment is not joined by a second, new one.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.recreate();
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.main_content)).getChildCount());
		ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
		shop.recreate();
		assertEquals(1, ((ViewGroup) shop.get().findViewById(R.id.realtabcontent)).getChildCount());
	}

	/** Leaving a screen while its request runs closes the loading dialog: an activity's (order list) and a tab's (home). */
	@Test
	public void leavingClosesTheLoadingDialog() {
		App.setUser(new Gson().fromJson("{\"user_id\":\"1\"}", User.class));
		// Requests whose text contains "action=" are held, so each screen's load is still running
		// when the screen is left.
		Intercept held = Intercept.on("action=", Integer.MAX_VALUE, true);
		ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class).setup();
		// The latest dialog at this point is the order list's loading dialog.
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		orders.pause().stop().destroy();
		assertFalse(list.isShowing());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog home = ShadowDialog.getLatestDialog();
		assertTrue(home.isShowing());
		main.pause().stop().destroy();
		assertFalse(home.isShowing());
		// 请求这时才失败: 离开的页面收尾时不碰已关掉的框, 首页的回应不再送给已离开的标签
		held.open.countDown();
		Waits.until(() -> ShadowToast.showedToast("当前网络不可用"));
		// Both held requests, one from each screen built above, went through the intercept.
		assertEquals(2, held.seen.get());
	}

	@Test
	public void startTabsAndRestart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity main = controller.get();
		// Starting the launcher has already set up the image loader and the location client on
		// App.
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(App.getInstance().mLocationClient);
		View home = main.findViewById(R.id.book_title);
		assertTrue(home.isShown());

		main.findViewById(R.id.main_bottom_user).performClick();
		Waits.until(() -> main.findViewById(R.id.user_name) != null);
		assertEquals("未登录", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		// Showing the user tab hides the home tab's view, though the view still exists.
		assertFalse(home.isShown());
		// 订单标签未登录时转到登录
		main.findViewById(R.id.main_bottom_order).performClick();
		// The login screen is started after the click, so the wait uses peek. Peek leaves the
		// intent queued for getNextStartedActivity to take.
		Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请登录!!", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.main_bottom_cart).performClick();
		// 空购物车显示空白页, 点它回到首页
		Waits.until(() -> main.findViewById(R.id.empty) != null && main.findViewById(R.id.empty).isShown());
		// The member centre view still exists but is hidden behind the cart tab.
		assertFalse(main.findViewById(R.id.user_name).isShown());
		main.findViewById(R.id.empty).performClick();
		Waits.until(home::isShown);
		assertFalse(main.findViewById(R.id.empty).isShown());

		// 购物车在退出时保存, 登录的用户由登录页保存; 重启后 App 读回两者
		DishBean dish = new DishBean();
		dish.setGoods_id("101");
		dish.setGoods_name("鲜肉包");
		dish.setShop_price("2.50");
		dish.setShopName("老街包子铺");
		// Two adds under the same id and empty attribute string give a count of 2 and a total of 2
		// × 2.50 = 5.0.
		App.addCart("101", "", "2.50", dish);
		App.addCart("101", "", "2.50", dish);
		// Destroying the launcher is the exit that saves the cart.
		controller.pause().stop().destroy();
		// The user is stored as JSON under "user", as the login screen stores it, here taken from
		// a real login of the seeded account.
		SharedUtil.putString(app, "user", post("action", "user_login", "username", "13800000001", "password", "123456").get("data").toString());
		// Emptying the in-memory cart first means the counts below can only come from what was
		// saved.
		App.clearCart();
		((App) app).onCreate();
		assertEquals(2, App.getCartTotal());
		assertEquals(5.0, App.getTotalPrice(), 0.001);
		assertEquals(2, App.isInCart("101", ""));
		// The name comes from the seeded account stored above.
		assertEquals("小范", App.getCurrentUser().getName());
		MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		again.findViewById(R.id.main_bottom_user).performClick();
		Waits.until(() -> again.findViewById(R.id.user_name) != null);
		assertEquals("小范", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
	}
}
