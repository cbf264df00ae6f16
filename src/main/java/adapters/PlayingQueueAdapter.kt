/*
 * Shows the music service's play queue and mirrors each edit back to it. A drag calls
 * MusicPlayerRemote.moveSong, and a swipe calls removeFromQueue, each after the same change is
 * made to the adapter's own copy. The two lists must stay in step index for index, because every
 * call passes positions rather than songs. The row at current is drawn in bold, and swapDataSet
 * and setCurrent replace the list or the position and then redraw everything.
 */
package adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ixtatra.player.helper.MusicPlayerRemote
import app.ixtatra.player.model.Song
import app.ixtatra.player.util.MusicUtil
import com.buhane.player.R
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder
import androidx.recyclerview.widget.RecyclerView

/**
 * The play queue's rows, the current song in bold. A drag by the duration moves a song in the queue;
 * a swipe removes it.
 */
class PlayingQueueAdapter(
    private val activity: FragmentActivity,
    private var dataSet: MutableList<Song>,
    private var current: Int
) : RecyclerView.Adapter<PlayingQueueAdapter.ViewHolder>(),
    DraggableItemAdapter<PlayingQueueAdapter.ViewHolder>,
    SwipeableItemAdapter<PlayingQueueAdapter.ViewHolder> {

    init {
        // Stable ids taken from song ids let the drag and swipe manager follow a row while its
        // position changes.
        setHasStableIds(true)
    }

    class ViewHolder(itemView: View) : AbstractDraggableSwipeableItemViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val text: TextView = itemView.findViewById(R.id.text)
        val dragView: TextView = itemView.findViewById(R.id.info)
        private val container: View = itemView.findViewById(R.id.container)

        override fun getSwipeableContainerView() = container
    }

    fun swapDataSet(dataSet: List<Song>, position: Int) {
        // Copies the given list, so moves and removals here leave the caller's list untouched.
        this.dataSet = dataSet.toMutableList()
        current = position
        notifyDataSetChanged()
    }

    fun setCurrent(position: Int) {
        current = position
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataSet.size

    override fun getItemId(position: Int) = dataSet[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val song = dataSet[position]
        holder.title.text = song.title
        holder.title.setTypeface(null, if (position == current) Typeface.BOLD else Typeface.NORMAL)
        holder.text.text = song.artistName
        holder.dragView.text = MusicUtil.formatDuration(song.duration)
    }

    /**
     * x is in the row's coordinates, so a drag starts only from a touch at or right of the
     * duration text's left edge; the rest of the row is left for swiping.
     */
    override fun onCheckCanStartDrag(holder: ViewHolder, position: Int, x: Int, y: Int) =
        x >= holder.dragView.left

    /**
     * Null puts no limit on where a row can be dragged.
     */
    override fun onGetItemDraggableRange(holder: ViewHolder, position: Int): ItemDraggableRange? = null

    /**
     * Moves the song in the local list first, then sends the same from/to pair to the service,
     * whose moveSong keeps its current index on the moved track.
     */
    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) return
        dataSet.add(toPosition, dataSet.removeAt(fromPosition))
        MusicPlayerRemote.moveSong(fromPosition, toPosition)
    }

    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int) = true

    override fun onItemDragStarted(position: Int) = notifyDataSetChanged()

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) = notifyDataSetChanged()

    override fun onGetSwipeReactionType(holder: ViewHolder, position: Int, x: Int, y: Int) =
        SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H

    override fun onSwipeItemStarted(holder: ViewHolder, position: Int) = notifyDataSetChanged()

    override fun onSetSwipeBackground(holder: ViewHolder, position: Int, type: Int) {
        holder.itemView.setBackgroundResource(0)
    }

    /**
     * A cancelled swipe puts the row back through the default action; a finished swipe in either
     * horizontal direction removes the song.
     */
    override fun onSwipeItem(holder: ViewHolder, position: Int, result: Int): SwipeResultAction =
        if (result == SwipeableItemConstants.RESULT_CANCELED) SwipeResultActionDefault()
        else object : SwipeResultActionRemoveItem() {
            override fun onPerformAction() {
                // position is the one captured when the swipe began. The row leaves the local list
                // and the view before the service drops the same index.
                dataSet.removeAt(position)
                notifyItemRemoved(position)
                MusicPlayerRemote.removeFromQueue(position)
            }
        }
}
