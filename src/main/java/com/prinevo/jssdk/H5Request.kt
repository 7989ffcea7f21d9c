/*
 * Message shape exchanged with the page; the JSON key handlerName fills url.
 */
package com.prinevo.jssdk

import com.google.gson.annotations.SerializedName

data class H5Request(
    var callbackId: String? = null,
    @SerializedName("handlerName")
    var url: String? = null,
    var responseId: String? = null,
    var data: Any? = null
)
