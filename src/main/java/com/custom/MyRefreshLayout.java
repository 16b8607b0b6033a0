package com.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * SwipeRefreshLayout that also asks for more rows when the user pulls up at the end of its list.
 * It watches touches itself, so the list's own OnScrollListener stays free for the adapter.
 */
public class MyRefreshLayout extends SwipeRefreshLayout {

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener mOnLoadListener;
	private boolean isLoading;
	private float mDownY;
	private final int mTouchSlop;

	public MyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mDownY - ev.getY() > mTouchSlop && canLoad()) {
			isLoading = true;
			mOnLoadListener.onLoad();
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean canLoad() {
		if (mOnLoadListener == null || isLoading || isRefreshing()) {
			return false;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				AbsListView list = (AbsListView) getChildAt(i);
				return list.getCount() > 0 && list.getLastVisiblePosition() == list.getCount() - 1;
			}
		}
		return false;
	}
}
