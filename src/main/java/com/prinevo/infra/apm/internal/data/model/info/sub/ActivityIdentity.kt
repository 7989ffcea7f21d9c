/*
 * Builds a serializable snapshot of an Activity from its toString() value, its runtime class name
 * and, only when the activity implements APMActivityExtraInfoGetter, its extra info.
 */
package com.prinevo.infra.apm.internal.data.model.info.sub

import android.app.Activity
import com.prinevo.infra.apm.apis.APMActivityExtraInfoGetter
import java.io.Serializable

class ActivityIdentity : Serializable {
    /**
     * toString()
     */
    var id: String = ""

    /**
     * activity "拓展信息" [APMActivityExtraInfoGetter.extraInfo]
     */
    var extInfo: String? = null

    /**
     * activity class's name
     */
    var codeFile: String = ""

    companion object {
        @JvmStatic
        fun createInstance(activity: Activity): ActivityIdentity {
            return ActivityIdentity().apply {
                id = activity.toString()
                // An activity that does not implement the getter leaves extInfo null rather than
                // empty.
                extInfo = (activity as? APMActivityExtraInfoGetter)?.extraInfo()
                codeFile = activity::class.java.name
            }
        }
    }
}
