/*
 * Builds a white-screen check context for one page from values the caller has already measured.
 * packContext copies the page identity and timings into ApmV2PageWhiteCheckContext. It also nests
 * an ApmV2WhitePageInfo that holds the percentage, timing, algorithm, view structure and web
 * details. The white-page verdict is worked out here by comparing the percentage with
 * WhiteScreenCatcher's configured threshold. The create factory fixes the sampling type and the
 * algorithm.
 */
package com.prinevo.infra.apm.internal.data.packer.context

import android.annotation.SuppressLint

import com.prinevo.infra.apm.internal.catcher.page.sampling.WhiteScreenCatcher
import com.prinevo.infra.apm.internal.data.enums.ApmPageWhiteCheckAlgorithmType
import com.prinevo.infra.apm.internal.data.enums.ApmPageWhiteCheckTimingType
import com.prinevo.infra.apm.internal.data.model.ApmV2WhitePageInfo
import com.prinevo.infra.apm.internal.data.model.context.ApmV2PageWhiteCheckContext
import com.prinevo.infra.apm.internal.data.packer.ApmV2BasePackProvider

@SuppressLint("PuPuNaming")
internal class ApmV2PageSamplingPackProvider(
    private val samplingType: String,
    private val pageName: String,
    private val pageInit: Long,
    private val pageActive: Long,
    private val percentage: Int,
    private val timing: ApmPageWhiteCheckTimingType,
    private val algorithm: ApmPageWhiteCheckAlgorithmType,
    private val rootViewStruct: String?,
    private val webUrl: String?,
    private val isX5WebView: Boolean?
) : ApmV2BasePackProvider<ApmV2PageWhiteCheckContext>() {
    override fun packContext(): ApmV2PageWhiteCheckContext? {
        try {
            val checkContext = ApmV2PageWhiteCheckContext()
            // Inside apply, the bare names would resolve to the context's own properties. The
            // labeled this@ApmV2PageSamplingPackProvider is therefore needed to read the
            // constructor values.
            checkContext.apply {
                samplingType = this@ApmV2PageSamplingPackProvider.samplingType
                pageName = this@ApmV2PageSamplingPackProvider.pageName
                pageInit = this@ApmV2PageSamplingPackProvider.pageInit
                pageActive = this@ApmV2PageSamplingPackProvider.pageActive

                whitePageInfo = ApmV2WhitePageInfo().apply {
                    percentage = this@ApmV2PageSamplingPackProvider.percentage
                    timing = this@ApmV2PageSamplingPackProvider.timing.value
                    algorithm = this@ApmV2PageSamplingPackProvider.algorithm.value
                    // The threshold is read when the pack is built, not when the provider is
                    // created. Example: a percentage of 85 against a mainColorPercentage of 80
                    // marks the page white, and equal values also count as white.
                    isWhitePage = (this@ApmV2PageSamplingPackProvider.percentage >= WhiteScreenCatcher.config.mainColorPercentage)
                    pageStruct = rootViewStruct
                    webUrl = this@ApmV2PageSamplingPackProvider.webUrl
                    isX5WebView = this@ApmV2PageSamplingPackProvider.isX5WebView
                }
            }
            return checkContext
        } catch (e: Exception) {
            //ignore
        }

        // Reached only when building throws; the exception is swallowed and the context is null.
        return null
    }

    override fun needPackSimpleUIInfo(): Boolean = true

    companion object {

        private const val SAMPLING_TYPE = "page"

        /**
         * Always packs with sampling type "page" and the GRAY algorithm, and per becomes the
         * percentage.
         */
        fun create(
            pageName: String,
            pageInit: Long,
            pageActive: Long,
            per: Int,
            timing: ApmPageWhiteCheckTimingType,
            rootViewStruct: String?,
            webUrl: String?,
            isX5WebView: Boolean?
        ): ApmV2PageSamplingPackProvider {
            return ApmV2PageSamplingPackProvider(
                SAMPLING_TYPE,
                pageName,
                pageInit,
                pageActive,
                per,
                timing,
                ApmPageWhiteCheckAlgorithmType.GRAY,
                rootViewStruct,
                webUrl,
                isX5WebView
            )
        }
    }
}
