/*
 * Holds one Universal Image Loader instance and several lazily built display options that differ
 * by placeholder drawable and by circular drawing. getImageLoader configures the loader on first
 * use and then returns it. The configuration uses the application context, a lowered thread
 * priority, MD5 disk file names, LIFO task order and getGoodsOptions as the default options. Each
 * options getter builds its object once into a static field and returns that same object
 * afterwards. All of them use RGB_565, exact stretched scaling, EXIF handling and the cache flags
 * from ApkConfig.
 */
package com.talmevan.common;

import android.graphics.Bitmap;

import com.jalrivex.fun.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.talmevan.app.App;
import com.talmevan.common.ApkConfig.ImageConstant;
import com.talmevan.view.CircleBitmapDisplayer;

/**
 * 关于图片加载的类,单例使用
 */
public class ImageLodderUtils {
	/**
	 * The instance is fetched at class load but needs init before it can load images, so callers
	 * should obtain it through getImageLoader.
	 */
	private static ImageLoader mImageLoader=ImageLoader.getInstance();
	private ImageLodderUtils() {
		
	}
	
	public static ImageLoader getImageLoader() {
		//初始话,只要一次
		initImageLoader();
		return mImageLoader;
	}
	
	/***
	 * 初始化ImageLoader类,
	 */
	private static void initImageLoader(){
		// isInited makes setup run once; later getImageLoader calls skip straight to the return.
		if(!mImageLoader.isInited()) {
			// The application context outlives any Activity; NORM_PRIORITY-2 is 5-2=3, so loader
			// threads run below normal priority.
			ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(App.getApplication())
			.threadPriority(Thread.NORM_PRIORITY-2)//设置线程优先级
			.denyCacheImageMultipleSizesInMemory()//提取缓存中对应大小的图片
			.discCacheFileNameGenerator(new Md5FileNameGenerator())//文件名的序列化方式
			.tasksProcessingOrder(QueueProcessingType.LIFO)//设置图片加载与显示顺序
			.defaultDisplayImageOptions(getGoodsOptions())
			.build();
			mImageLoader.init(config);
		}
	}

	/**
	 * 头像的圆形样式图片
	 * @return DisplayImageOptions
	 */
	private static DisplayImageOptions circleOptions=null;
	/**
	 * The same drawable serves for an empty URI, a failure and the loading state, and
	 * CircleBitmapDisplayer draws the bitmap. The later cacheOnDisc call overrides the earlier
	 * cacheOnDisc(true) with the ApkConfig flag.
	 */
	public static DisplayImageOptions getCircleOptions() {
		if(null==circleOptions) {
			circleOptions=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_header_01)
			.showImageOnFail(R.drawable.user_header_01)
			.showImageOnLoading(R.drawable.user_header_01)
			.resetViewBeforeLoading(true)//每次显示时是否重置
			.cacheOnDisc(true)  //加载图片时,会在磁盘中加载缓存
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.cacheInMemory(ImageConstant.IMAGE_IS_CACHE_IN_MEMORY)
			.cacheOnDisc(ImageConstant.IMAGE_IS_CACHE_IN_SDCARD)
			.displayer(new CircleBitmapDisplayer())//设置成圆形
			.build();
		}
		return circleOptions;
	}
	
	
	private static DisplayImageOptions circleOptionsNoEmpty=null;
	/**
	 * Same as getCircleOptions but with no placeholder drawables, so resetViewBeforeLoading leaves
	 * the view blank while loading and nothing replaces it on failure or an empty URI.
	 */
	public static DisplayImageOptions getCircleOptionsNoEmoty() {
		if(null==circleOptionsNoEmpty) {
			circleOptionsNoEmpty=new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)//每次显示时是否重置
			.cacheOnDisc(true)  //加载图片时,会在磁盘中加载缓存
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.cacheInMemory(ImageConstant.IMAGE_IS_CACHE_IN_MEMORY)
			.cacheOnDisc(ImageConstant.IMAGE_IS_CACHE_IN_SDCARD)
			.displayer(new CircleBitmapDisplayer())//设置成圆形
			.build();
		}
		return circleOptionsNoEmpty;
	}
	
	private static DisplayImageOptions goodsOptionsNoEmpty=null;
	/**
	 * Plain counterpart of getCircleOptionsNoEmoty: no placeholders and no custom displayer, so
	 * the library's default displayer shows the bitmap.
	 */
	public static DisplayImageOptions getBigGoodsOptionsNoEmpty() {
		if(null==goodsOptionsNoEmpty) {
			goodsOptionsNoEmpty=new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)//每次显示时是否重置
			.cacheOnDisc(true)  //加载图片时,会在磁盘中加载缓存
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.cacheInMemory(ImageConstant.IMAGE_IS_CACHE_IN_MEMORY)
			.cacheOnDisc(ImageConstant.IMAGE_IS_CACHE_IN_SDCARD)
			.build();
		}
		return goodsOptionsNoEmpty;
	}
	
	
	/**
	 * 获取商品的图片的显示设置
	 * @return DisplayImageOptions
	 */
	private static DisplayImageOptions bigGoodOptions=null;
	/**
	 * Matches getGoodsOptions except that none_bgoods is the empty, loading and fail image.
	 */
	public static DisplayImageOptions getBigGoodsOptions() {
		if(null==bigGoodOptions) {
			bigGoodOptions=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.none_bgoods)
			.showImageOnLoading(R.drawable.none_bgoods)
			.showImageOnFail(R.drawable.none_bgoods)
			.resetViewBeforeLoading(true)//每次显示时是否重置
			.cacheOnDisc(true)  //加载图片时,会在磁盘中加载缓存
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.cacheInMemory(ImageConstant.IMAGE_IS_CACHE_IN_MEMORY)
			.cacheOnDisc(ImageConstant.IMAGE_IS_CACHE_IN_SDCARD)
			.build();
		}
		return bigGoodOptions;
	}
	
	/**
	 * 获取商品的图片的显示设置
	 * @return DisplayImageOptions
	 */
	private static DisplayImageOptions goodsOptions=null;
	/**
	 * Also installed as the loader's default in initImageLoader, so display calls without explicit
	 * options use these settings. The first getImageLoader call therefore builds this object too.
	 */
	public static DisplayImageOptions getGoodsOptions() {
		if(null==goodsOptions) {
			goodsOptions=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.none_sgoods)
			.showImageOnLoading(R.drawable.none_sgoods)
			.showImageOnFail(R.drawable.none_sgoods)			
			.resetViewBeforeLoading(true)//每次显示时是否重置
			.cacheOnDisc(true)  //加载图片时,会在磁盘中加载缓存
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.cacheInMemory(ImageConstant.IMAGE_IS_CACHE_IN_MEMORY)
			.cacheOnDisc(ImageConstant.IMAGE_IS_CACHE_IN_SDCARD)
			.build();
		}
		return goodsOptions;
	}
	/**
	 * 获取展示广告图片的样式
	 * @return DisplayImageOptions
	 */
	private static DisplayImageOptions bannerOptions=null;
	/**
	 * Same settings as the goods options, with none_banner as the placeholder for empty, loading
	 * and failed images.
	 */
	public static DisplayImageOptions getBannerOptions() {
		if(null==bannerOptions) {
			bannerOptions=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.none_banner)
			.showImageOnLoading(R.drawable.none_banner)
			.showImageOnFail(R.drawable.none_banner)			
			.resetViewBeforeLoading(true)//每次显示时是否重置
			.cacheOnDisc(true)  //加载图片时,会在磁盘中加载缓存
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.cacheInMemory(ImageConstant.IMAGE_IS_CACHE_IN_MEMORY)
			.cacheOnDisc(ImageConstant.IMAGE_IS_CACHE_IN_SDCARD)
			.build();
		}
		return bannerOptions;
	}
	
}
