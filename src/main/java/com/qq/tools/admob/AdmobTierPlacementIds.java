/*
 * Immutable holder for three placement ids, one per value tier. Every id is trimmed and null
 * becomes the empty string, so callers can use equals and isEmpty on the fields without null
 * checks.
 */
package com.qq.tools.admob;

public class AdmobTierPlacementIds {
  public final String highId;
  public final String mediumId;
  public final String lowId;

  public AdmobTierPlacementIds(String highId, String mediumId, String lowId) {
    this.highId = safePlacementId(highId);
    this.mediumId = safePlacementId(mediumId);
    this.lowId = safePlacementId(lowId);
  }

  public static AdmobTierPlacementIds empty() {
    return new AdmobTierPlacementIds("", "", "");
  }

  /**
   * True only when all three ids are empty; one non-empty tier is enough to make the set usable.
   */
  public boolean isEmpty() {
    return highId.isEmpty() && mediumId.isEmpty() && lowId.isEmpty();
  }

  @Override
  public String toString() {
    return "AdmobTierPlacementIds{"
        + "highId='" + highId + '\''
        + ", mediumId='" + mediumId + '\''
        + ", lowId='" + lowId + '\''
        + '}';
  }

  static String safePlacementId(String placementId) {
    return placementId == null ? "" : placementId.trim();
  }
}
