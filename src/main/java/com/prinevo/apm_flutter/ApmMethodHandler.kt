/*
 * Turns each Flutter method-channel call into calls on the native APM library and answers the
 * caller through its result. Each handler is a stateless object. It reads named arguments from the
 * MethodCall, skips any that are missing or of the wrong type, and passes the rest to APM or
 * APMInfoConfig. SetupHandler builds an APMConfig plus a list of feature configs and hands both to
 * APM.setup. The other handlers post errors, store user and business info, report setup state,
 * record privacy consent, and begin or end performance traces matched by a trace key.
 */
package com.prinevo.apm_flutter

import android.app.Application
import com.prinevo.infra.apm.APM
import com.prinevo.infra.apm.apis.APMExtBizInfoProvider
import com.prinevo.infra.apm.apis.APMPlatform
import com.prinevo.infra.apm.apis.config.APMConfig
import com.prinevo.infra.apm.apis.config.APMFeatureConfig
import com.prinevo.infra.apm.apis.config.APMFeatures
import com.prinevo.infra.apm.apis.config.APMInfoConfig
import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 处理某个 method executor，结果通过[MethodChannel.Result]反馈客户端
 */
fun interface ApmMethodHandler {
    /**
     * Implementations read what they need from call and report back once through result;
     * application is only used by setup, which passes it on to APM.
     */
    fun handle(application: Application, call: MethodCall, result: MethodChannel.Result)

    /**
     * plugin setup，初始化APM
     */
    object SetupHandler : ApmMethodHandler {
        override fun handle(
            application: Application,
            call: MethodCall,
            result: MethodChannel.Result,
        ) {
            // 构建[APMConfig]
            val config = APMConfig()
            // Each key overwrites the value from APMConfig() only when present with the expected
            // type, so a missing or mistyped key keeps the default.
            call.argument<Boolean?>("enable")?.apply { config.enable = this }
            call.argument<String?>("appId")?.apply { config.appId = this }
            call.argument<String?>("appSecret")?.apply { config.appSecret = this }
            call.argument<String?>("host")?.apply { config.host = this }
            call.argument<String?>("env")?.apply { config.env = this }
            call.argument<Boolean?>("isDebug")?.apply { config.isDebug = this }

            // featureConfigs arrives as a list of maps, each with a "name" and optional "params";
            // a missing list yields an empty array.
            val featureConfigs = parseFeatureConfigs(application, call.argument("featureConfigs"))
            APM.setup(application, config, *featureConfigs)

            // suppressNativeCrash
            call.argument<Any?>("suppressNativeCrash")?.let {
                // The flag is read as Any? and compared with true, so only a Boolean true runs
                // both calls; false, null or any other type skips them.
                if (it == true) {
                    setSuppressNativeCrashConfig(call.argument("suppressNativeCrashConfig"))
                    hookXCrashNativeHandler()
                }
            }
            result.success(null)
        }

        // Maps each entry to the shared config object of the named feature in APMFeatures and
        // mutates it in place. For example, [{name: "OOM", params: {heapThreshold: 0.8}}, {name:
        // "Foo"}] yields one element, the OOM config with heapThreshold 0.8f. The unnamed and
        // unknown entries are dropped. Any exception thrown while parsing discards the whole list
        // and returns an empty array.
        private fun parseFeatureConfigs(
            application: Application,
            features: ArrayList<Map<String, Any?>>?,
        ): Array<APMFeatureConfig> {
            return try {
                (features ?: return emptyArray()).mapNotNull { feature ->
                    val name = feature["name"] as? String ?: return@mapNotNull null
                    // Missing or non-map params leave every field of that feature's config as it
                    // was.
                    val parameters =
                        feature["params"] as? Map<String, Any?> ?: emptyMap<String, Any?>()
                    // The when value is the mapped element: TimeUsage passes its config unchanged,
                    // and any other name gives null, which mapNotNull filters out.
                    when (name) {
                        "MemoryOPT" -> {
                            APMFeatures.MemoryOPT.config.apply {
                                (parameters["stackOpt"] as? Boolean)?.apply {
                                    stackOpt = this
                                }
                                (parameters["wvAllocOpt"] as? Boolean)?.apply {
                                    wvAllocOpt = this
                                }
                                (parameters["vmOpt"] as? Boolean)?.apply {
                                    vmOpt = this
                                }
                            }
                        }

                        "OOM" -> {
                            // The channel codec delivers fractional numbers as Double and small
                            // whole numbers as Int. A fractional field sent as a whole number,
                            // such as 1 instead of 1.0, fails the Double check and is ignored.
                            APMFeatures.OOM.config.apply {
                                (parameters["heapThreshold"] as? Double)?.apply {
                                    heapThreshold = this.toFloat()
                                }
                                (parameters["threadThreshold"] as? Int)?.apply {
                                    threadThreshold = this
                                }
                                (parameters["fdThreshold"] as? Int)?.apply {
                                    fdThreshold = this
                                }
                                (parameters["overThresholdCount"] as? Int)?.apply {
                                    overThresholdCount = this
                                }
                                (parameters["loopInterval"] as? Double)?.apply {
                                    loopInterval = this.toFloat()
                                }
                                (parameters["retainFile"] as? Boolean)?.apply {
                                    retainFile = this
                                }
                            }
                        }

                        "WhiteScreen" -> {
                            APMFeatures.WhiteScreen.config.apply {
                                // autoChecker is forced off whenever WhiteScreen is requested,
                                // whatever the params say.
                                autoChecker = false
                                (parameters["mainColorPercentage"] as? Int)?.apply {
                                    mainColorPercentage = this
                                }
                                (parameters["isOnlyCheckAllowPage"] as? Boolean)?.apply {
                                    isOnlyCheckAllowPage = this
                                }
                                (parameters["allowCheckPageSet"] as? ArrayList<*>)?.apply {
                                    // Each element is cast to String. A non-String element throws,
                                    // and the catch below then empties the whole feature list, not
                                    // just this feature.
                                    allowCheckPageSet = map { it as String }.toHashSet()
                                }
                                (parameters["disallowCheckPageSet"] as? ArrayList<*>)?.apply {
                                    disallowCheckPageSet = map { it as String }.toHashSet()
                                }
                            }
                        }

                        "TimeUsage" -> APMFeatures.TimeUsage.config
                        else -> null
                    }
                }.toTypedArray()
            } catch (e: Exception) {
                emptyArray()
            }
        }
    }


    /**
     * 上报 Flutter 错误及其堆栈
     */
    object ScreenSnapshotHandler : ApmMethodHandler {
        override fun handle(
            application: Application,
            call: MethodCall,
            result: MethodChannel.Result,
        ) {
            // Each string is one frame. FlutterThrowable turns the frames into a StackTraceElement
            // array, so the posted error carries the Flutter-side stack. A missing tag is posted
            // as "unknown"; the other fields may be null.
            val stackTrace: List<String>? = call.argument("stackTrace")
            APM.from(APMPlatform.FLUTTER).postError(
                tag = call.argument("tag") ?: "unknown",
                name = call.argument("name"),
                subName = call.argument("subName"),
                desc = call.argument("desc"),
                value = call.argument("value"),
                throwable = FlutterThrowable(stackTrace)
            )
            result.success(null)
        }
    }

    /**
     * 用户信息设置
     */
    object UserInfoHandler : ApmMethodHandler {
        override fun handle(
            application: Application,
            call: MethodCall,
            result: MethodChannel.Result,
        ) {
            // A non-map argument sets nothing. Each field is written only when present as a
            // String, so sending only userId leaves the other stored values unchanged.
            val params = call.arguments as? Map<String, Any?> ?: emptyMap()
            // set userId
            (params["userId"] as? String)?.apply { APMInfoConfig.userId = this }

            // set deviceId
            (params["deviceId"] as? String)?.apply { APMInfoConfig.deviceId = this }

            // set unifiedVerCode
            (params["unifiedVerCode"] as? String)?.apply { APMInfoConfig.unifiedVerCode = this }

            // set placeId
            (params["placeId"] as? String)?.apply { APMInfoConfig.placeId = this }

            // set placeZip
            (params["placeZip"] as? String)?.apply { APMInfoConfig.placeZip = this }

            // set storeId
            (params["storeId"] as? String)?.apply { APMInfoConfig.storeId = this }
            result.success(null)
        }
    }

    /**
     * extBizInfo 设置
     */
    object ExtBizInfoHandler : ApmMethodHandler {
        override fun handle(
            application: Application,
            call: MethodCall,
            result: MethodChannel.Result,
        ) {
            // Installs a provider that returns this same map on every request, replacing any
            // provider set before.
            APM.setExtBizInfoProvider(MapBizInfoProvider(call.arguments as Map<String, String>))
            result.success(null)
        }

        class MapBizInfoProvider(private val map: Map<String, String>) : APMExtBizInfoProvider {
            override fun provideExtBizInfo(): Map<String, String> = map
        }
    }

    /**
     * APM is setup or not
     */
    object IsSetupHandler : ApmMethodHandler {
        override fun handle(
            application: Application,
            call: MethodCall,
            result: MethodChannel.Result,
        ) {
            // Answers the caller with a Boolean instead of null.
            result.success(APM.isSetup())
        }
    }

    /**
     * APM privacy agreed or not
     */
    object PrivacyHandler : ApmMethodHandler {
        override fun handle(
            application: Application,
            call: MethodCall,
            result: MethodChannel.Result,
        ) {
            // A missing accept flag leaves the privacy state unchanged.
            call.argument<Boolean>("accept")?.let {
                APM.setAcceptPrivacy(it)
            }
            result.success(null)
        }
    }

    /**
     * 开始收集埋点
     */
    object TraceBeginHandler : ApmMethodHandler {
        override fun handle(
            application: Application,
            call: MethodCall,
            result: MethodChannel.Result,
        ) {
            // Missing source, type and subType become empty strings, while pageName and traceKey
            // pass through as null. The traceKey given here is what TraceEndHandler later passes
            // to performanceTraceEnd.
            APM.performanceTraceBegin(
                PerformanceEventModel(
                    call.argument<String>("source") ?: "",
                    call.argument<String>("type") ?: "",
                    call.argument<String>("subType") ?: "",
                    call.argument<String>("pageName"),
                ), call.argument("traceKey")
            )
            // Answers with an empty string where the other handlers answer null.
            result.success("")
        }
    }

    /**
     * 结束收集埋点
     */
    object TraceEndHandler : ApmMethodHandler {
        override fun handle(
            application: Application,
            call: MethodCall,
            result: MethodChannel.Result,
        ) {
            // A missing traceKey ends no trace.
            call.argument<String>("traceKey")?.let { APM.performanceTraceEnd(it) }
            result.success(null)
        }
    }
}
