package com.qq.tools.obtainconfig.configBean;

/**
 * The "tools" block of sdk_config. No key of it is read by the SDK yet, so it is parsed as an
 * empty object.
 */
public class Tools {
}
