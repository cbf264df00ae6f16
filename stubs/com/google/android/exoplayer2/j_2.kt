// Stand-in for the media player class under its build name: the members that
// PreviewDialogFragment.onDestroy calls. Nothing creates one.
package com.google.android.exoplayer2

class j_2 {
    private var playing = false
    val z = AudioFocus()

    /** Whether it plays. */
    fun m() = playing

    /** Stops. */
    fun k0() {
        playing = false
    }

    /** The audio session. */
    fun h() = 0

    /** Sets the video surface. */
    fun f0(surface: Any?) = Unit

    class AudioFocus {
        fun e(session: Int, state: Int) = Unit
    }
}
