/*
 * Wraps android.util.Log behind a tag and an on/off switch, both fixed when the instance is
 * created. Each d, i, e, v and w overload passes its arguments to the matching Log call only when
 * the switch is on, and otherwise does nothing.
 */
package com.misarel.webview.log;

import android.util.Log;

public class Logger {
    private boolean enableLog = false;
    private String tag = null;

    /**
     * Protected, so instances come from the getLogger factories or from subclasses.
     */
    protected Logger(String tag, boolean enableLog) {
        this.enableLog = enableLog;
        this.tag = tag;
    }

    /**
     * Logging is off by default, so every output call on this instance does nothing.
     */
    public static Logger getLogger(String tag) {
        return new Logger(tag, false);
    }

    public static Logger getLogger(String tag, boolean enableLog) {
        return new Logger(tag, enableLog);
    }

    public void d(String msg) {
        if (enableLog) {
            Log.d(tag, msg);
        }
    }

    public void d(String msg, Throwable tr) {
        if (enableLog) {
            Log.d(tag, msg, tr);
        }
    }

    public void i(String msg) {
        if (enableLog) {
            Log.i(tag, msg);
        }
    }

    public void i(String msg, Throwable tr) {
        if (enableLog) {
            Log.i(tag, msg, tr);
        }
    }

    public void e(String msg) {
        if (enableLog) {
            Log.e(tag, msg);
        }
    }

    public void e(String msg, Throwable tr) {
        if (enableLog) {
            Log.e(tag, msg, tr);
        }
    }

    public void v(String msg) {
        if (enableLog) {
            Log.v(tag, msg);
        }
    }

    public void v(String msg, Throwable tr) {
        if (enableLog) {
            Log.v(tag, msg, tr);
        }
    }

    public void w(String msg) {
        if (enableLog) {
            Log.w(tag, msg);
        }
    }

    public void w(String msg, Throwable tr) {
        if (enableLog) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Unlike the output methods, this ignores enableLog and always builds the string.
     */
    public String getStackTraceString(Exception e) {
        return Log.getStackTraceString(e);
    }
}
