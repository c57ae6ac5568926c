/*
 * Declares asset reads by a list of ids and asset changes by operation id, type and value, each
 * answering through an AssetCallbacks listener; the second operateUserAsset overload adds a reason
 * string.
 */
package com.qq.tools.userSystem.asset.api;

import java.util.List;

import org.json.JSONObject;

public interface QQSDKUserAssetManagerApi {

    public void getUserAssets(List<Long> assetIds, AssetCallbacks.QueryCallback callback);

    public void operateUserAsset(String operationId, Long assetId, String opType, Long value, JSONObject extendData, AssetCallbacks.OperateCallback callback);

    public void operateUserAsset(String operationId, Long assetId, String opType, Long value, JSONObject extendData, String reason, AssetCallbacks.OperateCallback callback);
}
