// Stand-in for the Huawei AppGallery Connect AGConnectServicesConfig: a config built from a context,
// over which overlayWith lays the content of a config stream (read once, in full).
package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {
    private static final String TAG = "AGConnectConfig";
    private final Context context;
    private String overlay;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }

    public void overlayWith(LazyInputStream lazyInputStream) {
        Context ctx = lazyInputStream.getContext() != null ? lazyInputStream.getContext() : context;
        InputStream in = lazyInputStream.get(ctx);
        if (in == null) {
            Log.w(TAG, "overlayWith: no config stream");
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The content is kept only as raw text and never parsed, unlike AppGallery Connect,
            // which reads it as its JSON service configuration.
            overlay = out.toString(StandardCharsets.UTF_8.name());
            Log.i(TAG, "overlayWith: read " + overlay.length() + " chars");
        } catch (IOException e) {
            Log.w(TAG, "overlayWith: read failed", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
