package com.jalmebex.api.utils;

/**
 * An event passed to BaseFragment.onEventMainThread.
 */
public class Event {
}
