/*
 * Static wrappers over android.util.Log for five levels, each gated by LOG_ENABLE; because that
 * flag is a compile-time constant, setting it to false lets the compiler drop every call body.
 */
package com.example.administrator.isoftoa;

import android.util.Log;

public class Logger
{
    // 日志开关
    private static final boolean LOG_ENABLE = true;
    public static void v(String tag, String msg)
    {
        if (LOG_ENABLE)
            // 根据VERBOSE定义相应的输出等级
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        if (LOG_ENABLE)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        if (LOG_ENABLE)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg)
    {
        if (LOG_ENABLE)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        if (LOG_ENABLE)
            Log.e(tag, msg);
    }

}
