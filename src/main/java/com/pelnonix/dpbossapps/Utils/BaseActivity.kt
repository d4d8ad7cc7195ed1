/*
 * Gives every screen two snackbar helpers that differ only in background colour; both show a
 * long-duration bar anchored on android.R.id.content.
 */
package com.pelnonix.dpbossapps.Utils

import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar

/**
 * Base of the app's screens: shows a message in a green (success) or red (error) snackbar.
 */
open class BaseActivity : AppCompatActivity() {
    fun showSnackBarGreen(msg: String) = showSnackBar(msg, Color.rgb(46, 125, 50))

    fun showSnackBarRed(msg: String) = showSnackBar(msg, Color.rgb(198, 40, 40))

    /**
     * Snackbar.make searches up from the content view for a parent to attach to. Only the bar's
     * background is recoloured, not its text.
     */
    private fun showSnackBar(msg: String, color: Int) {
        val snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(color)
        snackbar.show()
    }
}
