/*
 * String helpers: emptiness checks with and without trimming, and an MD5 hex digest of a string's
 * UTF-8 bytes.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description ：字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 空串或只有空白字符
     */
    public static boolean isStrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * MD5 摘要，32 位小写十六进制
     */
    public static String MD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0..255 so each byte gives exactly two
                // hex digits, e.g. -1 gives ff; the 16-byte digest yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // A missing MD5 algorithm or UTF-8 charset is reported as null, the same as null
            // input.
            return null;
        }
    }
}
