package com.zenvevo.lime.core;

/**
 * Counts requests in flight, whose answers all come on the main thread: each enter() is matched
 * by a leave(), and the runnable given to notify runs once, as soon as none is pending (at once if
 * none is).
 */
public class DispatchGroup {
    private int count;
    private Runnable runnable;

    public void enter() {
        count++;
    }

    public void leave() {
        count--;
        runIfDone();
    }

    public void notify(Runnable runnable) {
        this.runnable = runnable;
        runIfDone();
    }

    private void runIfDone() {
        if (count <= 0 && runnable != null) {
            Runnable toRun = runnable;
            runnable = null;
            toRun.run();
        }
    }
}
