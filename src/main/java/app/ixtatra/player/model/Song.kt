/*
 * Immutable song record, Serializable so it can be put in a Bundle or Intent; duration is in
 * milliseconds, as formatDuration takes it directly.
 */
package app.ixtatra.player.model

import java.io.Serializable

data class Song(
    val id: Long,
    val title: String,
    val trackNumber: Int,
    val year: Int,
    val duration: Long,
    val data: String,
    val dateAdded: Long,
    val dateModified: Long,
    val size: Long,
    val albumId: Long,
    val albumName: String,
    val albumYear: Long,
    val artistName: String,
    val composer: String?,
    val genre: String?
) : Serializable
