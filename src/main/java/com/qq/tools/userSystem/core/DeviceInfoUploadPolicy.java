/*
 * Decides whether a device-info upload has enough valid push data to be sent.
 */
package com.qq.tools.userSystem.core;

final class DeviceInfoUploadPolicy {
    private DeviceInfoUploadPolicy() {}

    /**
     * Accepts a valid permission status, or a token together with a provider. A status outside
     * granted, denied and unknown fails, as does a token without a provider. For example ("t",
     * null, "p") is true, ("t", "granted", null) is false, and all-blank input is false.
     */
    static boolean isValid(String pushToken, String permissionStatus, String provider) {
        boolean hasToken = notBlank(pushToken);
        boolean hasPermission = notBlank(permissionStatus);
        boolean hasProvider = notBlank(provider);
        if (hasPermission && !isValidPermissionStatus(permissionStatus)) return false;
        if (hasToken && !hasProvider) return false;
        return hasPermission || hasToken && hasProvider;
    }

    private static boolean isValidPermissionStatus(String value) {
        return "granted".equals(value) || "denied".equals(value) || "unknown".equals(value);
    }

    private static boolean notBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
