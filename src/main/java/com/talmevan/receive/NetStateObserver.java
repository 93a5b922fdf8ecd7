/*
 * Callbacks for losing the network and for connecting with an int network type.
 */
package com.talmevan.receive;

/**
 * 网络改变接口监听类
 */
public interface NetStateObserver {
	public void onDisConnect();
	
	public void onConnect(int networkType);
}
