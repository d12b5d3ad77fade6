package com.zenvevo.lime.core;

/**
 * Counts requests in flight: each enter() is matched by a leave(), and the runnable given to
 * notify runs once, as soon as none is pending (at once if none is).
 */
public class DispatchGroup {
    private int count;
    private Runnable runnable;

    public synchronized void enter() {
        count++;
    }

    public void leave() {
        synchronized (this) {
            count--;
        }
        runIfDone();
    }

    public void notify(Runnable runnable) {
        synchronized (this) {
            this.runnable = runnable;
        }
        runIfDone();
    }

    private void runIfDone() {
        Runnable toRun = null;
        synchronized (this) {
            if (count <= 0 && runnable != null) {
                toRun = runnable;
                runnable = null;
            }
        }
        if (toRun != null) {
            toRun.run();
        }
    }
}
