/*
 * Fills each field carrying @ViewInject with the view found under its id, using reflection. The
 * Activity form searches the whole window, so it only works after setContentView.
 */
package com.talmevan.utils;

import java.lang.reflect.Field;

import android.app.Activity;
import android.view.View;

import com.talmevan.annotation.ViewInject;

/**
 * 根据 @ViewInject 注解给属性赋值(findViewById)
 */
public class ViewInjectInit {

	/**
	 * Activity 的属性从它的内容视图里找
	 */
	public static void init(Activity activity) {
		init(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 任意对象(Fragment、适配器等)的属性从给定的 view 里找
	 */
	public static void init(Object object, View view) {
		// Only fields declared on the object's own class are scanned; annotated fields in a
		// superclass stay unset.
		for (Field field : object.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject != null) {
				// An id not found under the view sets the field to null rather than failing.
				setField(field, object, view.findViewById(inject.id()));
			}
		}
	}

	private static void setField(Field field, Object object, View value) {
		try {
			// setAccessible lets private fields be written.
			field.setAccessible(true);
			field.set(object, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
