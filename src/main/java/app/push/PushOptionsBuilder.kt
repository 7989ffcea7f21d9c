/*
 * Builds PushOptions whose push manager is always a new MiPushRegistrar.
 */
package app.push

import app.push3.MiPushRegistrar

class PushOptionsBuilder {
    fun build() = PushOptions(MiPushRegistrar())
}
