/*
 * Keeps channel objects in a reference-counted registry so that callers asking for the same id
 * share one instance. getOrCreate builds an instance on first request and raises its count.
 * release lowers the count, and on the last release it drops the entry and runs the object's
 * destroy check, which fails if the id is still registered.
 */
package app.cancel

import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap

/**
 * A channel object whose instances are kept in a reference-counted [Registry].
 * */
abstract class TrackedObject<T : ChannelBase.HostApi>(
    messenger: BinaryMessenger, id: String, trackingId: String, hostApi: T?
) : ChannelBase<T>(messenger, id, trackingId, hostApi) {

    /**
     * Registry aware destroy.
     * */
    override fun checkDestroyed() {
        super.checkDestroyed()

        registry.get(id)?.let {
            throw IllegalStateException("`destroy` was called while the object was still registered.")
        }
    }

    /**
     * The registry used to store a reference to this object.
     * */
    protected abstract val registry: Registry<out TrackedObject<T>>

    /**
     * Reference-counted store of [TrackedObject] instances, shared per messenger and registry id.
     * */
    class Registry<T : TrackedObject<*>>(messenger: BinaryMessenger, registryId: String) {

        private val refCounts: ConcurrentHashMap<String, Int> = ChannelRegistries[messenger].getRefCounts(registryId)
        private val instances: ConcurrentHashMap<String, T> = ChannelRegistries[messenger].getInstances(registryId)


        fun get(id: String) = instances[id]

        fun getOrCreate(id: String, factory: () -> T): T {
            // Locking on instances makes lookup, creation and counting one step, so two callers
            // cannot both run factory for the same id.
            synchronized(instances) {
                var instance = instances[id]
                if (instance == null) {
                    instance = factory()
                    instances[id] = instance
                    refCounts[id] = 0
                }
                // The first call for an id stores a count of 0 and raises it to 1; a second call
                // makes it 2.
                refCounts[id] = refCounts[id]!! + 1
                return instance
            }
        }

        fun release(id: String): T? {
            var instance: T? = null
            synchronized(instances) {
                instance = instances[id]
                if (instance != null) {
                    val rc = refCounts[id]
                    // Only a count of 1 marks the last holder; a count of 2 just drops to 1.
                    if (rc != null && rc == 1) {
                        refCounts.remove(id)
                        // Removing the entry before checkDestroyed means registry.get no longer
                        // finds the id there.
                        instances.remove(id)?.checkDestroyed()
                    } else {
                        refCounts[id] = refCounts[id]!! - 1
                    }
                }
            }
            return instance
        }
    }
}
