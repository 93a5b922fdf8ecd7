/*
 * Checks the open-area screens: picking an area and building from the address editor, searching
 * buildings, the address list for App's city, and applying to open a building and joining it. Each
 * screen is built from the intent its predecessor started, and results are handed back by
 * receiveResult, since Robolectric does not deliver them between separately built activities. row
 * finds a list or grid child by its builder_name text, and click performs an item click on that
 * child. App's building and city are static, so @After puts them back.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalrivex.fun.user.AddressOperaActivity;
import com.talmevan.app.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Areas and buildings, select address by city, applying to open. */
@RunWith(RobolectricTestRunner.class)
public class OpenAreaJobsTest {

	@After
	public void reset() {
		App.setBulilding("早范");
		App.setCity("福州市");
	}

	@Test
	public void areaAndBuilding() throws Exception {
		// The editor opens in "add" mode; its address2 field starts the area screen.
		ActivityController<AddressOperaActivity> ec = Robolectric.buildActivity(AddressOperaActivity.class,
				new Intent().putExtra("method", "add")).setup();
		ec.get().findViewById(R.id.user_address_opeara_address2).performClick();
		HaveOpenAreaActivity area = Robolectric.buildActivity(HaveOpenAreaActivity.class, shadowOf(ec.get()).getNextStartedActivity()).setup().get();
		GridView gv = ((PullToRefreshGridView) area.findViewById(R.id.address_have_appy)).getRefreshableView();
		Waits.until(() -> gv.getChildCount() > 0);
		assertEquals("[鼓楼区, 台江区, 仓山区, 思明区]", StartApp.texts(gv).toString());
		// 区域 -> 楼宇列表 -> 选一栋: App 的楼宇, 两屏都关 (结果 1)
		row(gv, "鼓楼区").performClick();
		// An area click starts the building list for a result.
		ShadowActivity.IntentForResult toBuilders = shadowOf(area).getNextStartedActivityForResult();
		HaveOpenBuilderActivity builders = Robolectric.buildActivity(HaveOpenBuilderActivity.class, toBuilders.intent).setup().get();
		ListView lv = ((PullToRefreshListView) builders.findViewById(R.id.bulders_list)).getRefreshableView();
		Waits.until(() -> row(lv, "屏山商务中心") != null);
		assertEquals("鼓楼区", StartApp.texts(builders.findViewById(R.id.title_bar)).get(0));
		click(lv, "五一广场写字楼");
		assertEquals("五一广场写字楼", App.getBulilding());
		assertTrue(builders.isFinishing());
		// Picking a building sets App's building and finishes with result code 1.
		assertEquals(1, shadowOf(builders).getResultCode());
		// The result is passed to the area screen by hand; the area screen then finishes as well.
		shadowOf(area).receiveResult(toBuilders.intent, shadowOf(builders).getResultCode(), shadowOf(builders).getResultIntent());
		assertTrue(area.isFinishing());
		// After a pause and resume, the editor is expected to show the new building.
		ec.pause().resume();
		assertEquals("五一广场写字楼", ((TextView) ec.get().findViewById(R.id.user_address_opeara_address2)).getText().toString());
	}

	@Test
	public void searchBuildings() throws Exception {
		HaveOpenAreaActivity area = Robolectric.buildActivity(HaveOpenAreaActivity.class).setup().get();
		EditText key = area.findViewById(R.id.search_key);
		// A whitespace-only key is rejected: a toast and no activity started.
		key.setText("  ");
		area.findViewById(R.id.bt_to_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(area).getNextStartedActivityForResult());
		key.setText(" 大厦 ");
		area.findViewById(R.id.bt_to_search).performClick();
		ShadowActivity.IntentForResult toSearch = shadowOf(area).getNextStartedActivityForResult();
		// The key is passed on trimmed.
		assertEquals("大厦", toSearch.intent.getStringExtra("key"));
		OpenBuilderSearchActivity search = Robolectric.buildActivity(OpenBuilderSearchActivity.class, toSearch.intent).setup().get();
		ListView lv = ((PullToRefreshListView) search.findViewById(R.id.bulders_list)).getRefreshableView();
		Waits.until(() -> row(lv, "东街口大厦") != null);
		assertTrue(row(lv, "中山路大厦") != null);
		// 搜索页里再搜: 空的不搜, 新关键字换列表
		EditText key2 = search.findViewById(R.id.search_key);
		key2.setText("");
		search.findViewById(R.id.bt_to_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		key2.setText("广场");
		search.findViewById(R.id.bt_to_search).performClick();
		Waits.until(() -> row(lv, "万达广场A座") != null);
		// A new search replaces the list, so the old result is gone.
		assertEquals(null, row(lv, "东街口大厦"));
		click(lv, "五一广场写字楼");
		assertEquals("五一广场写字楼", App.getBulilding());
		assertEquals(1, shadowOf(search).getResultCode());
		shadowOf(area).receiveResult(toSearch.intent, 1, shadowOf(search).getResultIntent());
		assertTrue(area.isFinishing());
	}

	@Test
	public void selectByCity() throws Exception {
		App.setCity("厦门市");
		SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		assertEquals("厦门市", ((TextView) select.findViewById(R.id.city_info)).getText().toString());
		ListView lv = select.findViewById(R.id.address_list);
		Waits.until(() -> lv.getChildCount() > 0);
		assertEquals("[软件园二期, 中山路大厦]", StartApp.texts(lv).toString());
		select.findViewById(R.id.appy_open).performClick();
		assertEquals(AppyActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertTrue(select.isFinishing());
	}

	@Test
	public void applyAndJoin() throws Exception {
		// 一个新城市: 列表里只有本测试的申请
		String city = "测试市" + System.nanoTime();
		// The nanoTime suffix makes a city name that differs on every run.
		App.setCity(city);
		HaveOpenAreaActivity area = Robolectric.buildActivity(HaveOpenAreaActivity.class).setup().get();
		area.findViewById(R.id.goto_appy).performClick();
		ActivityController<AppyInfoActivity> ic = Robolectric.buildActivity(AppyInfoActivity.class, shadowOf(area).getNextStartedActivity()).setup();
		ListView lv = ic.get().findViewById(R.id.builder_list);
		// The wait is on the adapter, not on children, since an empty list has no children to wait
		// for.
		Waits.until(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getCount());
		// 新申请: 空的栏不提交
		ic.get().findViewById(R.id.appy_new_building).performClick();
		AppyActivity appy = Robolectric.buildActivity(AppyActivity.class, shadowOf(ic.get()).getNextStartedActivity()).setup().get();
		assertEquals(city, ((EditText) appy.findViewById(R.id.your_city)).getText().toString());
		String building = "测试大厦";
		((EditText) appy.findViewById(R.id.your_company_address)).setText(building);
		((EditText) appy.findViewById(R.id.your_phone)).setText("13700009999");
		// Company name empty: the form is rejected with a toast.
		appy.findViewById(R.id.appy_bt).performClick();
		assertEquals("请输入公司名称!!", ShadowToast.getTextOfLatestToast());
		((EditText) appy.findViewById(R.id.your_company)).setText("测试公司");
		appy.findViewById(R.id.appy_bt).performClick();
		Waits.until(() -> appy.isFinishing());
		assertEquals("申请成功!!", ShadowToast.getTextOfLatestToast());
		// Pause and resume reload the list, which then shows the new application.
		ic.pause().resume();
		Waits.until(() -> row(lv, building) != null);
		assertEquals("已经有1人参与", ((TextView) row(lv, building).findViewById(R.id.people_num)).getText().toString());
		// 1 joined and 29 still needed, so the target here is 30.
		assertEquals("还差29人", ((TextView) row(lv, building).findViewById(R.id.people_remaing)).getText().toString());
		// 去参与: 空手机号不提交, 参与后人数加一
		row(lv, building).findViewById(R.id.go_join).performClick();
		Intent toJoin = shadowOf(ic.get()).getNextStartedActivity();
		AppyJoinActivity join = Robolectric.buildActivity(AppyJoinActivity.class, toJoin).setup().get();
		assertEquals(building, ((TextView) join.findViewById(R.id.builder_name)).getText().toString());
		assertEquals("还差29人", ((TextView) join.findViewById(R.id.people_remaing)).getText().toString());
		// The progress bar shows the 1 joined.
		assertEquals(1, ((ProgressBar) join.findViewById(R.id.progressBar1)).getProgress());
		join.findViewById(R.id.to_submit).performClick();
		assertEquals("请输入手机号!!", ShadowToast.getTextOfLatestToast());
		((EditText) join.findViewById(R.id.phone_num)).setText("13700008888");
		join.findViewById(R.id.to_submit).performClick();
		Waits.until(() -> join.isFinishing());
		assertEquals("参与成功!!", ShadowToast.getTextOfLatestToast());
		ic.pause().resume();
		Waits.until(() -> row(lv, building) != null && "已经有2人参与".equals(((TextView) row(lv, building).findViewById(R.id.people_num)).getText().toString()));
		// 同一手机号再参与: 服务器拒绝, 页面不关
		AppyJoinActivity again = Robolectric.buildActivity(AppyJoinActivity.class, toJoin).setup().get();
		((EditText) again.findViewById(R.id.phone_num)).setText("13700008888");
		again.findViewById(R.id.to_submit).performClick();
		Waits.until(() -> "您已参与".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!again.isFinishing());
	}

	/** The row of a list or grid that shows this name, or null. */
	static View row(AbsListView lv, String name) {
		// Only the current child views are searched; rows that are not laid out are not found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = lv.getChildAt(i).findViewById(R.id.builder_name);
			// Children without a builder_name view are skipped, and so are those with other text.
			if (tv != null && name.equals(tv.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	static void click(AbsListView lv, String name) {
		View row = row(lv, name);
		// getPositionForView maps the child view to its adapter position; row must be non-null
		// here.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
	}
}
