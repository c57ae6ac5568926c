/*
 * Reads the three tier placement ids for rewarded or interstitial ads from a JSON config. For each
 * tier it looks first in an object keyed by the channel code, then in a "default" object, then in
 * the root itself. Within each node it tries alias keys in order, and the first non-empty,
 * whitespace-free string wins. Wrong-typed values and ids with inner whitespace are logged and
 * skipped, never thrown. A bad config therefore yields empty ids, which fillMissingWithDefault can
 * fill.
 */
package com.qq.tools.admob;

import com.qq.tools.Util_Loggers;

import java.util.Locale;

import org.json.JSONObject;

public final class AdmobTierPlacementParser {
  private static final TierKeys REWARD_KEYS =
      new TierKeys(
          new String[] {"rv1", "rv_high", "high", "rewardId1"},
          new String[] {"rv2", "rv_medium", "medium", "rewardId2"},
          new String[] {"rv3", "rv_low", "low", "rewardId3"});

  /**
   * Interstitial aliases end with rv1 to rv3, so rewarded-only configs also fill the interstitial
   * tiers. Precedence is per node: a country rv1 still beats a default in1.
   */
  private static final TierKeys INTER_KEYS =
      new TierKeys(
          new String[] {"in1", "inter1", "iv1", "inter_high", "high", "interId1", "rv1"},
          new String[] {"in2", "inter2", "iv2", "inter_medium", "medium", "interId2", "rv2"},
          new String[] {"in3", "inter3", "iv3", "inter_low", "low", "interId3", "rv3"});

  private AdmobTierPlacementParser() {
  }

  public static AdmobTierPlacementIds parseRewardTierIds(
      JSONObject root, String channelCode, String source) {
    return parseTierIds(root, channelCode, source, REWARD_KEYS);
  }

  public static AdmobTierPlacementIds parseInterTierIds(
      JSONObject root, String channelCode, String source) {
    return parseTierIds(root, channelCode, source, INTER_KEYS);
  }

  /**
   * Returns a new set in which each empty tier takes the trimmed fallback. Ids ("a", "", "") with
   * fallback "d" give ("a", "d", "d"). A null set is treated as all empty.
   */
  public static AdmobTierPlacementIds fillMissingWithDefault(
      AdmobTierPlacementIds tierIds, String fallbackId) {
    String normalizedFallbackId = AdmobTierPlacementIds.safePlacementId(fallbackId);
    if (tierIds == null) {
      tierIds = AdmobTierPlacementIds.empty();
    }

    return new AdmobTierPlacementIds(
        firstNonEmpty(tierIds.highId, normalizedFallbackId),
        firstNonEmpty(tierIds.mediumId, normalizedFallbackId),
        firstNonEmpty(tierIds.lowId, normalizedFallbackId));
  }

  /**
   * Returns null when the key is absent, JSON null, or of another type; only the last case is
   * logged.
   */
  public static JSONObject optObjectField(JSONObject root, String key, String source) {
    if (root == null || isEmpty(key)) {
      return null;
    }

    Object rawValue = root.opt(key);
    if (rawValue == null || JSONObject.NULL.equals(rawValue)) {
      return null;
    }

    if (rawValue instanceof JSONObject) {
      return (JSONObject) rawValue;
    }

    logTypeError(source, key, "object", rawValue);
    return null;
  }

  private static AdmobTierPlacementIds parseTierIds(
      JSONObject root, String channelCode, String source, TierKeys keys) {
    if (root == null || keys == null) {
      return AdmobTierPlacementIds.empty();
    }

    // A missing country node is fine: getStringValue returns empty for a null node, so lookup
    // moves on to default and root.
    JSONObject countryObj = findCountryNode(root, channelCode, source);
    JSONObject defaultObj = optObjectField(root, "default", source);

    String highId =
        firstNonEmpty(
            getStringValue(countryObj, source, "country", keys.highKeys),
            getStringValue(defaultObj, source, "default", keys.highKeys),
            getStringValue(root, source, "root", keys.highKeys));
    String mediumId =
        firstNonEmpty(
            getStringValue(countryObj, source, "country", keys.mediumKeys),
            getStringValue(defaultObj, source, "default", keys.mediumKeys),
            getStringValue(root, source, "root", keys.mediumKeys));
    String lowId =
        firstNonEmpty(
            getStringValue(countryObj, source, "country", keys.lowKeys),
            getStringValue(defaultObj, source, "default", keys.lowKeys),
            getStringValue(root, source, "root", keys.lowKeys));

    return new AdmobTierPlacementIds(highId, mediumId, lowId);
  }

  /**
   * Tries the upper-cased code, then the code as given, so "us" matches a "US" object or else a
   * "us" one. The second lookup is skipped when both spellings are equal, which avoids logging the
   * same type error twice.
   */
  private static JSONObject findCountryNode(
      JSONObject root, String channelCode, String source) {
    String rawCode = AdmobTierPlacementIds.safePlacementId(channelCode);
    if (isEmpty(rawCode)) {
      return null;
    }

    String upperCode = rawCode.toUpperCase(Locale.ROOT);
    JSONObject countryObj = optObjectField(root, upperCode, source);
    if (countryObj != null || upperCode.equals(rawCode)) {
      return countryObj;
    }

    return optObjectField(root, rawCode, source);
  }

  private static String getStringValue(
      JSONObject node, String source, String path, String... keys) {
    if (node == null || keys == null) {
      return "";
    }

    for (String key : keys) {
      if (isEmpty(key)) {
        continue;
      }

      Object rawValue = node.opt(key);
      if (rawValue == null || JSONObject.NULL.equals(rawValue)) {
        continue;
      }

      // A number or object under an id key is logged with its dotted path, such as "country.rv1",
      // and the next alias is tried.
      if (!(rawValue instanceof String)) {
        logTypeError(source, path + "." + key, "string", rawValue);
        continue;
      }

      String value = AdmobTierPlacementIds.safePlacementId((String) rawValue);
      if (value.isEmpty()) {
        continue;
      }

      // Inner whitespace, as in "ab cd", disqualifies the key. Leading and trailing spaces were
      // already trimmed and are accepted.
      if (containsWhitespace(value)) {
        logInvalidValue(source, path + "." + key, "contains whitespace");
        continue;
      }

      if (!value.isEmpty()) {
        return value;
      }
    }

    return "";
  }

  /**
   * Argument order sets precedence, so callers pass country, default, root in that order.
   */
  private static String firstNonEmpty(String... values) {
    if (values == null) {
      return "";
    }

    for (String value : values) {
      String normalized = AdmobTierPlacementIds.safePlacementId(value);
      if (!normalized.isEmpty()) {
        return normalized;
      }
    }

    return "";
  }

  private static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  private static boolean containsWhitespace(String value) {
    if (value == null) {
      return false;
    }

    for (int i = 0; i < value.length(); i++) {
      if (Character.isWhitespace(value.charAt(i))) {
        return true;
      }
    }

    return false;
  }

  private static void logTypeError(
      String source, String path, String expected, Object actualValue) {
    Util_Loggers.LogE(
        "admob tier ids type error source="
            + source
            + ", path="
            + path
            + ", expected="
            + expected
            + ", actual="
            + (actualValue == null ? "null" : actualValue.getClass().getSimpleName()));
  }

  private static void logInvalidValue(String source, String path, String reason) {
    Util_Loggers.LogE(
        "admob tier ids invalid value source="
            + source
            + ", path="
            + path
            + ", reason="
            + reason);
  }

  /**
   * Three alias lists, one per tier; earlier keys win within a node.
   */
  private static class TierKeys {
    final String[] highKeys;
    final String[] mediumKeys;
    final String[] lowKeys;

    TierKeys(String[] highKeys, String[] mediumKeys, String[] lowKeys) {
      this.highKeys = highKeys;
      this.mediumKeys = mediumKeys;
      this.lowKeys = lowKeys;
    }
  }
}
