/*
 * Wraps whatever adapter is set in a BaseAdapter that puts each item view inside a SwipeRow, with
 * a menu built by the SwipeMenuCreator to its right. On a down event, onInterceptTouchEvent
 * remembers the touch point and the row under it and closes any other open row. Once a move is
 * horizontal beyond the touch slop, the list takes the gesture. onTouchEvent then slides that row
 * with the finger and, on up or cancel, snaps it fully open or closed at half the menu width.
 * mTouchRow, mDownOffset, mSliding and mOpenRow carry this state between the two methods.
 */
package com.dorlanor.custom.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * ListView whose rows slide left to show a menu made by the SwipeMenuCreator.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    /**
     * The system's scaled touch slop in pixels; a horizontal move shorter than this does not count
     * as a swipe.
     */
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDownOffset;
    private boolean mSliding;
    /**
     * mTouchRow is the row under the latest down event. mOpenRow is the row left open after the
     * last swipe, so at most one row stays open.
     */
    private SwipeRow mTouchRow, mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            {
                // Forwards change events from the inner adapter, so the ListView, which observes
                // only the wrapper, still refreshes when the data changes.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView can only come from this wrapper, which hands out SwipeRows alone, so
                // the cast holds; it is null when there is nothing to reuse.
                SwipeRow row = (SwipeRow) convertView;
                // The row's old content is passed as convertView so the inner adapter can rebind
                // it instead of inflating a new view.
                View content = adapter.getView(position, row == null ? null : row.content, parent);
                // A row is reused only if the inner adapter returned the very view it already
                // wraps. Otherwise a new row, with a freshly created menu, is built around the new
                // content.
                if (row == null || row.content != content) {
                    row = new SwipeRow(content);
                }
                row.position = position;
                // Recycled rows start closed, so an open offset never carries over to another
                // item.
                row.setOffset(0);
                return row;
            }
        });
    }

    /**
     * With a slop of 16 px, a move of dx 20 and dy 10 is horizontal; dx 20 and dy 25 is not, and
     * neither is dx 12.
     */
    private boolean isHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSliding = false;
            // pointToPosition gives -1 when no item is under the touch, and getChildAt then
            // returns null. A header or footer view is not a SwipeRow, so mTouchRow ends up null
            // in both cases.
            View v = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = v instanceof SwipeRow ? (SwipeRow) v : null;
            // The drag starts from the row's current offset, so dragging an open row continues
            // from its open position instead of jumping to closed.
            mDownOffset = mTouchRow == null ? 0 : mTouchRow.offset;
            // Touching anywhere other than the open row closes that row at once.
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchRow != null && isHorizontal(ev)) {
            // Returning true intercepts the gesture: the rest of it goes to this list's
            // onTouchEvent, and the child view receives a cancel.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchRow != null) {
            int action = ev.getAction();
            // Once mSliding is set, later moves keep sliding even if they turn vertical.
            if (action == MotionEvent.ACTION_MOVE && (mSliding || isHorizontal(ev))) {
                if (!mSliding) {
                    mSliding = true;
                    // A cancel copy is passed to ListView's own handling so it drops any pending
                    // click, long press or scroll for this gesture; the copy is then recycled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchRow.position);
                    }
                }
                // The offset is the starting offset plus the leftward travel. A down at x 300
                // moved to x 220 from an offset of 0 gives 80, which setOffset then clamps to the
                // menu width.
                mTouchRow.setOffset(mDownOffset + (int) (mDownX - ev.getX()));
                return true;
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSliding) {
                mSliding = false;
                // With a menu 200 px wide, an offset of 120 exceeds 100 and snaps open to 200; an
                // offset of 90 snaps closed to 0. The half width uses integer division.
                boolean open = mTouchRow.offset > mTouchRow.menuView.getMeasuredWidth() / 2;
                mTouchRow.setOffset(open ? mTouchRow.menuView.getMeasuredWidth() : 0);
                mOpenRow = open ? mTouchRow : null;
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeEnd(mTouchRow.position);
                }
                return true;
            }
        }
        // Taps, vertical scrolls and touches outside any row reach the normal ListView handling.
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view with the menu laid out just past its right edge. */
    private class SwipeRow extends ViewGroup {
        final View content;
        final LinearLayout menuView;
        final SwipeMenu menu = new SwipeMenu();
        /**
         * position is reset in getView each time the row is bound; offset is how many pixels the
         * content is shifted left.
         */
        int position, offset;

        SwipeRow(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            menuView = new LinearLayout(getContext());
            // With no creator set, the menu stays empty, menuView measures 0 wide, and setOffset
            // always clamps to 0, so the row can't open.
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                ImageView iv = new ImageView(getContext());
                iv.setBackground(items.get(i).getBackground());
                iv.setImageDrawable(items.get(i).getIcon());
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            // position is read when the click happens, so a reused row reports the
                            // item it currently shows.
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        setOffset(0);
                    }
                });
                menuView.addView(iv, new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(menuView);
        }

        void setOffset(int x) {
            // The offset is clamped to the range 0 to the menu's measured width. Before the first
            // measure that width is 0, so any offset becomes 0.
            offset = Math.max(0, Math.min(menuView.getMeasuredWidth(), x));
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content gets the list's width and an unspecified height, so its own content
            // decides the row height.
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = content.getMeasuredHeight();
            // The menu gets an unspecified width, so it measures to the sum of its item widths,
            // and exactly the content's height, so its buttons fill the row.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            // The content shifts left by offset and the menu starts at its right edge. With w 1080
            // and offset 200, the content spans -200 to 880 and the menu 880 to 1080.
            content.layout(-offset, 0, w - offset, b - t);
            menuView.layout(w - offset, 0, w - offset + menuView.getMeasuredWidth(), b - t);
        }
    }
}
