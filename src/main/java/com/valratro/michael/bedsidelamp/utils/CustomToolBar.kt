/*
 * Builder that collects optional title and subtitle string resource ids and applies them to the
 * activity's support action bar when build() is called.
 */
package com.valratro.michael.bedsidelamp.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the activity's action bar title and subtitle from string resources when built.
 */
class CustomToolBar(private val activity: AppCompatActivity) {
    private var title: Int? = null
    private var subTitle: Int? = null

    fun setTitle(title: Int): CustomToolBar {
        this.title = title
        return this
    }

    fun setSubTitle(subTitle: Int): CustomToolBar {
        this.subTitle = subTitle
        return this
    }

    fun build() {
        // Without a support action bar, build does nothing; a title or subtitle that was never set
        // leaves the bar's current text as it is.
        val actionBar = activity.supportActionBar ?: return
        title?.let { actionBar.setTitle(it) }
        subTitle?.let { actionBar.setSubtitle(it) }
    }
}
