// Stand-in for the Pangle SDK (com.bytedance.sdk): not served; plain replacement that lets the project's code run.
package com.bytedance.sdk.openadsdk.core;

/** The ad page a web view belongs to, passed along with the scheme URIs it sends. */
public interface WebPageHost {
}
