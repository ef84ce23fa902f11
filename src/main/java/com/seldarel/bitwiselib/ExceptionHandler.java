package com.seldarel.bitwiselib;

import android.app.Activity;
import android.util.Log;

/**
 * Default handler for exceptions no thread catches: logs them with the activity that installed it,
 * then hands them on to the handler that was in place before (which ends the process on Android).
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String source;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Activity activity) {
        source = activity.getClass().getName();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        previous = current instanceof ExceptionHandler ? ((ExceptionHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("ExceptionHandler", source + ": uncaught exception in thread " + thread.getName(), e);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
