/*
 * Drives the launcher MainActivity under Robolectric and checks its home tab: pager and list
 * contents, pull-to-refresh paging, the countdown to 22:00, the city taken from location results,
 * and where each banner, fixed ad and list row leads. Static helpers open the home screen, read
 * row texts, simulate pulls with synthetic MotionEvents, take the next started activity, and click
 * a banner page by its link name. After each test the timers are stopped, the location.address
 * property is cleared and App's static city is set back to 福州市, so no test sees state left by
 * another.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalrivex.fun.bean.Banner;
import com.jalrivex.fun.view.BookCountDown;
import com.talmevan.app.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, location, links. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	@After
	public void reset() throws Exception {
		Waits.stopTimers();
		System.clearProperty("location.address");
		App.setCity("福州市");
	}

	/** The launcher with its home tab loaded (the chain ends with the shop list). */
	static MainActivity openHome() {
		// setup() runs the activity through create, start and resume. The home data loads
		// afterwards, and a filled shop list is taken as the end of that chain.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup shops = (ViewGroup) main.findViewById(R.id.book_shop_lv);
		Waits.until(() -> shops.getChildCount() > 0);
		return main;
	}

	static List<String> texts(ViewGroup rows, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each child row must hold a TextView with this id; otherwise this throws a
			// NullPointerException or ClassCastException.
			out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Scrolls to the start or end, drags a finger (up = pull from the end), and lets the animation run out. */
	static void pull(PullToRefreshScrollView view, boolean up) {
		// A pull from the end needs the ScrollView at its bottom, so it scrolls by the content
		// height and the scroll is clamped to the maximum. A pull from the top needs scrollY 0.
		view.getRefreshableView().scrollTo(0, up ? view.getRefreshableView().getChildAt(0).getHeight() : 0);
		// Touches start at the centre. Ten moves of 40 px each reach 400 px, and the up event
		// lands at that same 400 px offset.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + (up ? -40 : 40) * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + (up ? -400 : 400), 0));
		// Advancing the main looper by one second of simulated time lets the refresh animation and
		// posted callbacks finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Consumes the next started intent. It returns a short name such as ".ShopActivity", or null
	 * when nothing was started.
	 */
	static String started(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	@Test
	public void homeChainPagingCountdownTitle() {
		MainActivity main = openHome();
		assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) main.findViewById(R.id.adviewPager)).getAdapter().getCount());
		assertEquals(Arrays.asList("3元区", "5元区", "8元区", "福州特色", "豆浆饮品"),
				texts((ViewGroup) main.findViewById(R.id.mShopTypeLv), R.id.shop_type_name));
		assertEquals("现磨豆浆", ((Banner) main.findViewById(R.id.index_ad_four).getTag()).getLinkname());
		ViewGroup shops = (ViewGroup) main.findViewById(R.id.book_shop_lv);
		assertEquals(Arrays.asList("老街包子铺", "阿婆豆浆", "福州鱼丸店", "晨光面包坊", "一品蒸饺"), texts(shops, R.id.shop_name));
		assertEquals("654", texts(shops, R.id.shop_sell_count).get(0));

		// 从底部上拉加载第1页, 再拉是空页: 提示并停在原页
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.findViewById(R.id.book_scroll);
		pull(scroll, true);
		// The page-1 pull adds one shop, for 6 rows.
		Waits.until(() -> shops.getChildCount() == 6);
		assertEquals("石磨肠粉", texts(shops, R.id.shop_name).get(5));
		pull(scroll, true);
		Waits.until(() -> "亲,已全部加载完了哦!!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, shops.getChildCount());
		// 从顶部下拉重新加载第0页
		pull(scroll, false);
		// Pulling down reloads page 0 and replaces the list, back to 5 rows.
		Waits.until(() -> shops.getChildCount() == 5);

		// 倒计时到22:00, 过了就到明天22:00
		TextView h = (TextView) main.findViewById(R.id.book_count_down_hour);
		TextView m = (TextView) main.findViewById(R.id.book_count_down_minute);
		TextView s = (TextView) main.findViewById(R.id.book_count_down_second);
		// The three countdown fields are turned into seconds, h*3600 + m*60 + s.
		int shown = Integer.parseInt(h.getText().toString()) * 3600 + Integer.parseInt(m.getText().toString()) * 60
				+ Integer.parseInt(s.getText().toString());
		// Seconds from now to 22:00, wrapped into 0..86399. At 23:00:00 it is 79200 - 82800 =
		// -3600, which floorMod turns into 82800, 23 hours to tomorrow's 22:00.
		int left = Math.floorMod(22 * 3600 - LocalTime.now().toSecondOfDay(), 24 * 3600);
		// A 30-second slack covers the time between the view being set and this check.
		assertTrue(shown + " vs " + left, Math.abs(shown - left) <= 30);
		// The tick check runs only when more than 30 seconds are left, so the countdown cannot
		// stop at 00:00:00 while the test waits for the seconds to change.
		if (left > 30) {
			String second = s.getText().toString();
			Waits.until(() -> !s.getText().toString().equals(second));
		}

		// The title click is expected to open HaveOpenAreaActivity.
		main.findViewById(R.id.book_title).performClick();
		assertEquals(".HaveOpenAreaActivity", started(main));
	}

	/**
	 * At 00:00:00 the countdown stops once; a tick queued before it stopped does nothing. A second start, and a
	 * start after it stopped, run it again.
	 */
	@Test
	public void countdownStopsOnceAndStartsAgain() throws InterruptedException {
		// Going by the asserts, getState is true once the countdown has stopped and false after
		// setTime gives it a new time.
		BookCountDown down = new BookCountDown(RuntimeEnvironment.getApplication());
		down.setTime(0, 0, 0, true);
		down.start();
		// A real 2.5-second sleep lets timer ticks queue up. idle() then runs them on the main
		// looper, including a tick queued before the stop.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(down.getState());
		down.setTime(0, 0, 1, true);
		assertFalse(down.getState());
		Waits.until(down::getState);
	}

	/** Opened after 22:00 (here: the default time zone set to 23:00 now), the home countdown runs to tomorrow's 22:00. */
	@Test
	public void countdownAfterTenRunsToTomorrow() {
		TimeZone zone = TimeZone.getDefault();
		// This is the UTC offset that makes local time 23:00 now. At 10:00 UTC it is 82800 - 36000
		// = 46800 s (13 h). Values over 12 h are shifted by a day, so 46800 becomes -39600 (-11
		// h), still 23:00 local.
		int offset = Math.floorMod(23 * 3600 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay(), 24 * 3600);
		// SimpleTimeZone takes its offset in milliseconds, hence the * 1000.
		TimeZone.setDefault(new SimpleTimeZone((offset > 12 * 3600 ? offset - 24 * 3600 : offset) * 1000, "23:00"));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Just after 23:00, the time left to the next 22:00 is just under 23 hours, shown as
			// hour 22 and minute 59.
			assertEquals("22:59", ((TextView) main.findViewById(R.id.book_count_down_hour)).getText() + ":"
					+ ((TextView) main.findViewById(R.id.book_count_down_minute)).getText());
		} finally {
			// The default time zone is JVM-wide, so it is restored even when the assert fails.
			TimeZone.setDefault(zone);
		}
	}

	/** Location results set App's city from the address ("…省…市…", or "…市…" without a province) and broadcast it. */
	@Test
	public void locationSetsCity() {
		// Starting from another city makes the change to 福州市 visible.
		App.setCity("厦门市");
		System.setProperty("location.address", "福建省福州市鼓楼区");
		openHome();
		assertEquals("福州市", App.getCity());
		// Robolectric keeps every broadcast sent, so the last one is the newest location result.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("user_position", last.getAction());
		assertEquals("福建省福州市鼓楼区", last.getStringExtra("address"));
		assertEquals("福州市", last.getStringExtra("city"));

		System.setProperty("location.address", "福建省厦门市思明区软件园");
		App.getInstance().requestLocationInfo();
		Waits.until(() -> "厦门市".equals(App.getCity()));
		// An address with no province still expects the city, ending at 市.
		System.setProperty("location.address", "北京市朝阳区");
		App.getInstance().requestLocationInfo();
		Waits.until(() -> "北京市".equals(App.getCity()));

		// 没有定位结果: 广播"定位失败!", 城市不变
		System.clearProperty("location.address");
		// The broadcast count is taken before the request so the test can wait for exactly one new
		// broadcast.
		int before = sent.size();
		App.getInstance().requestLocationInfo();
		Waits.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > before);
		sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		last = sent.get(sent.size() - 1);
		assertEquals("定位失败!", last.getStringExtra("address"));
		assertEquals("北京市", last.getStringExtra("city"));
		assertEquals("北京市", App.getCity());
	}

	/** Clicks on a banner page whose Banner has the given name. */
	static void clickPage(ViewPager pager, int page, String name) {
		// smoothScroll false switches the page at once, without an animation.
		pager.setCurrentItem(page, false);
		Waits.until(() -> true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager child must carry a Banner tag; the match is on its link name, not on the
			// child's index.
			if (name.equals(((Banner) pager.getChildAt(i).getTag()).getLinkname())) {
				pager.getChildAt(i).performClick();
				return;
			}
		}
		// No page carries that name, so the test fails.
		throw new AssertionError("no page " + name);
	}

	@Test
	public void linksByType() {
		MainActivity main = openHome();
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
		// 广告和外链打开网页, 带地址和标题
		clickPage(banner, 0, "早餐预订须知");
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertEquals("http://breakfast.example/appapi/helpnews.php?article_id=54", ad.getStringExtra("url"));
		assertEquals("早餐预订须知", ad.getStringExtra("title"));
		// The page is built from the captured intent to check that it shows the title and loads
		// the URL.
		AdShowActivity page = Robolectric.buildActivity(AdShowActivity.class, ad).setup().get();
		assertEquals("早餐预订须知", ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
		assertEquals(ad.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.ad_WebView)).getLastLoadedUrl());
		clickPage(banner, 1, "早范公众号");
		ad = shadowOf(main).getNextStartedActivity();
		assertEquals(".AdShowActivity", ad.getComponent().getShortClassName());
		assertEquals("http://breakfast.example/appapi/helpnews.php?article_id=55", ad.getStringExtra("url"));
		// 分类打开该店, 店和分类都是 linkID
		clickPage(banner, 2, "老街包子铺");
		// A category banner is expected to set App's cat id, shop id (both "1") and shop name.
		assertEquals(".ShopActivity", started(main));
		assertEquals("1", App.getCatId());
		assertEquals("1", App.getShopId());
		assertEquals("老街包子铺", App.getShopName());
		// 商品链接什么也不打开
		clickPage(banner, 3, "鲜肉包");
		assertNull(started(main));

		clickPage((ViewPager) main.findViewById(R.id.adviewPager), 0, "阿婆豆浆");
		assertEquals(".ShopActivity", started(main));
		assertEquals("2", App.getShopId());
		clickPage((ViewPager) main.findViewById(R.id.adviewPager), 1, "关于余额");
		assertEquals("http://breakfast.example/appapi/helpnews.php?article_id=53", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

		// 四个固定广告: 广告打开开通区域, 分类打开店, 外链打开网页
		main.findViewById(R.id.index_ad_one).performClick();
		assertEquals(".HaveOpenAreaActivity", started(main));
		main.findViewById(R.id.index_ad_two).performClick();
		assertEquals(".ShopActivity", started(main));
		assertEquals("3", App.getCatId());
		main.findViewById(R.id.index_ad_three).performClick();
		assertEquals("早范公众号", shadowOf(main).getNextStartedActivity().getStringExtra("title"));

		// 类型按类型进店, 没有店id; 店铺行带分类ids和店id
		((ViewGroup) main.findViewById(R.id.mShopTypeLv)).getChildAt(0).performClick();
		assertEquals(".ShopActivity", started(main));
		// A shop-type row sets the cat id "3yq", an empty shop id and the type's name as the shop
		// name.
		assertEquals("3yq", App.getCatId());
		assertEquals("", App.getShopId());
		assertEquals("3元区", App.getShopName());
		((ViewGroup) main.findViewById(R.id.book_shop_lv)).getChildAt(1).performClick();
		assertEquals(".ShopActivity", started(main));
		// A shop row sets the comma-joined category ids "21,22" together with its own shop id and
		// name.
		assertEquals("21,22", App.getCatId());
		assertEquals("2", App.getShopId());
		assertEquals("阿婆豆浆", App.getShopName());
	}
}
