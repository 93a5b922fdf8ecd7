/*
 * Walks from the launcher's 我的 tab to the 更多 and help-centre screens. It checks the version text,
 * the dial intent, the feedback form, a help article, and a help list item opening AdShowActivity
 * with its URL and title. Each next screen is built from the intent the previous one started,
 * after checking its class. Blank or whitespace-only feedback fields must keep the screen open
 * with a warning toast. The last test points HelpDetailActivity's url at a closed port before
 * setup, then restores it and retries through the error view.
 */
package com.jalrivex.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member centre's 更多 reaches feedback and help articles; 帮助中心 lists 关于余额. */
@RunWith(RobolectricTestRunner.class)
public class MoreHelpJobsTest {
	@After
	public void stopTimers() throws Exception {
		Waits.stopTimers();
	}


	/** Opens the launcher, goes to the 我的 tab and clicks one of its rows: returns the screen it starts. */
	private static Intent fromUserTab(int row) {
		// A fresh launcher is built on every call. Idling after the tab switch lets the tab's
		// views appear before the row is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bottom_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails when the intent targets some other activity, then builds the expected one from the
		// intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void fill(Activity a, String name, String phone, String text) {
		((EditText) a.findViewById(R.id.feedback_name)).setText(name);
		((EditText) a.findViewById(R.id.feedback_phone)).setText(phone);
		((EditText) a.findViewById(R.id.feedback_description)).setText(text);
		// Submits only after all three fields are set.
		a.findViewById(R.id.feedback_submit).performClick();
	}

	@Test
	public void moreFeedbackAndHelp() {
		MoreActivity more = open(MoreActivity.class, fromUserTab(R.id.user_more));
		assertEquals("V1.0", ((TextView) more.findViewById(R.id.more_item_app_version)).getText().toString());
		more.findViewById(R.id.more_item7).performClick();
		Intent dial = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The 更多 row must open the dialer with the service number, not place the call.
		assertEquals("tel:0591-00000000", dial.getDataString());
		more.findViewById(R.id.more_item2).performClick();
		FeedbackActivity feedback = open(FeedbackActivity.class, shadowOf(more).getNextStartedActivity());
		fill(feedback, "小范", "13800000001", "豆浆再热一点");
		// A complete form finishes the screen, with a thank-you toast.
		Waits.until(feedback::isFinishing);
		assertEquals("感谢您的反馈,我们会更加努力做到更好的!!", ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.more_item3).performClick();
		HelpDetailActivity notice = open(HelpDetailActivity.class, shadowOf(more).getNextStartedActivity());
		TextView text = notice.findViewById(R.id.test);
		Waits.until(() -> text.getText().toString().contains("每天22:00前预订次日早餐"));
		assertTrue(((TextView) notice.findViewById(R.id.title_bar_title)).getText()
				.toString().contains("早餐预订须知"));

		HelpCenterActivity center = open(HelpCenterActivity.class, fromUserTab(R.id.user_helpcenter));
		ListView list = center.findViewById(R.id.user_help_list);
		// The shadow builds the list's item views, so getChildAt(0) is not null.
		shadowOf(list).populateItems();
		assertEquals("关于余额", ((TextView) list.getChildAt(0)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent ad = shadowOf(center).getNextStartedActivity();
		assertEquals(AdShowActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://breakfast.example/appapi/helpnews.php?article_id=53", ad.getStringExtra("url"));
		assertEquals("关于余额", ad.getStringExtra("title"));
	}

	@Test
	public void feedbackNeedsAllThreeFields() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Each case blanks one field. Spaces count as blank, as cases two and three show.
		String[][] cases = { { "", "13800000001", "好吃" }, { "小范", " ", "好吃" }, { "小范", "13800000001", "  " } };
		for (String[] c : cases) {
			// Cleared first, so the latest toast can only come from this case.
			ShadowToast.reset();
			fill(feedback, c[0], c[1], c[2]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("信息不完整，请检查！", ShadowToast.getTextOfLatestToast());
			assertFalse(feedback.isFinishing());
		}
	}

	@Test
	public void helpDetailErrorImageRetries() throws IOException {
		int port;
		// Binding port 0 and closing the socket leaves a port that nothing listens on.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Intent intent = new Intent().putExtra("article_id", "53").putExtra("title", "关于余额");
		ActivityController<HelpDetailActivity> c = Robolectric
				.buildActivity(HelpDetailActivity.class, intent);
		// get() before setup() returns the activity before onCreate, so url can be swapped before
		// any load starts.
		HelpDetailActivity detail = c.get();
		// The real url is kept here so it can be restored for the retry.
		String url = detail.url;
		// 服务器连不上
		detail.url = "http://localhost:" + port + "/appapi/helpnews.php?article_id=";
		c.setup();
		View error = detail.findViewById(R.id.orderlist_lv_txt_empty);
		TextView text = detail.findViewById(R.id.test);
		Waits.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, text.getVisibility());

		detail.url = url;
		// Clicking the error view retries with the restored url. The text then shows and the error
		// view hides.
		error.performClick();
		Waits.until(() -> text.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, error.getVisibility());
		assertTrue(text.getText().toString().contains("余额不可提现"));
	}
}
