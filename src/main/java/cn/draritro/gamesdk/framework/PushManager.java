/*
 * Prepares push notifications in two steps: initApp, at application start, creates the k3_push
 * notification channel named after the app on API 26 and above, and initActivity asks for
 * POST_NOTIFICATIONS on API 33 and above. Both return quietly on null input or an older API level.
 */
package cn.draritro.gamesdk.framework;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.log.K3Logger;

/**
 * Push set-up: the app's notification channel and, on Android 13+, the notification permission.
 */
public class PushManager {

    private static final String CHANNEL_ID = "k3_push";
    /**
     * The answer to the permission request reaches the activity's onRequestPermissionsResult with
     * this code.
     */
    private static final int REQUEST_CODE = 1010;

    private static volatile PushManager instance;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /** Creates the app's notification channel (API 26+). */
    public void initApp(Application application) {
        if (application == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = application.getSystemService(NotificationManager.class);
        if (manager == null) {
            K3Logger.e("PushManager: no NotificationManager");
            return;
        }
        // When the app name comes back empty, the package name becomes the channel's visible name.
        String name = K3FileHelper.getAppName(application);
        if (TextUtils.isEmpty(name)) {
            name = application.getPackageName();
        }
        // Creating a channel whose ID already exists does not add a second channel, so initApp may
        // run more than once.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
        K3Logger.d("PushManager: notification channel " + CHANNEL_ID + " created");
    }

    /** Asks for the notification permission when it is not granted (API 33+). */
    public void initActivity(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 33) {
            return;
        }
        // The request is made only while the permission is not granted; the result is not handled
        // in this class.
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            K3Logger.d("PushManager: requesting " + Manifest.permission.POST_NOTIFICATIONS);
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        }
    }
}
