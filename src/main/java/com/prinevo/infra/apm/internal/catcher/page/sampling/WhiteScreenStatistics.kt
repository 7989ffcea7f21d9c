/*
 * Holds mutable page counters, with two shared instances in the companion for white-page totals
 * and check totals, plus a shared initial page name.
 */
package com.prinevo.infra.apm.internal.catcher.page.sampling

internal class WhiteScreenStatistics {

    companion object {
        val whitePageTotal = WhiteScreenStatistics()

        val checkTotal = WhiteScreenStatistics()

        var initPageName = ""
    }

    var pageCount = 0
    var leavePageCount = 0
    var interPageCount = 0
    var recheckCount = 0
}
