/*
 * Builds the activity that the manifest's launch intent names, waits until the home shop list has
 * rows, prints every visible text, draws the window into a PNG and asks for more than twenty
 * texts. texts walks a view tree depth first, parents before children, and UserJobsTest reuses it
 * to read list rows.
 */
package com.jalrivex.fun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start: opens the manifest's launcher activity, lets its home tab load from the API server stand-in,
 * prints the texts on the screen and writes target/start.png. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is resolved from the launch intent, so this test follows whatever the manifest
		// marks as launcher.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		ViewGroup shops = (ViewGroup) activity.findViewById(R.id.book_shop_lv);
		Waits.until(() -> shops.getChildCount() > 0);
		List<String> texts = texts(root);
		for (String text : texts) {
			System.out.println(text);
		}
		// The fixed w480dp-h800dp qualifier and native graphics give the decor view a real,
		// non-zero size. createBitmap would throw on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the module root under Maven.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(texts.size() > 20);
	}

	/**
	 * A view that is not VISIBLE (INVISIBLE or GONE) hides its whole subtree. TextViews with empty
	 * text are skipped. Only the starting view and its descendants are checked; parents above the
	 * start are not.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
