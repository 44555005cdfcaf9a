// Stand-in for the MSA device-id SDK's MdidSdkHelper: certificate check and id lookup. The OAID is the device's
// Settings.Secure.ANDROID_ID; VAID and AAID are hashes of it with the package name. Ids come back asynchronously.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MdidSdkHelper {
    /** The ids will be delivered later through the listener. */
    public static final int INIT_INFO_RESULT_DELAY = 1008614;
    /** No valid certificate was initialised; the listener is not called. */
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static volatile boolean certInitialized;
    private static volatile long globalTimeout;

    public static boolean InitCert(Context context, String pem) {
        // Only checks that the text looks like a PEM certificate, whereas the MSA SDK verifies the
        // certificate against the app.
        certInitialized = !TextUtils.isEmpty(pem) && pem.contains("BEGIN CERTIFICATE");
        return certInitialized;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
        // The timeout is stored but never applied here, whereas the MSA SDK uses it to bound the
        // wait for ids.
        globalTimeout = timeoutMillis;
    }

    public static int InitSdk(Context context, boolean isGetOAID, final com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        if (!certInitialized) {
            return INIT_ERROR_CERT_ERROR;
        }
        final Ids ids = Ids.read(context);
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(ids.isSupported(), ids);
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }

    public static int InitSdk(Context context, boolean isGetOAID, final com.bun.supplier.IIdentifierListener listener) {
        final Ids ids = Ids.read(context);
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(ids.isSupported(), ids);
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The ids read from the device; all "" (and not supported) when the device has no ANDROID_ID. */
    private static final class Ids implements com.bun.supplier.IdSupplier, com.bun.miitmdid.interfaces.IdSupplier {
        final String oaid;
        final String vaid;
        final String aaid;

        private Ids(String oaid, String vaid, String aaid) {
            this.oaid = oaid;
            this.vaid = vaid;
            this.aaid = aaid;
        }

        @Override
        public boolean isSupported() {
            return !oaid.isEmpty();
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public String getVAID() {
            return vaid;
        }

        @Override
        public String getAAID() {
            return aaid;
        }

        static Ids read(Context context) {
            // The OAID here is simply the ANDROID_ID, unlike the MSA SDK, which asks the device
            // maker's id service.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                return new Ids("", "", "");
            }
            String pkg = context.getPackageName();
            return new Ids(androidId,
                    sha256("vaid|" + androidId + "|" + pkg).substring(0, 32),
                    sha256("aaid|" + androidId + "|" + pkg).substring(0, 32));
        }

        private static String sha256(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
