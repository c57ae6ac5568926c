/*
 * Decides whether a channel list names one to three entries from topon, max and admob, one of them
 * admob. Each name is trimmed and lower-cased first, and null or unknown names are skipped without
 * failing the list.
 */
package com.qq.tools.admob;

import java.util.List;
import java.util.Locale;

public final class AdmobRqRequestOrderPolicy {
  private AdmobRqRequestOrderPolicy() {
  }

  public static boolean hasOneToThreeSupportedChannelsWithAdmob(List<String> channels) {
    if (channels == null || channels.isEmpty()) {
      return false;
    }

    boolean hasAdmob = false;
    int supportedChannelCount = 0;
    for (String channel : channels) {
      String normalized = normalizeChannel(channel);
      if (!isSupportedChannel(normalized)) {
        continue;
      }

      supportedChannelCount++;
      if ("admob".equals(normalized)) {
        hasAdmob = true;
      }
    }

    // Duplicates count separately. ["admob", "ADMOB", "max", "topon"] counts four supported
    // entries and returns false, even though only three distinct names appear.
    return hasAdmob && supportedChannelCount >= 1 && supportedChannelCount <= 3;
  }

  private static boolean isSupportedChannel(String channel) {
    return "topon".equals(channel)
        || "max".equals(channel)
        || "admob".equals(channel);
  }

  private static String normalizeChannel(String channel) {
    return channel == null ? "" : channel.trim().toLowerCase(Locale.ROOT);
  }
}
