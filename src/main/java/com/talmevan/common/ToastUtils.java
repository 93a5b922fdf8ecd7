/*
 * Shows toasts from any thread through the application context. Calls already on the main thread
 * show at once; calls from other threads are posted to a Handler bound to the main looper. The
 * public isShow flag silences showShort and showLong, but show itself ignores it.
 */
package com.talmevan.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talmevan.app.App;

public class ToastUtils {
    private static Handler handler=new Handler(Looper.getMainLooper());
	private ToastUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	public static boolean isShow = true;
	  
	/**
	 * short Toast
	 * @param message
	 */
	public static void showShort(final String message) {
		if(isShow) 
		{
			// Comparing loopers tells whether the caller is on the UI thread; Toast needs a looper
			// thread, so other threads hand the work over.
			if(Looper.myLooper()==Looper.getMainLooper()) {
				show(message, Toast.LENGTH_SHORT);
			}else {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						show(message, Toast.LENGTH_SHORT);						
					}
				});
			}
		}
	}
	
	/**
	 * long Toast
	 * @param message
	 */
	public static void showLong(final String message) {
		if(isShow) {
			if(Looper.myLooper()==Looper.getMainLooper()) {
				show(message, Toast.LENGTH_LONG);
			}else {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						show(message, Toast.LENGTH_LONG);						
					}
				});
			}
		}
	}
	
	/**
	 * 显示Toast
	 * @param message
	 * @param duration
	 */
	public static void show(String message, int duration) {		
		// The application context is used so that the toast keeps no Activity alive.
		Toast.makeText(App.getApplication(), message, duration).show();
	}
}
