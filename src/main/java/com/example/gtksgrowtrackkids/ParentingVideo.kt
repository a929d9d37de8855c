/*
 * Describes one parenting video: title, speaker, age group, category, duration text, YouTube id
 * and description.
 */
package com.example.gtksgrowtrackkids

data class ParentingVideo(
    val id: Long,
    val title: String,
    val speaker: String,
    val ageGroup: String,
    val category: String,
    val duration: String,
    val youtubeId: String,
    val description: String
)
