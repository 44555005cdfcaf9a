/*
 * A lazily created singleton that uses double-checked locking on a volatile field. It owns one
 * executor thread named "k3-worker" that runs tasks one at a time, first in first out. The thread
 * is a daemon, so it does not keep the process alive. Null runnables are ignored.
 */
package cn.draritro.component.tools.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on one background (daemon) thread, in the order it was handed in.
 */
public class K3ThreadManager {

    private static volatile K3ThreadManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "k3-worker");
        t.setDaemon(true);
        return t;
    });

    private K3ThreadManager() {
    }

    public static K3ThreadManager get() {
        if (instance == null) {
            synchronized (K3ThreadManager.class) {
                if (instance == null) {
                    instance = new K3ThreadManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }
}
