/*
 * tick runs the task and then reposts itself on the main looper. The cancelled flag is checked
 * both before and after the task, so a cancel that happens during a run stops further posts.
 * cancel also removes any tick that is already queued.
 */
package cn.draritro.component.tools.schedule;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main looper every period, starting one period after construction, until
 * cancel().
 */
public class K3ScheduledWorker {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final long periodMs;
    private volatile boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            task.run();
            // Checked again because the task itself may have called cancel.
            if (!cancelled) {
                handler.postDelayed(this, periodMs);
            }
        }
    };

    public K3ScheduledWorker(Runnable task, long periodMs) {
        this.task = task;
        // The period is clamped to at least 1 ms: a period of 0 or less becomes 1.
        this.periodMs = Math.max(1, periodMs);
        handler.postDelayed(tick, this.periodMs);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }
}
