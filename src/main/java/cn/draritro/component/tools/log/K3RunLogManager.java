/*
 * Keeps an application context so it can append timestamped lines to k3_run.log under
 * getFilesDir(). write builds the stamped line on the caller's thread and hands the append to
 * K3ThreadManager's single worker, so lines reach the file in call order. Each append creates the
 * parent directory if needed, opens the file in append mode, and closes it again. A write failure
 * only produces a logcat warning.
 */
package cn.draritro.component.tools.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.draritro.component.tools.thread.K3ThreadManager;

/**
 * Appends log lines with a timestamp to files/k3_run.log in the app's storage, on a background
 * thread. Lines written before a context is set are dropped.
 */
public class K3RunLogManager {

    private static final String FILE_NAME = "k3_run.log";

    /**
     * Volatile, so a context set on one thread is seen by write calls on other threads.
     */
    private static volatile Context context;

    public static void setContext(Context ctx) {
        if (ctx == null) {
            return;
        }
        // Keeps the application context where there is one, so a passed activity is not held;
        // otherwise it falls back to ctx itself.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /**
     * The run-log file, or null while no context is set.
     */
    public static File getLogFile() {
        Context ctx = context;
        if (ctx == null) {
            return null;
        }
        return new File(ctx.getFilesDir(), FILE_NAME);
    }

    public static void write(String line) {
        final File file = getLogFile();
        if (file == null) {
            return;
        }
        // The time is stamped when write is called, not when the worker appends. A new formatter
        // per call means no formatter is shared across threads.
        final String stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .format(new Date()) + " " + line + "\n";
        K3ThreadManager.get().execute(new Runnable() {
            @Override
            public void run() {
                append(file, stamped);
            }
        });
    }

    /**
     * Synchronized on the class, so two appends never write into the file at the same moment.
     */
    private static synchronized void append(File file, String text) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            Log.w("K3Log", "run log write failed: " + e.getMessage());
        }
    }
}
