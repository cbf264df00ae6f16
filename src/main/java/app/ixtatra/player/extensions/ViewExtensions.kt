/*
 * Helpers on View for the soft keyboard and the accent tint, each reaching services and resources
 * through the view's own context.
 */
package app.ixtatra.player.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.inputmethod.InputMethodManager
import extensions.accentColor

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    // Focus comes first, because showSoftInput acts on the view that holds input focus.
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.applyAccentColor() {
    // The colour comes from extensions.accentColor, which reads R.color.accent.
    backgroundTintList = ColorStateList.valueOf(context.accentColor())
}
