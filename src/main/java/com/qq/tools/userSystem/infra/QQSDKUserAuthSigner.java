/*
 * Contract for adding signature headers to a request's header map from its method, path, query and
 * body.
 */
package com.qq.tools.userSystem.infra;

import java.util.Map;

public interface QQSDKUserAuthSigner {

    void appendSignHeaders(
            String method,
            String baseUrl,
            String path,
            Map<String, String> query,
            String body,
            Map<String, String> headers
    );
}
