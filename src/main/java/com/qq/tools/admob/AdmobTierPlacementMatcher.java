/*
 * Maps a platform placement id back to the value tier it was configured under. The incoming id and
 * each stored id are trimmed before comparison. An id shared by more than one tier cannot be
 * resolved: matchTier returns null for it and isAmbiguousTierPlacement reports it.
 * matchTierForRequest first lets the tier that made the request claim a shared id.
 */
package com.qq.tools.admob;

public final class AdmobTierPlacementMatcher {
  private AdmobTierPlacementMatcher() {
  }

  public static AdmobValueTier matchTier(
      AdmobTierPlacementIds tierIds, String platformPlacementId) {
    String normalizedPlacementId = AdmobTierPlacementIds.safePlacementId(platformPlacementId);
    if (tierIds == null || normalizedPlacementId.isEmpty()) {
      return null;
    }

    AdmobValueTier matchedTier = null;
    int matchCount = 0;
    if (normalizedPlacementId.equals(AdmobTierPlacementIds.safePlacementId(tierIds.highId))) {
      matchedTier = AdmobValueTier.HIGH;
      matchCount++;
    }
    if (normalizedPlacementId.equals(AdmobTierPlacementIds.safePlacementId(tierIds.mediumId))) {
      matchedTier = AdmobValueTier.MEDIUM;
      matchCount++;
    }
    if (normalizedPlacementId.equals(AdmobTierPlacementIds.safePlacementId(tierIds.lowId))) {
      matchedTier = AdmobValueTier.LOW;
      matchCount++;
    }

    // Example: high and medium both "x", low "y". Looking up "x" counts 2, so the result is null
    // rather than the last match, MEDIUM.
    return matchCount == 1 ? matchedTier : null;
  }

  public static AdmobValueTier matchTierForRequest(
      AdmobTierPlacementIds tierIds, String platformPlacementId, AdmobValueTier requestTier) {
    String normalizedPlacementId = AdmobTierPlacementIds.safePlacementId(platformPlacementId);
    if (tierIds == null || normalizedPlacementId.isEmpty()) {
      return null;
    }

    // This check runs before the ambiguity rule. With the same ids, a request made at MEDIUM for
    // "x" returns MEDIUM. If the requested tier's id differs, the plain unique match decides.
    if (requestTier != null
        && normalizedPlacementId.equals(getPlacementIdByTier(tierIds, requestTier))) {
      return requestTier;
    }

    return matchTier(tierIds, platformPlacementId);
  }

  public static boolean isAmbiguousTierPlacement(
      AdmobTierPlacementIds tierIds, String platformPlacementId) {
    String normalizedPlacementId = AdmobTierPlacementIds.safePlacementId(platformPlacementId);
    if (tierIds == null || normalizedPlacementId.isEmpty()) {
      return false;
    }

    int matchCount = 0;
    if (normalizedPlacementId.equals(AdmobTierPlacementIds.safePlacementId(tierIds.highId))) {
      matchCount++;
    }
    if (normalizedPlacementId.equals(AdmobTierPlacementIds.safePlacementId(tierIds.mediumId))) {
      matchCount++;
    }
    if (normalizedPlacementId.equals(AdmobTierPlacementIds.safePlacementId(tierIds.lowId))) {
      matchCount++;
    }
    return matchCount > 1;
  }

  /**
   * Callers pass a non-null tier, since a switch on null throws. Any constant not listed falls
   * back to the medium id.
   */
  private static String getPlacementIdByTier(
      AdmobTierPlacementIds tierIds, AdmobValueTier tier) {
    switch (tier) {
      case HIGH:
        return AdmobTierPlacementIds.safePlacementId(tierIds.highId);
      case MEDIUM:
        return AdmobTierPlacementIds.safePlacementId(tierIds.mediumId);
      case LOW:
        return AdmobTierPlacementIds.safePlacementId(tierIds.lowId);
      default:
        return AdmobTierPlacementIds.safePlacementId(tierIds.mediumId);
    }
  }
}
