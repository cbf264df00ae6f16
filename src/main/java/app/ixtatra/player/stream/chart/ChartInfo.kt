/*
 * Holds one chart entry's id, title, duration text, thumbnail string and artist list, and writes
 * them to a Parcel in a fixed order. ChartInfoCreator reads them back in that same order to
 * rebuild the object.
 */
package app.ixtatra.player.stream.chart

import android.os.Parcel
import android.os.Parcelable

class ChartInfo(
    val id: String,
    val title: String,
    val duration: String,
    val thumbnail: String,
    val artists: List<String>
) : Parcelable {

    class ChartInfoCreator : Parcelable.Creator<ChartInfo> {

        override fun createFromParcel(parcel: Parcel): ChartInfo {
            // Reads fields in exactly the order writeToParcel writes them. Each !! throws if a
            // value comes back null, so all five fields must be non-null.
            return ChartInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
            )
        }

        override fun newArray(size: Int): Array<ChartInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(title)
        out.writeString(duration)
        out.writeString(thumbnail)
        out.writeStringList(artists)
    }

    companion object {
        @JvmField
        val CREATOR = ChartInfoCreator()
    }
}
