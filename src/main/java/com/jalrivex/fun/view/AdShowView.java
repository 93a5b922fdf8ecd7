/*
 * A banner strip that pages images exactly like the slideshow but inflates its own layout and
 * pager id.
 */
package com.jalrivex.fun.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrivex.fun.R;

/**
 * 首页广告条：和轮播图一样按Banner分页显示图片，只是用自己的布局，没有小圆点。
 */
public class AdShowView extends SlideShowView {

	public AdShowView(Context context, AttributeSet attrs) {
		// The parent looks dots up by a fixed id and skips them when this layout lacks it.
		super(context, attrs, R.layout.layout_adshow, R.id.adviewPager);
	}
}
