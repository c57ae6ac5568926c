package com.qq.tools.growthbook

import com.qq.tools.ToolsUtil
import com.qq.tools.Util_Loggers
import kotlinx.coroutines.delay

private suspend fun startRefreshTimeoutWatchdog(reason: String, requestId: Long) {
    delay(60_000)

    // Only time out the request this watchdog was started for.
    val shouldHandleTimeout = synchronized(GrowthBookManager.refreshLock) {
        GrowthBookManager.refreshInFlight && GrowthBookManager.refreshRequestId == requestId
    }
    if (!shouldHandleTimeout) return

    if (ToolsUtil.debug) Util_Loggers.LogE("GB_REFRESH timeout 60000ms reason=$reason requestId=$requestId")
    GrowthBookManager.completeRefreshRequest(false, "timeout_60s:$reason")
}
