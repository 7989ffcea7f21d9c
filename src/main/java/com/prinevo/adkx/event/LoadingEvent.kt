/*
 * Describes showing or hiding a loading indicator, with a default message, a delay value and an
 * optional cancel callback.
 */
package com.prinevo.adkx.event

data class LoadingEvent(
    val show: Boolean,
    val cancelable: Boolean = false,
    val message: String? = "加载中...",
    val title: String? = null,
    val delay: Long = 500,
    val onCancel: (() -> Unit)? = null,
)
