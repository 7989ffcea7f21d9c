package quanora.scope

import kotlinx.coroutines.Job

/** A task launched in a [FishingScope]. */
class TaskHandle(val job: Job)
