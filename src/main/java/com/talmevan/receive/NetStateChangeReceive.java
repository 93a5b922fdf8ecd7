/*
 * Fans out connectivity changes to observers kept in a static list shared by every instance of the
 * receiver. On each broadcast it reads the active network once and calls either onConnect with
 * that network's type or onDisConnect on every observer.
 */
package com.talmevan.receive;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态改变的广播(android.net.conn.CONNECTIVITY_CHANGE),通知所有注册的观察者
 */
public class NetStateChangeReceive extends BroadcastReceiver {
	/**
	 * Static, so observers registered before any receiver instance exists are still notified; they
	 * stay referenced until unregistered.
	 */
	private static List<NetStateObserver> observers = new ArrayList<NetStateObserver>();

	public static void registerObserver(NetStateObserver observer) {
		// contains uses equals, so an observer already present is not added twice.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void unRegisterObserver(NetStateObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is treated as
		// disconnected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		// 复制一份,观察者在回调里注销时不影响遍历
		List<NetStateObserver> list = new ArrayList<NetStateObserver>(observers);
		if (info != null && info.isConnected()) {
			for (NetStateObserver observer : list) {
				// The type is a ConnectivityManager constant such as TYPE_WIFI.
				observer.onConnect(info.getType());
			}
		} else {
			for (NetStateObserver observer : list) {
				observer.onDisConnect();
			}
		}
	}
}
