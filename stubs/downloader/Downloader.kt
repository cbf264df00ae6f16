// Stand-in for the download library under its build name (its API is not the served one):
// tasks queue in the dispatcher and download over HTTP on a worker thread, one at a time,
// reporting start, progress and end on the main thread.
package downloader

import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class FileNameHolder(var fileName: String)

enum class EndCause { COMPLETED, ERROR, CANCELED }

interface DownloadListener {
    fun taskStart(task: DownloadTask)
    fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long)
    fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?)
}

/** Downloads [url] into the folder [parentUri] as [fileName]; a higher priority runs first. */
class DownloadTask(
    val url: String,
    val parentUri: Uri,
    val priority: Int,
    fileName: String,
    val passIfAlreadyCompleted: Boolean,
    connectionCount: Int
) : Comparable<DownloadTask> {
    var listener: DownloadListener? = null
    val fileNameHolder = FileNameHolder(fileName)
    val file get() = File(parentUri.path!!, fileNameHolder.fileName)

    override fun compareTo(other: DownloadTask) = other.priority - priority
}

class Dispatcher {
    val pendingCount = AtomicInteger()
    val readyTasks = ArrayList<DownloadTask>()
    val runningTasks = ArrayList<DownloadTask>()
    val syncTasks = ArrayList<DownloadTask>()
    private val worker = Executors.newSingleThreadExecutor()
    private val mainThread = Handler(Looper.getMainLooper())

    fun isCompleted(task: DownloadTask) = task.passIfAlreadyCompleted && task.file.exists()

    fun hasConflict(task: DownloadTask, tasks: List<DownloadTask>) = tasks.any { it.file == task.file }

    @Synchronized
    fun addTask(task: DownloadTask) {
        readyTasks.add(task)
        worker.execute(::runNext)
    }

    private fun runNext() {
        // Takes the oldest ready task, so priority plays no part in the order. It runs the task
        // without checking passIfAlreadyCompleted. The download library's dispatcher orders ready
        // tasks by priority, runs several at once and can end the task of an already finished file
        // without downloading.
        val task = synchronized(this) { readyTasks.removeAt(0).also { runningTasks.add(it) } }
        val listener = task.listener
        mainThread.post { listener?.taskStart(task) }
        val error = try {
            download(task) { done, total -> mainThread.post { listener?.progress(task, done, total) } }
            null
        } catch (e: Exception) {
            task.file.delete()
            e
        }
        synchronized(this) { runningTasks.remove(task) }
        // Only COMPLETED or ERROR is reported here; no task is ever canceled.
        mainThread.post { listener?.taskEnd(task, if (error == null) EndCause.COMPLETED else EndCause.ERROR, error) }
    }

    private fun download(task: DownloadTask, progress: (Long, Long) -> Unit) {
        val connection = URL(task.url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            val total = connection.contentLengthLong
            task.file.parentFile?.mkdirs()
            connection.inputStream.use { input ->
                task.file.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        progress(done, total)
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }
}

class Downloader private constructor() {
    val dispatcher = Dispatcher()

    companion object {
        private val shared by lazy { Downloader() }

        @JvmStatic
        fun getInstance() = shared
    }
}
