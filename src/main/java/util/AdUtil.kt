package util

object AdUtil {
    /** Lists too short to reach the first ad slot (the fifth row) get no ads. */
    fun isAdFree(items: List<Any>) = items.size < 4
}
