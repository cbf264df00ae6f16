/*
 * Lists the playing queue with drag-and-drop and swipe support and keeps it in sync with
 * MusicPlayerRemote through the music service callbacks. onViewCreated builds a
 * PlayingQueueAdapter from a copy of the queue, wraps it for dragging and then for swiping,
 * attaches the managers to the RecyclerView and hides the activity's bottom sheet. onQueueUpdated,
 * onMetaChanged and onSongChanged refresh the adapter data or its current marker, scroll where
 * needed and recompute the "up next" subtitle. onDestroy releases the managers and wrappers, then
 * shows the bottom sheet again if songs remain.
 */
package app.ixtatra.player.fragments.queue

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager

import adapters.PlayingQueueAdapter

import app.ixtatra.player.activities.MainActivity
import app.ixtatra.player.fragments.base.AbsMusicServiceFragment
import app.ixtatra.player.helper.MusicPlayerRemote
import app.ixtatra.player.util.MusicUtil

import com.buhane.player.R
import com.google.android.material.appbar.AppBarLayout
import com.h6ah4i.android.widget.advrecyclerview.adapter.SimpleWrapperAdapter
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils

import databinding.FragmentPlayingQueueBinding

import extensions.accentColor
import extensions.findNavController

import scroll.QueueScrollListener

import theme.TextColorHelper

import ui.ToolbarUtil

import viewutil.applyInsets

class PlayingQueueFragment : AbsMusicServiceFragment(R.layout.fragment_playing_queue) {

    /**
     * Set in onViewCreated; onSongChanged uses it to scroll, so that callback must not arrive
     * earlier.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var _binding: FragmentPlayingQueueBinding? = null
    private val binding get() = _binding!!
    private var dragTouchHelper: RecyclerViewDragDropManager? = null
    private var swipeTouchHelper: RecyclerViewSwipeManager? = null
    private var touchActionGuardManager: RecyclerViewTouchActionGuardManager? = null
    /**
     * Outermost wrapper (swipe around drag around queueAdapter), set as the RecyclerView adapter
     * and released in onDestroy.
     */
    private var adapter: SimpleWrapperAdapter<*>? = null
    private var queueAdapter: PlayingQueueAdapter? = null

    override fun onQueueUpdated() {
        // An emptied queue leaves this screen rather than showing an empty list.
        if (MusicPlayerRemote.playingQueue.isEmpty()) {
            findNavController().navigateUp()
        } else {
            queueAdapter?.swapDataSet(MusicPlayerRemote.playingQueue, MusicPlayerRemote.position)
            binding.appBarLayout.toolbar.subtitle = getUpNextSubtitle()
        }
    }

    override fun onMetaChanged() {
        queueAdapter?.swapDataSet(MusicPlayerRemote.playingQueue, MusicPlayerRemote.position)
        binding.appBarLayout.toolbar.subtitle = getUpNextSubtitle()
    }

    /**
     * Sums the durations of songs after the current one: with durations [180000, 200000, 240000]
     * and position 0, the loop starts at 1 and gives 440000; without a service, -1 is formatted.
     */
    private fun getUpNextSubtitle(): String {
        var duration: Long = -1L
        if (MusicPlayerRemote.musicService != null) {
            val position = MusicPlayerRemote.position + 1
            duration = 0L
            for (i in position until MusicPlayerRemote.musicService!!.playingQueue.size) {
                duration += MusicPlayerRemote.musicService!!.playingQueue[i].duration
            }
        }
        return MusicUtil.buildInfoString(
            resources.getString(R.string.up_next),
            MusicUtil.formatDuration(duration)
        )
    }

    override fun onSongChanged() {
        queueAdapter?.setCurrent(MusicPlayerRemote.position)
        binding.recyclerView.stopScroll()
        // Puts the next song at the top, with the current one just above it: position 4 scrolls
        // item 5 to offset 0.
        linearLayoutManager.scrollToPositionWithOffset(MusicPlayerRemote.position + 1, 0)
        binding.appBarLayout.toolbar.subtitle = getUpNextSubtitle()
    }

    /**
     * Releases the drag and swipe managers before the wrapped adapters and drops every reference
     * so that nothing outlives the fragment.
     */
    override fun onDestroy() {
        if (dragTouchHelper != null) {
            dragTouchHelper?.release()
            dragTouchHelper = null
        }
        if (swipeTouchHelper != null) {
            swipeTouchHelper!!.release()
            swipeTouchHelper = null
        }
        if (adapter != null) {
            WrapperAdapterUtils.releaseAll(adapter)
            adapter = null
        }
        queueAdapter = null
        super.onDestroy()

        // Restores the bottom sheet hidden in onViewCreated, but only while the queue still has
        // songs.
        if (!MusicPlayerRemote.playingQueue.isEmpty()) {
            (activity as MainActivity).showBottomSheet()
        }
    }

    /**
     * Ends any drag in progress so that it does not continue while the fragment is paused.
     */
    override fun onPause() {
        dragTouchHelper?.cancelDrag()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = FragmentPlayingQueueBinding.bind(view)
        binding.appBarLayout.toolbar.subtitle = getUpNextSubtitle()
        binding.clearQueue.backgroundTintList = ColorStateList.valueOf(accentColor())
        // The flag passed below is true when 1 minus the weighted luma (0.299 R + 0.587 G + 0.114
        // B, over 255) is under 0.4: white gives 0, so true, and black gives 1, so false.
        val color = accentColor()
        // Text color that stays readable on the accent-colored button
        val textColor = ColorStateList.valueOf(
            TextColorHelper.primaryTextColor(
                requireContext(),
                1 - (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255 < 0.4
            )
        )
        binding.clearQueue.setTextColor(textColor)
        binding.clearQueue.iconTint = textColor
        binding.appBarLayout.contentBinding?.frameLayout?.updateLayoutParams<AppBarLayout.LayoutParams> {
            // No scroll flags keep this frame pinned instead of scrolling away with the list.
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
        }
        binding.appBarLayout.toolbar.apply {
            setNavigationOnClickListener { findNavController().navigateUp() }
            setTitle(R.string.now_playing_queue)
            setTitleTextAppearance(this.context, R.style.ToolbarTextAppearanceNormal)
            setNavigationIcon(R.drawable.ic_arrow_back)
            ToolbarUtil.applyStyle(this)
        }
        touchActionGuardManager = RecyclerViewTouchActionGuardManager()
        dragTouchHelper = RecyclerViewDragDropManager()
        swipeTouchHelper = RecyclerViewSwipeManager()
        val animator = DraggableItemAnimator()
        animator.supportsChangeAnimations = false
        // The adapter gets its own mutable copy of the queue, so its edits do not touch
        // MusicPlayerRemote's list.
        queueAdapter =
            PlayingQueueAdapter(
                requireActivity(),
                MusicPlayerRemote.playingQueue.toMutableList(),
                MusicPlayerRemote.position
            )
        // Wraps in order: the drag wrapper takes queueAdapter, then the swipe wrapper takes the
        // drag wrapper; the final result is what the RecyclerView shows.
        adapter = queueAdapter?.let { dragTouchHelper?.createWrappedAdapter(it) } as SimpleWrapperAdapter<*>?
        adapter = adapter?.let { swipeTouchHelper?.createWrappedAdapter(it) } as SimpleWrapperAdapter<*>?
        linearLayoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = animator
        touchActionGuardManager?.attachRecyclerView(binding.recyclerView)
        dragTouchHelper?.attachRecyclerView(binding.recyclerView)
        swipeTouchHelper?.attachRecyclerView(binding.recyclerView)
        // Same scroll as onSongChanged, so the list opens with the next song at the top.
        linearLayoutManager.scrollToPositionWithOffset(MusicPlayerRemote.position + 1, 0)
        binding.recyclerView.addOnScrollListener(QueueScrollListener(this))
        binding.recyclerView.applyInsets()
        // Only asks MusicPlayerRemote to clear; the list here changes only through the queue
        // callbacks.
        binding.clearQueue.setOnClickListener {
            MusicPlayerRemote.clearQueue()
        }
        (activity as MainActivity).hideBottomSheet()
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
