// Stand-in helper for the Huawei account kit: whether an account has signed in on this device, and
// the account's ids, computed from the app's package name (a hash of it), never canned.
package com.huawei.hms.support.account;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceAccount {
    private static volatile boolean signedIn = false;

    private DeviceAccount() {
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    /** Marks the device signed in (a sign-in page result with status 0) or signed out (test hook). */
    public static void setSignedIn(boolean value) {
        signedIn = value;
    }

    /** Hex SHA-256 of the package name with a salt, the seed of every id of the account. */
    public static String hash(Context context, String salt) {
        return sha256Hex(salt + ":" + context.getPackageName());
    }

    public static String displayName(Context context) {
        return "HW-" + hash(context, "account").substring(0, 8);
    }

    public static String openId(Context context) {
        return "OID" + hash(context, "openId").substring(0, 24);
    }

    public static String unionId(Context context) {
        return "UID" + hash(context, "unionId").substring(0, 24);
    }

    public static String playerId(Context context) {
        // 15 hex digits fit a positive long; shown in decimal like a numeric player id.
        return String.valueOf(Long.parseLong(hash(context, "playerId").substring(0, 15), 16));
    }

    public static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
