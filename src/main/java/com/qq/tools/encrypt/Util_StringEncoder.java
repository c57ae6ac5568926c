package com.qq.tools.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Util_StringEncoder {

    /**
     * Base64 of the UTF-8 bytes, without line breaks, so values such as a purchase token or an
     * install referrer (which may hold '&', '=' and '%') reach the server intact inside JSON. The
     * server Base64-decodes them. null or "" gives "".
     */
    public static String stringEncode(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // Not a decoder: hidden strings are not revealed, the input is returned unchanged.
    public static String decodeString(String data) {
        return data;
    }

    // Not a decoder: the bits are returned as they are, in text form.
    public static String decodeString(boolean[] data) {
        return Arrays.toString(data);
    }
}
