/*
 * Steps the request tier upward. Requests start at LOW, each successful load moves LOW to MEDIUM
 * and MEDIUM to HIGH, and HIGH stays HIGH. A null tier reads as MEDIUM, so promoting null yields
 * HIGH.
 */
package com.qq.tools.admob;

public final class AdmobTierProgression {
  private AdmobTierProgression() {
  }

  public static AdmobValueTier safeTier(AdmobValueTier currentTier) {
    return currentTier == null ? AdmobValueTier.MEDIUM : currentTier;
  }

  public static AdmobValueTier initialRequestTier() {
    return AdmobValueTier.LOW;
  }

  public static AdmobValueTier nextRequestTierAfterLoaded(AdmobValueTier currentTier) {
    return promoteAfterLoaded(currentTier);
  }

  public static AdmobValueTier promoteAfterLoaded(AdmobValueTier currentTier) {
    switch (safeTier(currentTier)) {
      case LOW:
        return AdmobValueTier.MEDIUM;
      case MEDIUM:
        return AdmobValueTier.HIGH;
      case HIGH:
      default:
        return AdmobValueTier.HIGH;
    }
  }
}
