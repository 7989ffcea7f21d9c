/*
 * Fluent entry point writing into ADKXConfig. Call application before init, or init reports the
 * configuration incomplete.
 */
package com.prinevo.adkx

import android.app.Application
import com.prinevo.adkx.base.options.ViewOptions

object Adkx {

    fun application(application: Application):Adkx{
        ADKXConfig.application = application
        return this
    }

    fun init(){
        ADKXConfig.init()
    }

    fun setViewOptions(options: ViewOptions):Adkx{
        ADKXConfig.viewOptions = options
        return this
    }

}
