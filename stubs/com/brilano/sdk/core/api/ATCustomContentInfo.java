// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

/** A candidate for ATSDKGlobalSetting.customContentReviewResult: a placement or a plain price. */
public class ATCustomContentInfo {
    private final boolean byPlacement;
    private final String placementId;
    private final double price;
    private final Object customContentObject;
    private ATAdInfo adInfo;

    public ATCustomContentInfo(String placementId, Object customContentObject) {
        this.byPlacement = true;
        this.placementId = placementId;
        this.price = 0;
        this.customContentObject = customContentObject;
    }

    public ATCustomContentInfo(double price, Object customContentObject) {
        this.byPlacement = false;
        this.placementId = null;
        this.price = price;
        this.customContentObject = customContentObject;
    }

    public Object getCustomContentObject() {
        return customContentObject;
    }

    /** For a placement entry, its best ready ad at review time. */
    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    double review() {
        if (!byPlacement) {
            return price;
        }
        adInfo = ATAdCache.status(placementId).getATTopAdInfo();
        return adInfo == null ? 0 : adInfo.getEcpm();
    }

    @Override
    public String toString() {
        return "ATCustomContentInfo{" + (byPlacement ? "placementId=" + placementId + ", adInfo=" + adInfo : "price=" + price)
                + ", content=" + customContentObject + "}";
    }
}
