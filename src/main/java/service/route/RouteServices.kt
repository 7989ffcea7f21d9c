/*
 * Looks up the IProvider implementation for the given class through ARouter navigation.
 */
package service.route

import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter

class RouteServices {
    companion object {
        fun <T : IProvider> find(c: Class<out T>): T {
            return ARouter.getInstance().navigation(c)
        }
    }
}
