/*
 * Compile-time switches that turn image caching in memory and on the SD card on or off.
 */
package com.talmevan.common;

public class ApkConfig {
	/**针对图片的常量**/
	public static final class ImageConstant {
		/**是否将图片缓存在内存中**/
		public static final boolean IMAGE_IS_CACHE_IN_MEMORY=true;
		/**是否将图片缓存到sdcard卡中**/
		public static final boolean IMAGE_IS_CACHE_IN_SDCARD=true;
	}
}
