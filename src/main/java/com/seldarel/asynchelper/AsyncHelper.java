package com.seldarel.asynchelper;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs AsyncTasks in parallel. Several of the panel's listener tasks loop for the app's life, so
 * each task gets its own thread from an unbounded pool instead of AsyncTask's shared queue.
 */
public class AsyncHelper {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(EXECUTOR, params);
    }
}
