/*
 * A DatePickerDialog that adds nothing of its own: every argument goes to the platform
 * constructor.
 */
package com.jalrivex.fun.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 生日用的日期选择框，打开时选中传入的年月日（月份从0开始）。
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, so March is passed as 2.
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
