/*
 * Shows a bottom sheet that takes a stream URL from its arguments, loads the stream's info off the
 * main thread and downloads one of its audio streams. onViewCreated fetches StreamInfo, copies the
 * audio stream URLs into streams and calls downloadStream at index 0. Each download error moves on
 * to the next index until the list runs out. The task is queued straight onto the shared
 * Downloader dispatcher, and its listener drives the start/stop buttons and the progress bar. On
 * completion, DownloadProcessor runs in the background before onDownloadFinished scans the file
 * and may dismiss the sheet.
 */
package app.ixtatra.player.fragments.preview

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.buhane.player.R
import com.google.android.exoplayer2.j_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import databinding.FragmentPreviewDialogBinding

import downloader.DownloadTask
import downloader.Downloader

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.util.Collections

import listener.DownloadListenerAdapter

import media.ScanCompletedCallback

import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.stream.StreamInfo

import processing.DownloadProcessor

import storage.StorageUtil

import util.FragmentUtil

class PreviewDialogFragment : BottomSheetDialogFragment() {

    private var _binding: FragmentPreviewDialogBinding? = null
    /**
     * Non-null access to _binding, which throws NullPointerException if it is read before
     * onCreateView sets the binding.
     */
    private val binding get() = _binding!!
    private lateinit var url: String
    private lateinit var player: j_2
    private var downloadTask: DownloadTask? = null
    private lateinit var streamInfo: StreamInfo
    /**
     * Audio stream URLs in extractor order; the position argument of downloadStream is an index
     * into this list.
     */
    private val streams = arrayListOf<String>()
    /**
     * Holds the StreamInfo fetch so that onDestroy can dispose it and its callbacks no longer
     * reach this fragment.
     */
    private var infoDisposable: Disposable? = null

    /**
     * Builds a DownloadTask for streams[position], attaches the UI listener and adds the task to
     * the dispatcher's ready queue; nothing here waits for the download.
     */
    private fun downloadStream(view: View, position: Int) {
        val selectedStream = streams[position]
        val context = requireContext()
        // externalCacheDir is null when shared storage is unavailable, so the internal cache dir
        // is used instead.
        val mediaStorageDir = context.externalCacheDir ?: context.cacheDir
        val cacheDirUri = Uri.fromFile(mediaStorageDir)
        // If both artist and title parse, they are joined as "artist-title", and every run of
        // non-letters becomes one "_": "AC/DC-Back In Black" gives "AC_DC_Back_In_Black", and
        // "Track 2" gives "Track_".
        val dl = StorageUtil.parseSongName(streamInfo.name).let {
            if (it.artist != null && it.title != null) "${it.artist}-${it.title}".replace(Regex("[^a-zA-Z]+"), "_")
            else streamInfo.name.replace(Regex("[^a-zA-Z]+"), "_")
        }

        // The file is only used to build the name; onDownloadFinished rebuilds a path in
        // downloadDir from the task's fileNameHolder.
        val dlFile = File(
            StorageUtil.downloadDir(),
            "${dl}_muzzik.${MediaFormat.M4A.suffix}"
        )
        // Only the last path segment is handed to the task, e.g. "Song_Live__muzzik.m4a"; the
        // task's target directory is the cache dir held in cacheDirUri.
        val fileName = dlFile.name
        // Kept in the field so that onDownloadFinished can later read the task's file name.
        downloadTask = DownloadTask(
            selectedStream,
            cacheDirUri,
            30,
            fileName,
            false,
            1
        ).apply {
            listener = DownloadListenerAdapter(object : DownloadListenerAdapter.Callback {
                override fun onCompleted(task: DownloadTask) {
                    FragmentUtil.showToast(this@PreviewDialogFragment, R.string.processing, Toast.LENGTH_SHORT)
                    // DownloadProcessor runs on the io scheduler; its result chooses whether to
                    // scan and whether to dismiss, and any error it throws shows the extractor
                    // error and closes the sheet.
                    Single.fromCallable(DownloadProcessor(task, streamInfo))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onDownloadFinished(it.scanMedia, it.dismissDialog) },
                            { showErrorAndDismiss() })
                }

                override fun onError(task: DownloadTask, ex: Exception) {
                    // Falls back through the list: with 3 streams, an error on 0 tries 1 and then
                    // 2, and an error on 2 fails 2 < 2, so the load-failed toast shows.
                    if (position < streams.size - 1) {
                        downloadStream(view, position + 1)
                    } else {
                        FragmentUtil.showToast(this@PreviewDialogFragment, R.string.error_load_failed, Toast.LENGTH_LONG)
                        isCancelable = true
                    }
                }

                // Puts the controls back in their pre-start state, with the progress reset to 0 so
                // that a new start begins empty.
                override fun onCancelled(task: DownloadTask) {
                    binding.startButton.visibility = View.VISIBLE
                    binding.progressIndicator.visibility = View.GONE
                    binding.progressIndicator.progress = 0
                    binding.stopButton.visibility = View.GONE
                }

                override fun onProgress(progress: Int) {
                    binding.progressIndicator.progress = progress
                }

                override fun onStarted(task: DownloadTask) {
                    binding.startButton.visibility = View.GONE
                    binding.stopButton.visibility = View.VISIBLE
                    binding.progressIndicator.apply {
                        visibility = View.VISIBLE
                        progress = 0
                    }
                    // The sheet cannot be dismissed while a download runs; onDownloadFinished, or
                    // the last stream's error, sets it back to cancelable.
                    isCancelable = false
                }
            })
        }
        val task = downloadTask!!
        val dispatcher = Downloader.getInstance().dispatcher
        // pendingCount is raised before the lock and lowered after it, so it counts this call
        // while it waits on or runs inside the dispatcher lock.
        dispatcher.pendingCount.incrementAndGet()
        synchronized(dispatcher) {
            // Queue the task unless it is already finished or clashes with a queued or running one
            if (!dispatcher.isCompleted(task)
                && !dispatcher.hasConflict(task, dispatcher.readyTasks)
                && !dispatcher.hasConflict(task, dispatcher.runningTasks)
                && !dispatcher.hasConflict(task, dispatcher.syncTasks)
            ) {
                // addTask may leave readyTasks unchanged, so the size is compared and the list is
                // re-sorted by DownloadTask's natural order only when an entry was added.
                val size = dispatcher.readyTasks.size
                dispatcher.addTask(task)
                if (size != dispatcher.readyTasks.size) {
                    Collections.sort(dispatcher.readyTasks)
                }
            }
        }
        dispatcher.pendingCount.decrementAndGet()
    }

    private fun showErrorAndDismiss() {
        FragmentUtil.showToast(this, R.string.error_extractor, Toast.LENGTH_LONG)
        dismiss()
    }

    /**
     * Runs on the main thread after DownloadProcessor succeeds; any exception here, such as
     * requireContext after detach, turns into the extractor error and a dismiss.
     */
    private fun onDownloadFinished(scanMedia: Boolean, dismissDialog: Boolean) {
        try {
            if (scanMedia) {
                // The path comes from downloadDir plus the task's current file name, and
                // MediaScannerConnection then adds that file to the media store.
                val downloadFile = File(StorageUtil.downloadDir(), downloadTask!!.fileNameHolder.fileName)
                MediaScannerConnection.scanFile(
                    requireContext(), arrayOf(downloadFile.absolutePath), null,
                    ScanCompletedCallback(activity, FragmentUtil.displayName(downloadFile.absolutePath))
                )
            }
            // Lifts the non-cancelable state set in onStarted.
            isCancelable = true
            if (dismissDialog) dismiss()
        } catch (e: Exception) {
            showErrorAndDismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getString gives null for a missing key, and Kotlin's toString on null gives "null", so
        // url then holds "null" and the info fetch fails into the error toast.
        arguments?.let { url = it.getString("PREVIEW_DIALOG_STREAM_URL").toString() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflates with no parent and ignores container; the sheet dialog supplies the window.
        _binding = FragmentPreviewDialogBinding.bind(layoutInflater.inflate(R.layout.fragment_preview_dialog, null, false))
        return binding.root
    }

    /**
     * Disposes the info fetch first; the player calls sit in a try whose exceptions are dropped,
     * so destruction finishes whatever they throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        infoDisposable?.dispose()
        try {
            if (player.m()) {
                player.k0()
                player.k0()
                player.z.e(player.h(), 1)
                player.f0(null)
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            val behaviour = BottomSheetBehavior.from(binding.bottomSheet)
            // Opens the sheet fully rather than at its peek height.
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            // Copies the url into a local that the background callable captures.
            val streamUrl = url
            // StreamInfo.getInfo does network work on the io scheduler, and its result is
            // delivered on the main thread, where the views may be touched.
            infoDisposable = Single.fromCallable { StreamInfo.getInfo(streamUrl) }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    streamInfo = it

                    // Keeps extractor order. With no audio stream the extractor error shows.
                    for (stream in it.audioStreams) {
                        streams.add(stream.content)
                    }

                    // Starts with the first stream; onError in downloadStream walks on to the
                    // later ones.
                    if (streams.isNotEmpty()) downloadStream(requireView(), 0)
                    else FragmentUtil.showToast(this, R.string.error_extractor, Toast.LENGTH_LONG)
                }, { FragmentUtil.showToast(this, R.string.error_extractor, Toast.LENGTH_LONG) })
        } catch (e: Exception) {
            // Catches only synchronous failures while setting up, such as reading url when
            // onAttach found no arguments.
            FragmentUtil.showToast(this, R.string.error_extractor, Toast.LENGTH_LONG)
        }
    }


    companion object {

        /**
         * Stores the URL under the key that onAttach reads back into url.
         */
        fun newInstance(
            streamUrl: String?
        ): PreviewDialogFragment {
            val dialog = PreviewDialogFragment()
            val argument = Bundle()
            argument.putString(
                "PREVIEW_DIALOG_STREAM_URL", streamUrl
            )
            dialog.arguments = argument

            return dialog
        }
    }

}
