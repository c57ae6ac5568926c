/*
 * Signer that leaves the header map untouched, so requests go out unsigned; it fits anywhere a
 * QQSDKUserAuthSigner is expected.
 */
package com.qq.tools.userSystem.infra;

import java.util.Map;

public final class NoOpUserAuthSigner implements QQSDKUserAuthSigner {
    @Override
    public void appendSignHeaders(
            String method,
            String baseUrl,
            String path,
            Map<String, String> query,
            String body,
            Map<String, String> headers
    ) {
        // 不做签名
    }
}
