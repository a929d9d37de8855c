/*
 * Holds one growth measurement: age in months, weight, height, head circumference, a z-score, a
 * status and the recording date.
 */
package com.example.gtksgrowtrackkids

data class GrowthRecord(
    val id: Long,
    val ageMonths: Double, 
    val weightKg: Double,
    val heightCm: Double,
    val headCircCm: Double, 
    val zScore: Double,
    val status: String,
    val dateRecorded: String
)
