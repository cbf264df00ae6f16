/*
 * Adapts the downloader's listener to a smaller Callback: taskStart becomes onStarted, byte
 * offsets become a percentage, and taskEnd is routed by its cause.
 */
package listener

import downloader.DownloadListener
import downloader.DownloadTask
import downloader.EndCause

/**
 * Turns the downloader's events into the callback's start, percent progress and end calls.
 */
class DownloadListenerAdapter(private val callback: Callback) : DownloadListener {

    interface Callback {
        fun onStarted(task: DownloadTask)
        fun onProgress(progress: Int)
        fun onCompleted(task: DownloadTask)
        fun onError(task: DownloadTask, ex: Exception)
        fun onCancelled(task: DownloadTask)
    }

    override fun taskStart(task: DownloadTask) = callback.onStarted(task)

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        // The percentage uses Long math before toInt, so large files don't overflow: 512 of 2048
        // bytes gives 25. An unknown or zero length reports nothing, which avoids division by
        // zero.
        if (totalLength > 0) callback.onProgress((currentOffset * 100 / totalLength).toInt())
    }

    /**
     * when is used as an expression, so a new EndCause value won't compile until it is handled. A
     * null real cause is replaced by a generic exception.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) = when (cause) {
        EndCause.COMPLETED -> callback.onCompleted(task)
        EndCause.CANCELED -> callback.onCancelled(task)
        EndCause.ERROR -> callback.onError(task, realCause ?: IllegalStateException("Download failed"))
    }
}
