/*
 * Wraps one tracker URL as a kotlinx-serializable value.
 */
package com.chartboost.chartboostmediationsdk.domain

import kotlinx.serialization.Serializable

@Serializable
data class ServerEventTracker (
    val url: String = "",
)
