/*
 * Signs outgoing auth requests with HMAC-SHA256 by adding signature, nonce and timestamp headers
 * to the caller's header map. appendSignHeaders joins the upper-cased method, path, canonical
 * query, a fresh nonce, a timestamp in seconds and the body with newlines, then signs that string
 * with the configured secret. The base URL takes no part in the signature. The call has to happen
 * before the header map is handed to the network layer, which copies headers when it builds the
 * request.
 */
package com.qq.tools.userSystem.infra;

import android.net.Uri;
import android.util.Base64;

import com.qq.tools.Util_Loggers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacUserAuthSigner implements QQSDKUserAuthSigner {

    private static final String ALG = "HmacSHA256";
    private static final String DEFAULT_SECRET = "REPLACE_WITH_SIGNING_SECRET";

    private final String secret;

    public HmacUserAuthSigner() {
        this.secret = DEFAULT_SECRET;
    }

    public HmacUserAuthSigner(String secret) {
        // A null or blank secret falls back to the default, so the field is never null.
        this.secret = secret == null || secret.trim().isEmpty() ? DEFAULT_SECRET : secret;
    }

    @Override
    public void appendSignHeaders(
            String method,
            String baseUrl,
            String path,
            Map<String, String> query,
            String body,
            Map<String, String> headers
    ) {
		if (secret.trim().isEmpty()) return;

        // A 32-character hex nonce, the UUID string with its four dashes removed, new on every
        // call.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // Unix time in whole seconds, truncated; for example 12345 ms gives "12".
        String ts = String.valueOf(System.currentTimeMillis() / 1000L);
        String canonicalQuery = canonicalQuery(query);
        String normalizedBody = body;

        // Field order and the newline separators fix the signed bytes. A null body adds an empty
        // last field, so the string then ends with the timestamp and a newline.
        String signTarget = method.toUpperCase() + "\n"
                + path + "\n"
                + canonicalQuery + "\n"
                + nonce + "\n"
                + ts + "\n"
                + (normalizedBody != null ? normalizedBody : "");
        // Becomes an empty string if the Mac cannot be set up, and that empty value is still put
        // into the header.
        String sign = hmacHex(signTarget, secret);

        // put overwrites any existing headers with these names.
        headers.put("X-Signature", sign);
        headers.put("X-Nonce", nonce);
        headers.put("X-Timestamp", ts);

        // Logs only counts, lengths and the timestamp, not the signature, nonce or body text.
        Util_Loggers.LogD(
                "UserAuthSign",
                "method=" + method.toUpperCase()
                + ", path=" + path
                + ", queryCount=" + (query == null ? 0 : query.size())
                + ", ts=" + ts
                + ", bodyPresent=" + (normalizedBody != null && !normalizedBody.isEmpty())
                + ", bodyLength=" + (normalizedBody != null ? normalizedBody.length() : 0)
        );
    }

    /**
     * Keys are sorted by natural String order and left unencoded. A key with a null value is left
     * out, as the network leaves it out of the URL, and each value is Uri-encoded, so
     * {b="x y", a=null} gives "b=x%20y".
     */
    private static String canonicalQuery(Map<String, String> query) {
        // A null or empty map gives an empty string, which leaves an empty line in the signed
        // string.
        if (query == null || query.isEmpty()) return "";

        List<String> keys = new ArrayList<>(query.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = query.get(key);
            if (value == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(key).append('=').append(Uri.encode(value));
        }
        return sb.toString();
    }

    private static String hmacHex(String msg, String secret) {
        try {
            // A new Mac is created on each call, so no Mac state is shared between calls or
            // threads.
            Mac mac = Mac.getInstance(ALG);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), ALG));
            byte[] digest = mac.doFinal(msg.getBytes(StandardCharsets.UTF_8));
            // Returns the 32-byte digest as standard Base64 on one line, 44 characters with
            // padding.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Throwable t) {
            return "";
        }
    }
}
