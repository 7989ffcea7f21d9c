package task

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The shared pool for background tasks. */
object TaskExecutor {
    private val pool = Executors.newCachedThreadPool()

    fun executor(): ExecutorService = pool
}
