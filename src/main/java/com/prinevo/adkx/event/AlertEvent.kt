/*
 * Holds the text, button labels and callbacks for one alert; a null or blank negativeText leaves
 * the negative button out when handled.
 */
package com.prinevo.adkx.event

data class AlertEvent(
    val message: String,
    val title: String? = null,
    val positiveText: String? = "确定",
    val negativeText: String? = null,
    val cancelable: Boolean = true,
    val onNegativeClick: (() -> Unit)? = null,
    val onPositiveClick: (() -> Unit)? = null
)
