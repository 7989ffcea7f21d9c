package async

import java.util.concurrent.Executors

/** Runs blocks one after another on a background thread. */
object AsyncRunner {
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(block: () -> Unit) {
        executor.execute(block)
    }
}
