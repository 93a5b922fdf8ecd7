/*
 * Keeps the header row of the current section drawn at the top of the list while scrolling. Every
 * scroll event goes through an internal listener, which forwards it to the user's listener, finds
 * the nearest header at or above the first visible row, builds an off-screen copy of it, and works
 * out how far the next visible header pushes it up. dispatchDraw paints that copy over the
 * children. Changing the adapter or its data drops the copy so it is rebuilt on the next scroll.
 */
package com.jalrivex.fun.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：滚动时当前分组的标题行固定画在列表顶端，下一个标题到来时把它顶上去。
 * 哪些行是标题由适配器的 isItemViewTypePinned 决定。
 */
public class PinnedSectionListView extends ListView {

	/** 适配器实现它来说明哪种行类型是分组标题 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		/**
		 * Receives the adapter's view type, never a negative one, and says whether rows of that
		 * type are headers.
		 */
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter mPinnedAdapter;
	/** 使用者设置的滚动监听，由内部监听转发 */
	private OnScrollListener mDelegateOnScrollListener;

	/** 固定在顶端的标题行及它在列表中的位置 */
	private View mPinnedView;
	/**
	 * -1 means no header is pinned.
	 */
	private int mPinnedPosition = -1;
	/** 被下一个标题往上顶的距离（负数或0） */
	private int mTranslateY;

	private final OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegateOnScrollListener != null) {
				mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mDelegateOnScrollListener != null) {
				mDelegateOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
			updatePinnedSection(firstVisibleItem, visibleItemCount);
		}
	};

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// 内容变了，标题行下次滚动时重新生成
			destroyPinnedView();
		}

		@Override
		public void onInvalidated() {
			destroyPinnedView();
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The base listener is set once here; the override below only stores the user's listener,
		// so this internal one is never replaced.
		super.setOnScrollListener(mOnScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Kept only for forwarding; pinning keeps working whatever is set here, including null.
		mDelegateOnScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed first so its changes no longer reset the header.
		if (mPinnedAdapter != null) {
			mPinnedAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		// Adapters without the header interface leave mPinnedAdapter null, and then nothing is
		// pinned.
		mPinnedAdapter = adapter instanceof PinnedSectionListAdapter
				? (PinnedSectionListAdapter) adapter : null;
		if (mPinnedAdapter != null) {
			mPinnedAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// The cached copy belongs to the old adapter, so it is dropped.
		destroyPinnedView();
		super.setAdapter(adapter);
	}

	/** position 行（含头尾行的位置）是否是分组标题 */
	private boolean isPinned(ListAdapter adapter, int position) {
		int type = adapter.getItemViewType(position);
		// Negative types, which ListView uses for header, footer and ignored rows, never count as
		// section headers.
		return type >= 0 && mPinnedAdapter.isItemViewTypePinned(type);
	}

	private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
		// getAdapter 可能是带头尾行的包装，位置都按它来算
		ListAdapter adapter = getAdapter();
		// With no header-aware adapter or no visible rows there is nothing to pin.
		if (mPinnedAdapter == null || adapter == null || visibleItemCount == 0) {
			destroyPinnedView();
			return;
		}
		int section = -1;
		// Walks back from the first visible row; with headers at rows 0 and 5 and row 7 first on
		// screen, section becomes 5.
		for (int i = firstVisibleItem; i >= 0; i--) {
			if (isPinned(adapter, i)) {
				section = i;
				break;
			}
		}
		// Rows above the first header belong to no section, so nothing is drawn.
		if (section == -1) {
			destroyPinnedView();
			return;
		}
		// The copy is rebuilt only when the section changes or after it was dropped.
		if (section != mPinnedPosition || mPinnedView == null) {
			createPinnedView(adapter, section);
		}
		// 下一个标题行进入顶端区域时把固定标题往上推
		mTranslateY = 0;
		int pinnedHeight = mPinnedView.getHeight();
		// Only the first header below the top row matters; with a 40 px pinned header and the next
		// header's top at 25 px, mTranslateY becomes -15 and the copy slides up by 15.
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
			if (isPinned(adapter, i)) {
				// Child indexes count from the first visible row, hence the subtraction.
				View next = getChildAt(i - firstVisibleItem);
				int top = next.getTop() - getListPaddingTop();
				if (top < pinnedHeight) {
					mTranslateY = top - pinnedHeight;
				}
				break;
			}
		}
		// Forces a redraw so dispatchDraw paints the header at its new offset.
		invalidate();
	}

	private void createPinnedView(ListAdapter adapter, int position) {
		// A new view is built each time and never recycled, since it is only drawn and never added
		// as a child.
		View view = adapter.getView(position, null, this);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int heightSpec;
		// A fixed positive height is used exactly; wrap or match heights are measured without a
		// limit.
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		// Placed at the origin; dispatchDraw moves the canvas instead of the view.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		mPinnedView = view;
		mPinnedPosition = position;
	}

	private void destroyPinnedView() {
		mPinnedView = null;
		mPinnedPosition = -1;
		mTranslateY = 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the pinned copy lands on top of them.
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			// Clipping to the padded area hides the part of the header pushed above the top
			// padding.
			canvas.clipRect(getListPaddingLeft(), getListPaddingTop(),
					getWidth() - getListPaddingRight(), getHeight());
			canvas.translate(getListPaddingLeft(), getListPaddingTop() + mTranslateY);
			mPinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
