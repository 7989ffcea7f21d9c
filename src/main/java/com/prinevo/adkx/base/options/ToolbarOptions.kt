/*
 * Holds an optional toolbar title color and navigation icon, and applies only the values that are
 * set to a Toolbar.
 */
package com.prinevo.adkx.base.options

import androidx.appcompat.widget.Toolbar

data class ToolbarOptions(

    var titleTextColor: Int? = null,

    var navigationIcon: Int? = null
) {

    constructor(options: ToolbarOptions) : this(options.titleTextColor, options.navigationIcon)

    fun apply(toolbar: Toolbar) {
        titleTextColor?.also { toolbar.setTitleTextColor(it) }
        navigationIcon?.also { toolbar.setNavigationIcon(it) }
    }
}
