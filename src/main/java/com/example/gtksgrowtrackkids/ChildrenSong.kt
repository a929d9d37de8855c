/*
 * Holds one song's fields as read from a row of the children_songs table.
 */
package com.example.gtksgrowtrackkids

data class ChildrenSong(
    val id: Long,
    val title: String,
    val composer: String,
    val category: String,
    val youtubeId: String,
    val lyrics: String,
    val melodyNotes: String
)
