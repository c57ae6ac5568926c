package com.qq.tools.growthbook

import kotlinx.coroutines.delay

/**
 * Waits 5 seconds before making another init attempt.
 */
private suspend fun scheduleRetry() {
    delay(5_000)
    GrowthBookManager.attemptInit()
}
