package com.qq.tools.admob;

/**
 * AdMob 三档价值。
 */
public enum AdmobValueTier {
  /**
   * Declared low to high, so ordinal and compareTo order follow value.
   */
  LOW,    // rv3/low 低价值档位
  MEDIUM, // rv2/medium 中价值档位
  HIGH    // rv1/high 高价值档位
}
