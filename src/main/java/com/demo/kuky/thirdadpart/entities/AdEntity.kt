/*
 * Pairs a defaulted position and max with a required list of AdUnit entries.
 */
package com.demo.kuky.thirdadpart.entities

data class AdEntity(
    val position: String = "",
    val max: Int = 0,
    val units: List<AdUnit>
)
