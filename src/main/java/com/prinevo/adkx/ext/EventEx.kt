package com.prinevo.adkx.ext

import com.prinevo.adkx.base.BaseViewModel
import com.prinevo.adkx.event.AlertEvent

/**
 * 通知 Model 层展示 Alert 提示
 */
fun BaseViewModel.alert(event: AlertEvent) {
    alertLV.setEventValue(event)
}
