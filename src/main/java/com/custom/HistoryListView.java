/*
 * Draws a section header on top of a ListView and lets rows slide sideways. The header is never
 * added as a child: it is measured and laid out by hand, then drawn after the rows.
 * controlPinnedHeader moves and fades it according to what the adapter reports. When delete mode
 * is on, onInterceptTouchEvent records the touched row, and onTouchEvent scrolls that row by up to
 * mRightViewWidth before snapping it open or closed. A row that was left open is closed on the
 * next touch-down on a different row.
 */
package com.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a section header pinned over its top, and, when enabled, rows that slide left to
 * show their right (delete) part.
 */
public class HistoryListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0 hidden, 1 visible, 2 pushed up by the next section */
		int getPinnedHeaderState(int position);

		/**
		 * alpha is 0 to 255 and is meant for fading the header while state 2 pushes it off.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth, mHeaderHeight;

	private int mRightViewWidth;
	private boolean mDeleteItem;
	private float mDownX, mDownY;
	private int mDownScroll;
	private boolean mSliding;
	private View mItemView;
	private final int mTouchSlop;
	/** the row slid last, which may still show its right view */
	public View mPreItemView;

	public HistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 80 dp in pixels, which is both the furthest a row can slide and the width it snaps open
		// to.
		mRightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPinnedHeader(View view) {
		mHeaderView = view;
		if (view != null) {
			// Turns off the list's fading edge while a header is in use.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	public void setDeleteItem(boolean deleteItem) {
		mDeleteItem = deleteItem;
	}

	public void hiddenRight(View view) {
		if (view != null) {
			view.scrollTo(0, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, because it is not a child the list
			// measures itself.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// Each layout pass updates the header for the current first visible row.
			controlPinnedHeader(getFirstVisiblePosition());
		}
	}

	/** Places and fills the pinned header for the row at the top of the list. */
	public void controlPinnedHeader(int position) {
		ListAdapter adapter = getAdapter();
		// Does nothing unless there is a header and the adapter implements PinnedHeaderAdapter.
		if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter)) {
			return;
		}
		PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
		switch (pinned.getPinnedHeaderState(position)) {
		case 0:
			mHeaderVisible = false;
			break;
		case 1:
			pinned.configurePinnedHeader(mHeaderView, position, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case 2:
			View first = getChildAt(0);
			int y = 0, alpha = 255;
			// The header is pushed up only once the first row's bottom is above the header's
			// height. For example, height 40 and bottom 30 give y=-10 and alpha 255×30/40 = 191.
			if (first != null && first.getBottom() < mHeaderHeight) {
				y = first.getBottom() - mHeaderHeight;
				alpha = 255 * (mHeaderHeight + y) / mHeaderHeight;
			}
			pinned.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so it covers them. The visibility flag keeps its last value
			// until controlPinnedHeader runs again.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	private boolean isHorizontal(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// A move counts as horizontal only past the touch slop and when it is wider than it is
		// tall.
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDeleteItem) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSliding = false;
				// pointToPosition gives -1 when no row is under the touch, and getChildAt then
				// returns null, so swiping is skipped.
				mItemView = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
				// The starting scroll is kept so that dragging a row that is already open
				// continues from its open position.
				mDownScroll = mItemView == null ? 0 : mItemView.getScrollX();
				if (mPreItemView != null && mPreItemView != mItemView) {
					hiddenRight(mPreItemView);
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mItemView != null && isHorizontal(ev)) {
				// Takes the gesture from the rows once a horizontal drag begins on a row.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDeleteItem && mItemView != null) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_MOVE && (mSliding || isHorizontal(ev))) {
				if (!mSliding) {
					mSliding = true;
					// the list must not scroll or click while a row slides
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				int x = mDownScroll + (int) (mDownX - ev.getX());
				// Clamped so a row can neither move right of its rest position nor open wider than
				// mRightViewWidth.
				mItemView.scrollTo(Math.max(0, Math.min(mRightViewWidth, x)), 0);
				return true;
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSliding) {
				mSliding = false;
				// The row snaps open when more than half is showing. For example, at density 2 the
				// limit is 160 px, so 90 opens it and 70 closes it.
				if (mItemView.getScrollX() > mRightViewWidth / 2) {
					mItemView.scrollTo(mRightViewWidth, 0);
				} else {
					hiddenRight(mItemView);
				}
				// Remembered so the next touch-down on a different row closes it.
				mPreItemView = mItemView;
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
