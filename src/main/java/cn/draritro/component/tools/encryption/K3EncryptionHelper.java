/*
 * Hashes text with MD5 and spells the 16 digest bytes as 32 lower-case hex characters.
 */
package cn.draritro.component.tools.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class K3EncryptionHelper {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String encodeByMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first. Byte 0xA5 (-91) shifts to a sign-extended value that masks to
                // 0xa; its low nibble is 5, giving "a5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
