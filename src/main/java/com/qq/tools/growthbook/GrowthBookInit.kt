package com.qq.tools.growthbook

private suspend fun runGrowthBookInit() {
    // Trigger init flow.
    GrowthBookManager.attemptInit()
}
