/*
 * Static logging helpers that forward to android.util.Log only while isDebug is true. The
 * one-argument methods use the fixed tag "way"; the two-argument ones use the tag the caller
 * passes.
 */
package com.main;

import android.util.Log;

/**
 * 日志打印工具类，只负责日志信息的打印，打印哪些级别的信息，可通过logcat的工具来进行过滤<br>
 * 提供了简易的开关（{@link L#isDebug}）控制输出日志
 */
public class L {

    private final static String TAG = "way";

    /**
     * Public and mutable: setting it to false silences every method here for the whole process.
     */
    public static boolean isDebug = true;
    private L() {
        /* 禁止初始化 */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String log) {
        if(isDebug)
        Log.i(TAG, log);
    }

    public static void d(String log) {
        if(isDebug)
        Log.d(TAG,  log);
    }
    
    public static void e(String log) {
        if(isDebug)
        Log.e(TAG, log);
    }

    public static void v(String log) {
        if(isDebug)
        Log.v(TAG, log);
    }
    public static void i(String TAG,String log) {
        if(isDebug)
        Log.i(TAG, log);
    }

    public static void d(String TAG,String log) {
        if(isDebug)
        Log.d(TAG, log);
    }
    
    public static void e(String TAG,String log) {
        if(isDebug)
        Log.e(TAG, log);
    }

    public static void v(String TAG,String log) {
        if(isDebug)
        Log.v(TAG, log);
    }
}
