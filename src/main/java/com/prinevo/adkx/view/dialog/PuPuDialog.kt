package com.prinevo.adkx.view.dialog

/**
 * An alert that a PuPuViewModel asks its screen to show.
 */
data class PuPuDialog(
    val content: String,
    val title: String? = null,
    val positiveText: String = "确定",
    val negativeText: String = "取消",
    val cancelable: Boolean = true,
    val singlePositiveBtn: Boolean = false,
    val requestCode: Int = 0,
    val extra: Any? = null,
    val confirmCallback: (() -> Unit)? = null,
    val cancelCallback: (() -> Unit)? = null
)
