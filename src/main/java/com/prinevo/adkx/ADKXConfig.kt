/*
 * Holds the process-wide configuration. init only checks that application is set, logs an error
 * otherwise, and throws only when debugable is true.
 */
package com.prinevo.adkx

import android.app.Application
import com.prinevo.adkx.base.options.ViewOptions
import com.prinevo.adk.util.LogCat

object ADKXConfig {
    lateinit var application: Application
    var debugable = false
    var viewOptions: ViewOptions? = null

    fun init(){
        if(!verify()){
            LogCat.e("非法参数异常。ADKXConfig配置不完整")
            if(debugable)throw IllegalArgumentException("非法参数异常。ADKXConfig配置不完整")
        }
    }

    fun verify():Boolean{
        return this::application.isInitialized
    }
}
