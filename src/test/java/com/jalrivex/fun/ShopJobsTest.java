/*
 * Drives the shop screen against the API server: the goods tab with its category list, price bar
 * and cart buttons, the comments tab, the error image for a bad or missing reply, and the goods
 * detail screen. openShop starts from the home screen that HomeJobsTest.openHome returns, clicks a
 * shop or type row and builds the ShopActivity that click started. row, text, attributes and
 * categories read lists through their adapters rather than their laid-out children, so rows that
 * are off screen can be read too. The cart is kept in static App methods, so each test here that
 * adds goods empties the cart again, by minus clicks or App.clearCart.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrivex.fun.adapter.CommentAdapter;
import com.jalrivex.fun.adapter.GoodsListAdapter;
import com.jalrivex.fun.bean.DishBean;
import com.jalrivex.fun.bean.ShopComment;
import com.talmevan.app.App;
import com.talmevan.net.utils.HttpUtil;

import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop goods tab, comments tab, goods detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	/** The shop screen as a home shop row (or type) opens it, with its goods loaded. */
	static ShopActivity openShop(MainActivity main, int typeOrShop, boolean type) {
		// With type set, the index is taken in the shop-type list, otherwise in the home shop
		// list. In both cases it is a child index, so it counts laid-out rows, not adapter
		// positions.
		ViewGroup row = (ViewGroup) main.findViewById(type ? R.id.mShopTypeLv : R.id.book_shop_lv);
		row.getChildAt(typeOrShop).performClick();
		// The click only records an intent. getNextStartedActivity takes that intent off the
		// queue, so later checks in the same test see only activities started after this point.
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView goods = (ListView) shop.findViewById(R.id.dish_goods_listview);
		// The goods list has an adapter only once the shop's goods reply has been handled, and
		// callers read that adapter straight away.
		Waits.until(() -> goods.getAdapter() != null);
		return shop;
	}

	/** A row of the list as its adapter draws it. */
	static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row on each call. Any position below
		// getCount can be read this way, whether or not it is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Precondition: the view holds a TextView with this id. A missing id gives a
	 * NullPointerException, and any other view type gives a ClassCastException.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** "name price" of each attribute combination a goods row lists. */
	static List<String> attributes(View goodsRow) {
		// Each goods row has its own inner ListView of attribute combinations. An empty inner
		// adapter gives an empty list; for example, one entry reads "中碗/热 5.0".
		ListView attrs = (ListView) goodsRow.findViewById(R.id.item_dish_attr_ls);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < attrs.getAdapter().getCount(); i++) {
			View a = row(attrs, i);
			out.add(text(a, R.id.item_dish_attribute_name) + " " + text(a, R.id.item_dish_attribute_price));
		}
		return out;
	}

	/**
	 * The category names in adapter order, taken from the text of each row's item_type_rb button.
	 */
	static List<String> categories(ShopActivity shop) {
		ListView cats = (ListView) shop.findViewById(R.id.dish_category_listview);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < cats.getAdapter().getCount(); i++) {
			out.add(text(row(cats, i), R.id.item_type_rb));
		}
		return out;
	}

	@Test
	public void goodsTab() {
		MainActivity main = HomeJobsTest.openHome();
		ShopActivity shop = openShop(main, 0, false);
		// Home shop row 0 opens the shop whose name the title bar shows.
		assertEquals("老街包子铺", text(shop.findViewById(R.id.title_bar), R.id.title_bar_title));
		ListView goods = (ListView) shop.findViewById(R.id.dish_goods_listview);
		ListView cats = (ListView) shop.findViewById(R.id.dish_category_listview);
		assertEquals(Arrays.asList("包子", "粥品"), categories(shop));
		// categories reads the adapter only. The checked state belongs to a child view, so both
		// rows have to be laid out before it can be read.
		Waits.until(() -> cats.getChildCount() == 2);
		assertTrue(((Checkable) cats.getChildAt(0).findViewById(R.id.item_type_rb)).isChecked());
		TextView price = (TextView) shop.findViewById(R.id.res_bottom_tv_price);
		TextView num = (TextView) shop.findViewById(R.id.res_bottom_tv_num);
		TextView tip = (TextView) shop.findViewById(R.id.res_bottom_tv_price_tip);
		View settle = shop.findViewById(R.id.res_bottom_btn_count);
		// An empty cart shows a price of zero, and the count and tip hidden (as checked again
		// below).
		assertEquals("￥0.0", price.getText().toString());

		// 加减改变购物车和价格栏; 不足5元提示差额, 结算无反应
		View bun = goods.getChildAt(1);
		assertEquals("鲜肉包", text(bun, R.id.restitem_tv_restname));
		assertEquals("2.5", text(bun, R.id.item_dish_price));
		bun.findViewById(R.id.item_dish_btn_plus).performClick();
		// Goods without attributes are keyed in the cart by the empty attribute string. isInCart
		// returns the count held under that key.
		assertEquals(1, App.isInCart("101", ""));
		assertEquals("￥2.5", price.getText().toString());
		assertEquals("1", num.getText().toString());
		// The tip shows how far the cart falls short of the minimum: 5 − 2.5 = 2.5.
		assertEquals("差2.5元起送", tip.getText().toString());
		assertTrue(tip.isShown());
		settle.performClick();
		// Below the minimum, settle starts no activity, so the queue of started intents stays
		// empty.
		assertNull(shadowOf(shop).getNextStartedActivity());
		// The row is looked up again after the wait because a redraw may replace the child view.
		// The minus button shows only while the count is above zero.
		Waits.until(() -> goods.getChildAt(1).findViewById(R.id.item_dish_btn_minus).isShown());
		assertEquals("1", text(goods.getChildAt(1), R.id.item_dish_tv_num));
		goods.getChildAt(1).findViewById(R.id.item_dish_btn_minus).performClick();
		// getCartTotal counts items, not money, so 0 means every item was removed.
		assertEquals(0, App.getCartTotal());
		assertEquals("￥0.0", price.getText().toString());
		assertFalse(num.isShown());
		assertFalse(tip.isShown());

		// 点分类滚到该分类, 按钮变为选中
		cats.getChildAt(1).findViewById(R.id.item_type_rb).performClick();
		// The first category takes positions 0–3: its header and three goods. The second
		// category's header is therefore position 4, and scrolling to it makes it the first
		// visible child.
		Waits.until(() -> goods.getFirstVisiblePosition() == 4);
		assertEquals("粥品", text(goods.getChildAt(0), R.id.order_goods_list_head));
		Waits.until(() -> ((Checkable) cats.getChildAt(1).findViewById(R.id.item_type_rb)).isChecked());

		// 有属性的商品列出尺寸/温度组合和价格; 满5元可结算, 打开购物车
		View porridge = goods.getChildAt(1);
		assertEquals("皮蛋瘦肉粥", text(porridge, R.id.restitem_tv_restname));
		// Goods with attributes hide the plain "- n +" controls. They are added instead through
		// the plus and minus buttons of each combination in the inner list.
		assertFalse(porridge.findViewById(R.id.item_dish_goods_opera).isShown());
		// Size is the outer choice and temperature the inner one. The price follows the size only.
		assertEquals(Arrays.asList("中碗/热 5.0", "中碗/温 5.0", "大碗/热 7.0", "大碗/温 7.0"), attributes(porridge));
		// Index 2 is "大碗/热". The cart key joins the parts with a comma instead of the slash shown
		// on screen, as the next check shows.
		row((ListView) porridge.findViewById(R.id.item_dish_attr_ls), 2).findViewById(R.id.item_dish_btn_plus1).performClick();
		assertEquals(1, App.isInCart("111", "大碗,热"));
		// 7.0 reaches the minimum of 5, so the tip hides and settle opens the cart.
		assertEquals("￥7.0", price.getText().toString());
		assertFalse(tip.isShown());
		settle.performClick();
		Intent cart = shadowOf(shop).getNextStartedActivity();
		assertEquals(".user.UserCart", cart.getComponent().getShortClassName());
		// The cart screen is opened with type 0 and isOrderFragment true.
		assertEquals(0, cart.getIntExtra("type", -1));
		assertTrue(cart.getBooleanExtra("isOrderFragment", false));
		row((ListView) porridge.findViewById(R.id.item_dish_attr_ls), 2).findViewById(R.id.item_dish_btn_minus1).performClick();
		assertEquals(0, App.getCartTotal());
		assertEquals("￥0.0", price.getText().toString());
	}

	/** The four type ids ask search_typegoodlist by type, any other id all_catgoods; combinations keep their prices. */
	@Test
	public void typesAndAttributeCombinations() {
		MainActivity main = HomeJobsTest.openHome();
		// Type row 0 lists three categories, while shop row 0 listed two in goodsTab.
		assertEquals(Arrays.asList("包子", "豆浆饮品", "油条烧饼"), categories(openShop(main, 0, true)));
		assertEquals(Arrays.asList("粥品", "豆浆饮品", "福州特色", "面包", "肠粉"), categories(openShop(main, 1, true)));
		ShopActivity drinks = openShop(main, 4, true);
		assertEquals(Arrays.asList("豆浆饮品"), categories(drinks));
		ListView goods = (ListView) drinks.findViewById(R.id.dish_goods_listview);
		// Eight combinations: 2 sizes × 2 temperatures × 2 sugar levels. The price changes with
		// size only (3.0 or 4.5).
		assertEquals(Arrays.asList("中杯/热/少糖 3.0", "中杯/热/正常糖 3.0", "中杯/冰/少糖 3.0", "中杯/冰/正常糖 3.0",
				"大杯/热/少糖 4.5", "大杯/热/正常糖 4.5", "大杯/冰/少糖 4.5", "大杯/冰/正常糖 4.5"), attributes(row(goods, 1)));
		assertEquals(4, attributes(row(goods, 2)).size());
		assertTrue(attributes(row(goods, 2)).get(0).startsWith("热/无糖 "));
		// A combination can consist of a single attribute, as the two sweetness levels here show.
		assertEquals(Arrays.asList("微甜 3.5", "全甜 3.5"), attributes(row(goods, 3)));
	}

	/** With "- n +" showing, the inner list still holds every combination (the names stay on one line). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void attributeListShowsEveryCombination() {
		// This test uses native graphics so that rows are measured for real. It checks layout, not
		// only adapter contents.
		ListView goods = (ListView) openShop(HomeJobsTest.openHome(), 4, true).findViewById(R.id.dish_goods_listview);
		DishBean milk = (DishBean) goods.getAdapter().getItem(1);
		// "大杯,热,正常糖" is index 5 in the order of the previous test: the four 中杯 entries take 0–3,
		// "大杯/热/少糖" is 4, so "大杯/热/正常糖" is 5.
		App.addCart(milk.getGoods_id(), "大杯,热,正常糖", "4.5", milk);
		((GoodsListAdapter) ((HeaderViewListAdapter) goods.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		Waits.until(() -> goods.getChildCount() > 1);
		// getChildAt takes an on-screen index, so the adapter position 1 is shifted by the first
		// visible position.
		ListView attrs = (ListView) goods.getChildAt(1 - goods.getFirstVisiblePosition()).findViewById(R.id.item_dish_attr_ls);
		Waits.until(() -> attrs.getChildCount() > 0);
		// This counts laid-out children, not the adapter count, so it proves all eight rows fit
		// inside the goods row while its count is shown.
		assertEquals(8, attrs.getChildCount());
		assertEquals("1", text(attrs.getChildAt(5), R.id.item_dish_tv_num1));
		// The cart is static, so it is emptied here to keep it from carrying into other tests.
		App.clearCart();
	}

	@Test
	public void commentsTab() {
		MainActivity main = HomeJobsTest.openHome();
		ShopActivity shop = openShop(main, 0, false);
		// The comments tab creates comment_lv only when it is shown, so the view is first waited
		// for until it is no longer null.
		shop.findViewById(R.id.rest_rb_comment).performClick();
		Waits.until(() -> shop.findViewById(R.id.comment_lv) != null);
		ListView list = (ListView) shop.findViewById(R.id.comment_lv);
		Waits.until(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are drawn through the adapter, so comments below the fold are checked as well.
			View r = row(list, i);
			rows.add(text(r, R.id.item_comment_tv_uname) + " " + text(r, R.id.item_comment_tv_avgfenshu) + " "
					+ text(r, R.id.item_comment_tv_content));
		}
		assertTrue(rows.toString(), rows.contains("139***02 4.5 包子皮薄馅大，送得很准时。"));
		assertTrue(rows.toString(), rows.contains("139***03 4.5 粥很香，就是有点烫。"));
		// The comments of shop 0 do not include a comment that belongs to another shop.
		assertFalse(rows.toString().contains("正宗的福州鱼丸"));
		// 回到商品标签
		shop.findViewById(R.id.rest_rb_breakfast).performClick();
		Waits.until(() -> shop.findViewById(R.id.dish_goods_listview).isShown());

		// 按类型进店: 全部店的评价
		ShopActivity type = openShop(main, 0, true);
		type.findViewById(R.id.rest_rb_comment).performClick();
		Waits.until(() -> type.findViewById(R.id.comment_lv) != null && ((ListView) type.findViewById(R.id.comment_lv)).getAdapter() != null);
		ListAdapter all = ((ListView) type.findViewById(R.id.comment_lv)).getAdapter();
		// The type view lists at least the two comments above plus others.
		assertTrue(all.getCount() >= 4);

		// 不存在的店: 提示错误并显示错误图
		App.setCatId("99");
		App.setShopId("99");
		App.setShopName("无此店");
		ShopActivity missing = Robolectric.buildActivity(ShopActivity.class).setup().get();
		missing.findViewById(R.id.rest_rb_comment).performClick();
		Waits.until(() -> "店铺不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The empty image is a sibling of comment_lv, so it is looked up in the list's parent.
		View comments = (View) missing.findViewById(R.id.comment_lv).getParent();
		assertTrue(comments.findViewById(R.id.empty).isShown());
		// getCreatedFromResId shows which drawable resource the image was set from.
		assertEquals(R.drawable.car_icon_error1, shadowOf(((android.widget.ImageView) comments.findViewById(R.id.empty)).getDrawable()).getCreatedFromResId());
		// 不到3个字的用户名照样显示
		ShopComment shortName = new Gson().fromJson("{\"user_name\":\"小范\"}", ShopComment.class);
		// A name shorter than three characters is shown whole, with "***" added: "小范" becomes
		// "小范***".
		assertEquals("小范***", text(new CommentAdapter(shop, Arrays.asList(shortName)).getView(0, null, list), R.id.item_comment_tv_uname));
	}

	/** A goods reply that is not a list of categories shows the error image, as the comments tab does. */
	@Test
	public void goodsReplyNotAListShowsError() {
		// ShopActivity built without an intent loads the shop these ids name.
		App.setCatId("1");
		App.setShopId("1");
		// This interceptor goes on the HTTP client held by HttpUtil. It rewrites every response
		// that client receives until it is removed.
		AbstractHttpClient http = (AbstractHttpClient) HttpUtil.getClient().getHttpClient();
		HttpResponseInterceptor notAList = (response, context) -> {
			// The real entity is read to the end before being replaced, so the connection is
			// released.
			EntityUtils.consume(response.getEntity());
			// The reply has success true, but data is a string instead of a list of categories.
			response.setEntity(new StringEntity("{\"success\":true,\"data\":\"x\"}", "UTF-8"));
		};
		http.addResponseInterceptor(notAList);
		try {
			ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
			View empty = shop.findViewById(R.id.empty);
			Waits.until(empty::isShown);
			assertEquals(R.drawable.car_icon_error1, shadowOf(((android.widget.ImageView) empty).getDrawable()).getCreatedFromResId());
		} finally {
			// Removal is done in finally, so later tests get the server's real replies even when
			// an assertion here fails.
			http.removeResponseInterceptorByClass(notAList.getClass());
		}
	}

	@Test
	public void goodsDetail() {
		MainActivity main = HomeJobsTest.openHome();
		ShopActivity shop = openShop(main, 0, false);
		ListView goods = (ListView) shop.findViewById(R.id.dish_goods_listview);
		// Clicking the image opens the detail screen. The goods item travels in the "GoodsInfo"
		// extra as a serialized DishBean.
		row(goods, 1).findViewById(R.id.restitem_image).performClick();
		Intent open = shadowOf(shop).getNextStartedActivity();
		assertEquals("鲜肉包", ((DishBean) open.getSerializableExtra("GoodsInfo")).getGoods_name());
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, open).setup().get();
		assertEquals("鲜肉包", text(detail.getWindow().getDecorView(), R.id.goods_detail_title));
		// The detail screen shows two decimals ("2.50"), while the goods list showed "2.5".
		assertEquals("2.50", text(detail.getWindow().getDecorView(), R.id.goods_detail_price));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.goods_detail_des).startsWith("已售 "));
		View add = detail.findViewById(R.id.add_menu);
		TextView n = (TextView) detail.findViewById(R.id.add_menu_tv_num);
		// The first click on add sets the count to 1, and plus then makes it 2: 2 × 2.5 = 5.0.
		add.performClick();
		assertEquals("1", n.getText().toString());
		detail.findViewById(R.id.add_menu_btn_plus).performClick();
		assertEquals("2", n.getText().toString());
		assertEquals(2, App.isInCart("101", ""));
		assertEquals(5.0, App.getTotalPrice(), 0.001);
		detail.findViewById(R.id.add_menu_btn_minus).performClick();
		// Two minus clicks bring the count back to 0, and the add button shows again.
		detail.findViewById(R.id.add_menu_btn_minus).performClick();
		assertEquals("0", n.getText().toString());
		assertTrue(add.isShown());
		assertEquals(0, App.getCartTotal());
		assertEquals(0.0, App.getTotalPrice(), 0.001);

		// 已在购物车的商品打开时显示数量
		App.addCart("101", "", "2.50", (DishBean) open.getSerializableExtra("GoodsInfo"));
		row(goods, 1).findViewById(R.id.restitem_image).performClick();
		GoodsDetailActivity again = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		assertEquals("1", ((TextView) again.findViewById(R.id.add_menu_tv_num)).getText().toString());
		assertFalse(again.findViewById(R.id.add_menu).isShown());
		App.clearCart();

		// 有属性的商品: 加入打开属性列表, 在其中加减
		row(goods, 5).findViewById(R.id.restitem_image).performClick();
		GoodsDetailActivity porridge = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		// The attribute list stays hidden until add is clicked.
		assertFalse(porridge.findViewById(R.id.goods_attribute_lv_content).isShown());
		porridge.findViewById(R.id.add_menu).performClick();
		assertTrue(porridge.findViewById(R.id.goods_attribute_lv_content).isShown());
		ListView attrs = (ListView) porridge.findViewById(R.id.goods_attribute_lv);
		assertEquals(4, attrs.getAdapter().getCount());
		// getChildAt needs laid-out rows, while the adapter count above does not.
		Waits.until(() -> attrs.getChildCount() == 4);
		assertEquals("大碗/温", text(attrs.getChildAt(3), R.id.item_dish_attribute_name));
		attrs.getChildAt(3).findViewById(R.id.item_dish_btn_plus1).performClick();
		// "大碗/温" on screen is keyed "大碗,温" in the cart and costs 7.0.
		assertEquals(1, App.isInCart("111", "大碗,温"));
		assertEquals(7.0, App.getTotalPrice(), 0.001);
		Waits.until(() -> "1".equals(text(attrs.getChildAt(3), R.id.item_dish_tv_num1)));
		attrs.getChildAt(3).findViewById(R.id.item_dish_btn_minus1).performClick();
		assertEquals(0, App.getCartTotal());
		porridge.findViewById(R.id.goods_attribute_lv_close).performClick();
		assertFalse(porridge.findViewById(R.id.goods_attribute_lv_content).isShown());
	}
}
