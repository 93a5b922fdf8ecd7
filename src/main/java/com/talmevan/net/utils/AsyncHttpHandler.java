/*
 * Callbacks for handling a typed result, a failure and the end of a request.
 */
package com.talmevan.net.utils;

/**
 * 处理网络请求的接口类
 */
public interface AsyncHttpHandler<T> {
	public void onDealResult(T result);
	public void onDealFial();
	public void onDealFinish();
}
