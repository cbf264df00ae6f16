package storage

import android.os.Environment
import java.io.File

object StorageUtil {

    /** A song name split into [artist] and [title]; both null when the name has no "artist - title" form. */
    class SongName(val artist: String?, val title: String?)

    fun parseSongName(name: String): SongName {
        val parts = name.split(" - ", limit = 2).map { it.trim() }
        return if (parts.size == 2 && parts.all { it.isNotEmpty() }) SongName(parts[0], parts[1]) else SongName(null, null)
    }

    /** Where downloaded songs are kept. */
    fun downloadDir(): File =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).apply { mkdirs() }
}
