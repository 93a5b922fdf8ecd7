/*
 * Builds a waiting dialog for the Activity given at construction, shows it at once and returns it.
 * Whether the back key or an outside touch may close it depends on isCanClose.
 */
package com.talmevan.common;

import android.app.Activity;
import android.app.Dialog;

import com.jalrivex.fun.R;
import com.jalrivex.fun.view.CustomsDialog;

public class DialogUtils {
	private Activity context;

    public DialogUtils(Activity context){
    	this.context=context;
    }
    /***
	 * 显示提示框
	 * @param tip 提示的文本
	 */
	public Dialog getWaitDialog(String tip,Boolean isCanClose){
		CustomsDialog customsDialog=new  CustomsDialog(this.context,R.style.dialogBase);
		customsDialog.setTipText(tip);
		
		customsDialog.setCanceledOnTouchOutside(isCanClose);
		customsDialog.setCancelable(isCanClose);
		customsDialog.show();
		return customsDialog;
	}
}
