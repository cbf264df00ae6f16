/*
 * Declares two constants of a cover-and-lyrics type, with no other state.
 */
package app.ixtatra.player.util

enum class CoverLyricsType {
    REPLACE_COVER,
    OVER_COVER
}
