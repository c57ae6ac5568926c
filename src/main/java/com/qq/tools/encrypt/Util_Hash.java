/*
 * Turns a string into a hex id of a requested length: MD5 over the string's bytes, written as an
 * unsigned hex number, left-padded with zeros up to length, then cut to the first length
 * characters. Empty or null input returns null.
 */
package com.qq.tools.encrypt;

import android.text.TextUtils;

import com.qq.tools.Util_Loggers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util_Hash {


    public static String generateUniqueId(String baseString, int length) {
        if (TextUtils.isEmpty(baseString))return null;

        MessageDigest digest = null;
        StringBuilder hexString = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] encodedHash = digest.digest(baseString.getBytes());
            BigInteger number = new BigInteger(1, encodedHash);
            hexString = new StringBuilder(number.toString(16));
            // Padding happens only when the hex text is shorter than length; MD5 gives at most 32
            // hex digits, so any larger length gets leading zeros.
            while (hexString.length() < length) {
                hexString.insert(0, "0");
            }
        } catch (NoSuchAlgorithmException e) {
            Util_Loggers.LogE("Failed to generate unique identifier: {}", e.getMessage());
        }
        return hexString.toString().substring(0, length);
    }

}
