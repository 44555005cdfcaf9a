/*
 * Installs a process-wide default handler for uncaught exceptions that writes each crash as a text
 * report (time, thread, package, app version, stack) into filesDir/crash and then passes the crash
 * on to the handler that was installed before it. init must have run before a crash, because
 * writeReport needs the context that init keeps. config stores the report URL in the k3_crash
 * preferences and uploads every kept report at once. It reads the files and builds their JSON
 * bodies on the caller's thread, then posts them one by one on a K3ThreadManager thread, deleting
 * each file once its post returns without an exception.
 */
package cn.draritro.gamesdk.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.thread.K3ThreadManager;
import cn.draritro.gamesdk.fuse.http.FuseHttpClient;

/**
 * Keeps uncaught crashes as report files (filesDir/crash/) and sends them to the URL the game
 * configures.
 */
public class ErrorHandler {

    /**
     * Preferences file and key under which config keeps the last report URL it was given.
     */
    private static final String SP_NAME = "k3_crash";
    private static final String KEY_URL = "url";
    /**
     * Subfolder of filesDir that writeReport creates and fills and that sendReports lists.
     */
    private static final String DIR = "crash";

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread never sees a
     * partly constructed instance.
     */
    private static volatile ErrorHandler instance;

    /**
     * Set by init and null before it; while it is null, writeReport writes nothing.
     */
    private Context context;
    /**
     * The default handler found at install time; onCrash hands every crash on to it so the
     * platform's own crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler previous;
    /**
     * One fixed instance, so init can compare it by identity with the current default and never
     * install itself twice; a second install would make previous point at this handler and loop
     * forever.
     */
    private final Thread.UncaughtExceptionHandler handler = this::onCrash;

    private ErrorHandler() {
    }

    public static ErrorHandler getInstance() {
        if (instance == null) {
            synchronized (ErrorHandler.class) {
                if (instance == null) {
                    instance = new ErrorHandler();
                }
            }
        }
        return instance;
    }

    /** Installs this as the default handler for uncaught exceptions, keeping the previous one. */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept so that an activity passed in is not held for the life
        // of the process.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A repeated init leaves previous unchanged when this handler is already the default.
        if (current != handler) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        K3Logger.d("ErrorHandler installed");
    }

    /** Keeps the report URL and sends every kept report there on a background thread. */
    public void config(Context context, String url) throws JSONException {
        if (context == null || TextUtils.isEmpty(url)) {
            K3Logger.e("ErrorHandler config: no context or url");
            return;
        }
        // apply writes the URL in the background; sending the reports does not wait for it.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_URL, url).apply();
        sendReports(context, url);
    }

    private void onCrash(Thread thread, Throwable throwable) {
        // Any failure while writing is caught, so the crash is still forwarded to the previous
        // handler.
        try {
            writeReport(thread, throwable);
        } catch (Throwable t) {
            K3Logger.e("ErrorHandler could not write crash report: " + t);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private void writeReport(Thread thread, Throwable throwable) throws Exception {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        // One timestamp serves both the header and the file name, so a crash at millisecond 1234
        // is kept as crash_1234.txt.
        long now = System.currentTimeMillis();
        StringWriter stack = new StringWriter();
        PrintWriter pw = new PrintWriter(stack);
        throwable.printStackTrace(pw);
        pw.flush();

        StringBuilder sb = new StringBuilder();
        // Locale.US keeps the formatted digits ASCII whatever the device's locale is.
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now)))
                .append(" (").append(now).append(")\n");
        sb.append("thread: ").append(thread == null ? "" : thread.getName()).append('\n');
        sb.append("package: ").append(ctx.getPackageName()).append('\n');
        sb.append("version: ").append(version(ctx)).append('\n');
        sb.append("stack:\n").append(stack);

        File dir = new File(ctx.getFilesDir(), DIR);
        // mkdirs returns false when the folder cannot be created; the report is then dropped.
        if (!dir.exists() && !dir.mkdirs()) {
            K3Logger.e("ErrorHandler could not create " + dir);
            return;
        }
        File file = new File(dir, "crash_" + now + ".txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        K3Logger.e("ErrorHandler crash kept in " + file.getName());
    }

    private static String version(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // getLongVersionCode exists from API 28 on; older devices use the int versionCode.
            long code = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            return info.versionName + " (" + code + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    /** Builds the bodies of the kept reports here, then posts them on a background thread. */
    private void sendReports(Context context, String url) throws JSONException {
        // listFiles returns null when the folder does not exist or cannot be read, for example
        // before any crash was kept.
        File[] files = new File(context.getFilesDir(), DIR).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // Sorting by path puts reports in crash order as long as their millisecond counts have the
        // same number of digits.
        Arrays.sort(files);
        final List<File> reports = new ArrayList<>();
        final List<String> bodies = new ArrayList<>();
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            String text;
            try {
                // A file that cannot be read is skipped and stays on disk for the next config
                // call.
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                K3Logger.e("ErrorHandler could not read " + file.getName() + ": " + e);
                continue;
            }
            JSONObject body = new JSONObject();
            body.put("package", context.getPackageName());
            body.put("report", text);
            // The file's last-modified time in milliseconds is normally the moment writeReport
            // saved it.
            body.put("time", file.lastModified());
            reports.add(file);
            bodies.add(body.toString());
        }
        if (reports.isEmpty()) {
            return;
        }
        // reports and bodies are parallel lists: body i belongs to file i.
        K3ThreadManager.get().execute(() -> {
            for (int i = 0; i < reports.size(); i++) {
                File file = reports.get(i);
                if (!file.exists()) {
                    continue; // already sent by an earlier call
                }
                try {
                    FuseHttpClient.postJson(url, bodies.get(i));
                    // The file is deleted only after postJson returns, so a report whose post
                    // throws is kept and sent again by a later config.
                    if (!file.delete()) {
                        K3Logger.e("ErrorHandler could not delete " + file.getName());
                    }
                    K3Logger.d("ErrorHandler report sent: " + file.getName());
                } catch (Exception e) {
                    K3Logger.e("ErrorHandler report " + file.getName() + " not sent: " + e);
                }
            }
        });
    }
}
