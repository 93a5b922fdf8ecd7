/*
 * Pages banner images in a ViewPager, one ImageView per Banner, with an optional row of dots that
 * tracks the current page. The constructor inflates a layout and hooks page changes to showDot;
 * initUI then builds images and dots together, so dot i always stands for page i, and installs a
 * new adapter over the images.
 */
package com.jalrivex.fun.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrivex.fun.R;
import com.jalrivex.fun.bean.Banner;
import com.talmevan.common.ImageLodderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：每个Banner一页图片，下方小圆点标出当前页。
 * 每张图的tag是它的Banner，点击交给initUI传入的监听。
 */
public class SlideShowView extends FrameLayout {

	private ViewPager mViewPager;
	/** 小圆点的容器，布局里没有时为null */
	private LinearLayout mDotLayout;
	/**
	 * One dot per page in page order; stays empty when the layout has no dot container.
	 */
	private List<ImageView> mDotViews = new ArrayList<ImageView>();

	public SlideShowView(Context context, AttributeSet attrs) {
		// The public constructor uses the slideshow layout; subclasses pass another layout and
		// pager id through the protected one.
		this(context, attrs, R.layout.layout_slideshow, R.id.viewPager);
	}

	protected SlideShowView(Context context, AttributeSet attrs, int layout, int pagerId) {
		super(context, attrs);
		// Inflated straight into this frame, so the ids below are looked up among its children.
		LayoutInflater.from(context).inflate(layout, this, true);
		mViewPager = (ViewPager) findViewById(pagerId);
		mDotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		// Every page change re-colours the dots.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * 用新的Banner列表重建所有页面，再次调用会替换掉之前的页面。
	 */
	public void initUI(Context context, List<Banner> banners, OnClickListener listener) {
		List<ImageView> images = new ArrayList<ImageView>();
		// Old dots are cleared so a second call does not pile new ones after them.
		mDotViews.clear();
		if (mDotLayout != null) {
			mDotLayout.removeAllViews();
		}
		for (Banner banner : banners) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setTag(banner);
			image.setOnClickListener(listener);
			ImageLodderUtils.getImageLoader().displayImage(banner.getLinkpic(),
					image, ImageLodderUtils.getBannerOptions());
			images.add(image);
			if (mDotLayout != null) {
				ImageView dot = new ImageView(context);
				// 4 dp in pixels; at density 2 that is 8 px on each side.
				int margin = (int) (4 * getResources().getDisplayMetrics().density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = margin;
				params.rightMargin = margin;
				mDotLayout.addView(dot, params);
				mDotViews.add(dot);
			}
		}
		// A new adapter each call, since the old one keeps its own image list.
		mViewPager.setAdapter(new BannerPagerAdapter(images));
		mViewPager.setCurrentItem(0);
		// Called directly so the first dot is lit even when no page-change event follows.
		showDot(0);
	}

	/** 当前页的圆点高亮，其余变暗 */
	private void showDot(int position) {
		// With no dots this loop does nothing, so paging still works without a dot row.
		for (int i = 0; i < mDotViews.size(); i++) {
			mDotViews.get(i).setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
	}

	/** 每次initUI用一个新的适配器，旧适配器拆页面时仍用它自己的图片列表 */
	private static class BannerPagerAdapter extends PagerAdapter {

		private List<ImageView> mImageViews;

		BannerPagerAdapter(List<ImageView> images) {
			mImageViews = images;
		}

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView is reused for a position, which works because destroyItem removes
			// it from the pager before it can be added again.
			ImageView image = mImageViews.get(position);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
