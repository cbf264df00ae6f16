package processing

import downloader.DownloadTask
import org.schabi.newpipe.extractor.stream.StreamInfo
import storage.StorageUtil
import java.io.File
import java.util.concurrent.Callable

/**
 * Moves a finished download from the task's folder into the download folder under the task's file name.
 */
class DownloadProcessor(
    private val task: DownloadTask,
    private val streamInfo: StreamInfo
) : Callable<DownloadProcessor.Result> {

    class Result(val scanMedia: Boolean, val dismissDialog: Boolean)

    override fun call(): Result {
        val source = task.file
        val target = File(StorageUtil.downloadDir(), task.fileNameHolder.fileName)
        if (!source.renameTo(target)) {
            source.copyTo(target, true)
            source.delete()
        }
        return Result(scanMedia = true, dismissDialog = true)
    }
}
