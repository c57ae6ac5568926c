package com.qq.tools.growthbook

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Waits 5 seconds, then tags the refresh reason with the retry number.
 */
private suspend fun scheduleRefreshRetry(nextRetry: Ref.IntRef) {
    delay(5_000)
    GrowthBookManager.startRefreshCacheAttempt("retry_${nextRetry.element}")
}
