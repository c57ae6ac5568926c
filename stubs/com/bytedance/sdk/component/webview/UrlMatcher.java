// Stand-in for the Pangle SDK (com.bytedance.sdk): not served; plain replacement that lets the project's code run.
package com.bytedance.sdk.component.webview;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class UrlMatcher {
    private UrlMatcher() {
    }

    /** True when the URL contains one of the patterns, read as a regular expression or, if invalid, as plain text. */
    public static boolean matches(List<String> patterns, String url) {
        if (patterns == null || url == null) {
            return false;
        }
        for (String pattern : patterns) {
            try {
                if (Pattern.compile(pattern).matcher(url).find()) {
                    return true;
                }
            } catch (PatternSyntaxException e) {
                if (url.contains(pattern)) {
                    return true;
                }
            }
        }
        return false;
    }
}
