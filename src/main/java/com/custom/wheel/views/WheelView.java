/*
 * Drives a scrolling picker from one state: the current index plus a pixel offset. Drags feed
 * doScroll directly, while flings and snaps run through a Scroller that computeScroll steps frame
 * by frame. doScroll turns whole items of offset into index changes and clamps at the ends.
 * justify snaps to the nearest item, then reports the end of scrolling. Change listeners fire from
 * setCurrentItem, and scroll listeners fire when scrolling starts and when it settles.
 */
package com.custom.wheel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.custom.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: the adapter's item views are drawn in a column with the current item in
 * the middle; dragging or flinging scrolls it, and it settles on the nearest item.
 */
public class WheelView extends View {
	private WheelViewAdapter adapter;
	private final List<View> items = new ArrayList<View>();
	private int visibleItems = 5;
	private int currentItem;
	/**
	 * Never below 1, so the divisions in doScroll and justify cannot divide by zero before an
	 * adapter is set.
	 */
	private int itemHeight = 1;
	/** how far the column is moved down from the current item, in px */
	private int offset;
	private int lastScrollY;
	private boolean scrolling;
	private final Scroller scroller;
	private final GestureDetector detector;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(0xffcccccc);
		linePaint.setStrokeWidth(2);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a fling or snap that is still running.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous position minus the current one, so negating it makes a
				// downward drag positive, moving the column down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Starts from 0 with an unbounded range, so computeScroll works only with deltas
				// from lastScrollY.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		items.clear();
		itemHeight = 1;
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			View v = adapter.getItem(i, null, null);
			// Every item is built and measured up front. The tallest one sets itemHeight for all
			// rows.
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = Math.max(itemHeight, v.getMeasuredHeight());
			items.add(v);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range or unchanged indexes are ignored, so listeners hear only real changes.
		if (index < 0 || index >= items.size() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void doScroll(int delta) {
		offset += delta;
		int count = offset / itemHeight;
		// Each full item of offset moves the index the other way. For example, itemHeight 40,
		// currentItem 3 and offset 90 give count 2, pos 1 and offset 10.
		int pos = Math.max(0, Math.min(items.size() - 1, currentItem - count));
		// Only the items actually moved are taken off, so an offset clamped at an end stays partly
		// in place.
		offset -= (currentItem - pos) * itemHeight;
		setCurrentItem(pos);
		// no empty space before the first or after the last item
		if (pos == 0) {
			offset = Math.min(offset, 0);
		}
		if (pos == items.size() - 1) {
			offset = Math.max(offset, 0);
		}
		invalidate();
	}

	/** Scrolls to the nearest item, or ends the scrolling when already there. */
	private void justify() {
		if (offset == 0) {
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
				invalidate();
			}
			return;
		}
		int d = -offset;
		// Within half an item it scrolls back by -offset; beyond that it goes on to the
		// neighbouring item. For example, itemHeight 40 and offset 25 give d=15, which reaches 40;
		// doScroll then moves up one item and offset becomes 0.
		if (Math.abs(offset) > itemHeight / 2) {
			d = offset < 0 ? -itemHeight - offset : itemHeight - offset;
		}
		// Reset because startScroll also begins at 0.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, d, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// Stops a fling that is pushing past the first or last item, rather than running it
			// out against the clamp.
			if ((currentItem == 0 && offset == 0 && y > 0) || (currentItem == items.size() - 1 && offset == 0 && y < 0)) {
				scroller.forceFinished(true);
			}
			if (scroller.isFinished()) {
				// After a fling or snap ends, justify snaps again or, once offset is 0, reports
				// that scrolling has finished.
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			// Touches are still consumed but do nothing while there is no adapter or the view is
			// disabled.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Stops a scrolling parent from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		detector.onTouchEvent(event);
		// A plain drag is snapped on release; after a fling, the snap comes from computeScroll
		// instead.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0;
		for (View v : items) {
			w = Math.max(w, v.getMeasuredWidth());
		}
		// The height fits visibleItems rows, for example 5 × 40 = 200.
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), top = (getHeight() - itemHeight) / 2;
		// One extra item on each side covers partly scrolled rows. For example, visibleItems 5 and
		// currentItem 10 draw items 7 to 13.
		int half = visibleItems / 2 + 1;
		for (int i = Math.max(0, currentItem - half); i <= Math.min(items.size() - 1, currentItem + half); i++) {
			View v = items.get(i);
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, itemHeight);
			canvas.save();
			canvas.translate(0, top + (i - currentItem) * itemHeight + offset);
			v.draw(canvas);
			canvas.restore();
		}
		// The two lines mark the band the current item sits in when offset is 0.
		canvas.drawLine(0, top, w, top, linePaint);
		canvas.drawLine(0, top + itemHeight, w, top + itemHeight, linePaint);
	}
}
