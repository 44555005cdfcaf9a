/*
 * Shows a long toast from any thread, doing nothing for a null context or empty text.
 */
package cn.draritro.component.tools.view.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class K3ToastUtils {

    /**
     * A long toast with the application context: at once on the main thread, else posted to it.
     */
    public static void showLong(Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is used when there is one, so the posted Runnable holds no
        // reference to the caller's context; the given context is the fallback when it is null.
        Context app = context.getApplicationContext();
        final Context ctx = app != null ? app : context;
        // Only the main thread shows the toast directly; any other thread posts it to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
