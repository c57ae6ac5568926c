/*
 * Holds the two asset listeners, one for queries and one for operations, which share the same
 * shape of success flag, response text and TokenError.
 */
package com.qq.tools.userSystem.asset.api;

import com.qq.tools.userSystem.model.TokenError;

public final class AssetCallbacks {

    private AssetCallbacks() {
    }

    public interface QueryCallback {
        void onResult(boolean success, String responseText, TokenError error);
    }

    public interface OperateCallback {
        void onResult(boolean success, String responseText, TokenError error);
    }
}
