/*
 * Holds the look of one swipe menu button. SwipeMenuListView reads the background, icon and width
 * when it builds a row's menu.
 */
package com.dorlanor.custom.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, icon and width in px.
 */
public class SwipeMenuItem {
    private Context mContext;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setIcon(int resId) {
        // Loads the drawable from the resources of the context given to the constructor.
        icon = mContext.getResources().getDrawable(resId);
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * The width is used directly as the button's layout width in pixels; left at 0, the button
     * takes no space.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
