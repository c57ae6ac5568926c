/*
 * Turns a preferred JSON string into an AdStrategyConfig, or the fallback string if that fails,
 * and reports which text was used. The preferred text wins whenever Gson yields a non-null object.
 * A parse error or a null result moves on to the fallback. Result replaces a null config with an
 * empty one and a null string with "".
 */
package com.qq.tools.strategy;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qq.tools.Util_Loggers;

public final class AdStrategyConfigParser {

    private AdStrategyConfigParser() {
    }

    public static Result parseOrFallback(String preferredJson, String fallbackJson) {
        Gson gson = new Gson();
        try {
            AdStrategyConfig preferred = gson.fromJson(preferredJson, AdStrategyConfig.class);
            if (preferred != null) {
                return new Result(preferred, preferredJson);
            }
        } catch (Throwable t) {
            Util_Loggers.LogE("ad strategy preferred json parse failed: " + errorMessage(t));
        }

        try {
            return new Result(gson.fromJson(fallbackJson, AdStrategyConfig.class), fallbackJson);
        } catch (JsonSyntaxException t) {
            Util_Loggers.LogE("ad strategy fallback json parse failed: " + errorMessage(t));
            return new Result(new AdStrategyConfig(), fallbackJson);
        }
    }

    private static String errorMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        String message = t.getMessage();
        // The exception's class name is used when it has no message, so the log line still names
        // the error.
        return message == null ? t.getClass().getSimpleName() : message;
    }

    public static class Result {
        public final AdStrategyConfig config;
        public final String effectiveJson;

        Result(AdStrategyConfig config, String effectiveJson) {
            this.config = config == null ? new AdStrategyConfig() : config;
            this.effectiveJson = effectiveJson == null ? "" : effectiveJson;
        }
    }
}
