/*
 * Reads the SDK configuration JSON, first from a raw resource named sdk_config and otherwise from
 * the asset sdk_config.json, and builds a UserTokenConfig from its base URL and the app package
 * name. Any failure yields a config with empty URLs instead of an exception.
 */
package com.qq.tools.userSystem.core;

import android.content.Context;

import com.qq.tools.userSystem.model.UserTokenConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public final class ConfigLoader {
    private ConfigLoader() {}

    public static UserTokenConfig load(Context context) {
        try {
            // getIdentifier returns 0 when no such raw resource exists, so only then is the asset
            // file opened.
            int resId = context.getResources().getIdentifier("sdk_config", "raw", context.getPackageName());
            InputStream inputStream = null;
            if (resId != 0) {
                inputStream = context.getResources().openRawResource(resId);
            }
            if (inputStream == null) {
                inputStream = context.getAssets().open("sdk_config.json");
            }

            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators; JSON treats line breaks as whitespace,
                    // so dropping them does not change the parsed object.
                    sb.append(line);
                }
            }
            JSONObject object = new JSONObject(sb.toString());
            String baseUrl = object.optString("userTokenBaseUrl", "");
            // The camelCase key wins, and the snake_case key is read only when the camelCase one
            // is missing or blank.
            if (baseUrl == null || baseUrl.trim().isEmpty()) {
                baseUrl = object.optString("user_token_base_url", "");
            }
            // The same base URL fills both URL arguments.
            return new UserTokenConfig(baseUrl, baseUrl, context.getPackageName());
        } catch (Throwable ignored) {
        }
        // Reached when neither file exists, reading fails or the text is not a JSON object.
        return new UserTokenConfig("", "", context.getPackageName());
    }
}
