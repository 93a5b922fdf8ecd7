/*
 * Drives the address list and edit screens under Robolectric against the server reached through
 * Api.post, with a freshly registered user per test. listAndPick checks row contents and the two
 * click modes, emptyAndFailure checks the error and no-data images and the retry tap, and
 * addEditDelete walks validation, district choice, save, reload, edit and delete, checking both
 * the server and the App's selected address.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.jalrivex.fun.bean.Address;
import com.jalrivex.fun.bean.User;
import com.jalrivex.fun.user.AddressListActivity;
import com.jalrivex.fun.user.AddressOperaActivity;
import com.talmevan.app.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static com.jalrivex.fun.Api.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Address list and pick, address add/edit/delete with districts. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
	/**
	 * Seeded from the clock so each run starts at a different phone suffix; static, so all tests
	 * in a run draw from one counter.
	 */
	private static long seq = System.nanoTime() % 100000000L;

	@After
	public void reset() {
		// These values are set through static App methods, so each is restored after every test to
		// keep one test's user or address out of the next.
		App.setUser(null);
		App.setAddress(null);
		App.setIsNeedRefreshAddress(false);
		App.setBulilding("早范");
	}

	/** Registers a fresh user on the server and makes it App's user. */
	static User newUser() throws Exception {
		// Eight zero-padded digits after 139 give an 11-digit number; seq 12345 yields
		// 13900012345.
		String mobile = "139" + String.format("%08d", seq++ % 100000000L);
		// UserJobsTest.newUser returns the registration reply as JSON, parsed here into a User.
		User user = new Gson().fromJson(UserJobsTest.newUser(mobile, "123456"), User.class);
		App.setUser(user);
		return user;
	}

	static JsonArray addresses(User user) throws Exception {
		// Reads the user's addresses straight from the server, bypassing the screens.
		return post("action", "user_address", "user_id", user.getUser_id()).getAsJsonArray("data");
	}

	static String text(View root, int row, int id) {
		// row is a child index, so it counts visible rows only.
		return ((TextView) ((ListView) root).getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listAndPick() throws Exception {
		User user = newUser();
		// The address is created on the server first, so the list has exactly one row to show.
		post("action", "add_address", "user_id", user.getUser_id(), "consignee", "张三", "mobile", "13912345678", "ds", "鼓楼区", "dz", "东街口大厦8楼");
		// 从购物车来: 点一条就选中它并关闭
		AddressListActivity pick = Robolectric.buildActivity(AddressListActivity.class,
				new Intent().putExtra("isFromSubmit", "true")).setup().get();
		ListView lv = pick.findViewById(R.id.user_address_list);
		// The list loads asynchronously, so the test waits for the row.
		Waits.until(() -> lv.getChildCount() == 1);
		assertEquals("张三", text(lv, 0, R.id.item_address_tv_name));
		assertEquals("13912345678", text(lv, 0, R.id.item_address_tv_tel));
		// The row joins district and street without a separator.
		assertEquals("鼓楼区东街口大厦8楼", text(lv, 0, R.id.item_address_tv_address));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("张三", App.getAddress().getConsignee());
		assertTrue(pick.isFinishing());
		// 从个人中心来: 点一条打开编辑
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ListView lv2 = list.findViewById(R.id.user_address_list);
		Waits.until(() -> lv2.getChildCount() == 1);
		lv2.performItemClick(lv2.getChildAt(0), 0, 0);
		// Tapping a row here starts the editor, whose extras carry the row's fields.
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("edit", edit.getStringExtra("method"));
		assertEquals("张三", edit.getStringExtra("name"));
		assertEquals("鼓楼区", edit.getStringExtra("ds"));
		assertEquals("东街口大厦8楼", edit.getStringExtra("dz"));
		assertTrue(!list.isFinishing());
	}

	@Test
	public void emptyAndFailure() throws Exception {
		// 服务器不认识的用户: 失败图, 点它重试
		User gone = new Gson().fromJson("{\"user_id\":\"0\"}", User.class);
		// An id the server does not know makes the list request fail.
		App.setUser(gone);
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ImageView empty = list.findViewById(R.id.orderlist_lv_txt_empty);
		Waits.until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// The failure image stays enabled so tapping it retries.
		assertTrue(empty.isEnabled());
		assertEquals(R.drawable.car_icon_error1, shadowOf(empty.getDrawable()).getCreatedFromResId());
		// 换成没有地址的新用户再点: 无数据图, 不再重试
		newUser();
		// App's user was just switched, so this retry loads the new user's empty list.
		empty.performClick();
		// The no-data image ends up disabled, so no further retry happens.
		Waits.until(() -> !empty.isEnabled());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(R.drawable.car_icon_nodata1, shadowOf(empty.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void addEditDelete() throws Exception {
		App.setBulilding("早范");
		User user = newUser();
		ActivityController<AddressListActivity> lc = Robolectric.buildActivity(AddressListActivity.class).setup();
		AddressListActivity list = lc.get();
		ListView lv = list.findViewById(R.id.user_address_list);
		Waits.until(() -> list.findViewById(R.id.orderlist_lv_txt_empty).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.user_address_add).performClick();
		AddressOperaActivity add = Robolectric.buildActivity(AddressOperaActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The district popup is opened directly and then found as the application's latest popup
		// window.
		add.showPopupDsWindow();
		ListView ds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.address_ds_list);
		Waits.until(() -> ds.getChildCount() > 0);
		// Five district rows are expected.
		assertEquals(5, ds.getChildCount());
		TextView area = add.findViewById(R.id.user_address_opeara_address2);
		EditText name = add.findViewById(R.id.user_address_opeara_name);
		EditText tel = add.findViewById(R.id.user_address_opeara_tel);
		EditText dz = add.findViewById(R.id.user_address_opeara_address);
		View save = add.findViewById(R.id.user_address_opeara_btn_save);
		name.setText("李四");
		dz.setText("软件园3号楼");
		// The phone is still empty, so the form is reported incomplete.
		save.performClick();
		assertEquals("信息不完整，请检查一下！", ShadowToast.getTextOfLatestToast());
		tel.setText("1391234567");
		// Ten digits fail the length check before the district is looked at.
		save.performClick();
		assertEquals("手机号码位数不正确，请检查一下！", ShadowToast.getTextOfLatestToast());
		tel.setText("13912345670");
		// With a valid phone the only gap left is the unchosen district.
		save.performClick();
		assertEquals("请选择正确的送餐区域!!", ShadowToast.getTextOfLatestToast());
		// None of the rejected saves reached the server.
		assertEquals(0, addresses(user).size());
		// 区域弹窗选一个再保存: 服务器多一条, 列表回来时重新加载
		ds.performItemClick(ds.getChildAt(1), 1, 1);
		// Row 1 of the popup is the second district, and picking it fills the area field.
		assertEquals("台江区", area.getText().toString());
		save.performClick();
		// Saving is asynchronous; the editor finishes once the server answers.
		Waits.until(() -> add.isFinishing());
		assertEquals("操作成功!!", ShadowToast.getTextOfLatestToast());
		assertEquals("台江区软件园3号楼", addresses(user).get(0).getAsJsonObject().get("address").getAsString());
		// A successful save raises the refresh flag for the list.
		assertTrue(App.getIsNeedRefreshAddress());
		// Pausing and resuming the list lets it see the flag, reload and clear it.
		lc.pause().resume();
		Waits.until(() -> lv.getChildCount() == 1);
		assertEquals(false, App.getIsNeedRefreshAddress());
		// 改选中的地址: 服务器和 App 的地址都变
		App.setAddress(new Gson().fromJson(addresses(user).get(0), Address.class));
		// The opened row is also App's selected address, so the edit must update both.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		AddressOperaActivity edit = Robolectric.buildActivity(AddressOperaActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("台江区", ((TextView) edit.findViewById(R.id.user_address_opeara_address2)).getText().toString());
		((EditText) edit.findViewById(R.id.user_address_opeara_name)).setText("王五");
		edit.findViewById(R.id.user_address_opeara_btn_save).performClick();
		Waits.until(() -> edit.isFinishing());
		assertEquals("王五", addresses(user).get(0).getAsJsonObject().get("consignee").getAsString());
		assertEquals("王五", App.getAddress().getConsignee());
		// 删除选中的地址: 服务器没了, App 的地址清空
		lc.pause().resume();
		Waits.until(() -> lv.getChildCount() == 1 && "王五".equals(text(lv, 0, R.id.item_address_tv_name)));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		AddressOperaActivity del = Robolectric.buildActivity(AddressOperaActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// In the editor the title bar's search button acts as delete.
		del.findViewById(R.id.title_bar_search).performClick();
		Waits.until(() -> del.isFinishing());
		assertEquals(0, addresses(user).size());
		// Deleting the selected address also clears it from App.
		assertEquals(null, App.getAddress());
	}
}
