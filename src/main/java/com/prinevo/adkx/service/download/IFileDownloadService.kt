package com.prinevo.adkx.service.download

/**
 * What a bound client of [FileDownloadService] may do: follow the downloads' states.
 */
interface IFileDownloadService {
    fun registerListener(listener: StateListener)
    fun removeListener(listener: StateListener)
}
