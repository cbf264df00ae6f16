/*
 * Lists online search results from a mixed list, binding only StreamInfoItem entries into
 * item_list rows. A click passes the item's url to the listener registered with
 * setItemClickListener, and until one is set, clicks do nothing.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ixtatra.player.util.MusicUtil
import com.buhane.player.R
import org.schabi.newpipe.extractor.stream.StreamInfoItem

/**
 * Online search results; a click hands the item's url to the listener.
 */
class SearchAdapter(
    private val activity: FragmentActivity,
    private var items: List<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var itemClickListener: ((String) -> Unit)? = null

    fun setItemClickListener(listener: (String) -> Unit) {
        itemClickListener = listener
    }

    fun swapAllDataSet(items: List<Any>) {
        // Copies into a new ArrayList, so later changes to the caller's list don't reach the
        // adapter.
        this.items = ArrayList(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_list, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position] as? StreamInfoItem ?: return
        holder.itemView.findViewById<TextView>(R.id.title).text = item.name
        holder.itemView.findViewById<TextView>(R.id.text).text = item.uploaderName
        // formatDuration takes milliseconds, hence the factor of 1000: a duration of 215 becomes
        // 215000 and shows as 3:35.
        holder.itemView.findViewById<TextView>(R.id.info).text = MusicUtil.formatDuration(item.duration * 1000)
        holder.itemView.setOnClickListener { itemClickListener?.invoke(item.url) }
    }
}
