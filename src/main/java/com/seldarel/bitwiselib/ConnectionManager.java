package com.seldarel.bitwiselib;

import java.util.ArrayList;

/**
 * Queue of HttpConnection requests: each runs on its own background thread, at most
 * MAX_CONNECTIONS at once; a request reports didComplete when done, which starts the next one.
 */
public class ConnectionManager {

    public static final int MAX_CONNECTIONS = 5;

    private static ConnectionManager instance;

    private final ArrayList<Runnable> active = new ArrayList<Runnable>();
    private final ArrayList<Runnable> queue = new ArrayList<Runnable>();

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public synchronized void push(Runnable runnable) {
        queue.add(runnable);
        startNext();
    }

    public synchronized void didComplete(Runnable runnable) {
        active.remove(runnable);
        startNext();
    }

    private void startNext() {
        if (!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
            Runnable next = queue.remove(0);
            active.add(next);
            new Thread(next).start();
        }
    }
}
