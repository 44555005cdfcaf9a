package cn.draritro.component.tools.thread;

import android.os.Handler;
import android.os.Looper;

public class K3MainThreadExecutor {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Posts the runnable to the main looper, also when called on the main thread.
     */
    public static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        MAIN.post(runnable);
    }
}
