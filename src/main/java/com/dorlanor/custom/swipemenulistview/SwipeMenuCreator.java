/*
 * Declares a single callback, create, which receives the SwipeMenu to build.
 */
package com.dorlanor.custom.swipemenulistview;

public interface SwipeMenuCreator {
    public void create(SwipeMenu menu);
}
