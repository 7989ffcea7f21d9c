/*
 * Turns stored DepositRecords into request packs for sending. packRecord2Vo first runs the
 * combining pass for NET_TRACE, IMAGE_TRACE and PERFORMANCE records, then parses every other
 * record into its own pack, so combined packs come first in the result. Net and image traces are
 * grouped into runs of adjacent records that share net info and store id, while all performance
 * records merge into a single pack. Only JSON-format records are parsed, and the log callback
 * receives record contents only while APMDebugController reports isLogSendJson.
 */
package com.prinevo.infra.apm.internal.data.packer

import com.prinevo.infra.apm.apis.model.ApmImageTrace
import com.prinevo.infra.apm.apis.model.PerformanceEventModel
import com.prinevo.infra.apm.debug.APMDebugController
import com.prinevo.infra.apm.internal.APMEventType
import com.prinevo.infra.apm.internal.data.model.ApmV2NetInfo
import com.prinevo.infra.apm.internal.data.model.context.ApmV2NetTrace
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2ImageTraceCombinePackProvider
import com.prinevo.infra.apm.internal.data.packer.context.ApmV2NetTraceCombinePackProvider
import com.prinevo.infra.apm.internal.data.packer.context.PerformanceEventCombinePackProvider
import com.prinevo.infra.apm.internal.utils.JsonUtil
import app.apm.record.DepositRecord
import app.apm.record.RecordFormat
import request.ApmRequestPack

object ApmV2SendPackHelper {

    /**
     * Returns true when targetType equals the type code of any entry; an empty list never matches.
     */
    private fun checkTypeInclude(excludeTypes: List<APMEventType>, targetType: Int): Boolean {
        if (excludeTypes.isEmpty()) {
            return false
        }

        val find = excludeTypes.find { it.type == targetType }
        return find != null
    }

    /**
     * 把档案[DepositRecord]组装成网络发送实体
     */
    @JvmStatic
    fun packRecord2Vo(
        listDepositRecord: List<DepositRecord>,
        log: (String) -> Unit
    ): List<ApmRequestPack<*>> {
        val listToSend = ArrayList<ApmRequestPack<*>>()
        // The same list drives both passes, so these types are combined and also skipped in the
        // one-to-one pass; a type added here without a case in packCombineRecord2Vo would be
        // dropped entirely.
        val listSpecialToSend = ArrayList<APMEventType>().apply {
            add(APMEventType.NET_TRACE)
            add(APMEventType.IMAGE_TRACE)
            add(APMEventType.PERFORMANCE)
        }

        // 把指定类型.net.trace/image.trace/performance 合并成一个字段
        packCombineRecord2Vo(listDepositRecord, listSpecialToSend, log)?.let {
            // A null result means no combinable record produced a pack, so nothing is added.
            listToSend.addAll(it)
        }
        //除去一些类型，读出正常的请求实体
        listToSend.addAll(
            packRecord2VoByExcludeSomeTypes(
                listDepositRecord,
                listSpecialToSend,
                log
            )
        )
        return listToSend
    }

    /**
     * 把档案[DepositRecord]组装成网络发送实体
     * @param excludeTypes 需要排除的类型
     */
    private fun packRecord2VoByExcludeSomeTypes(
        listDepositRecord: List<DepositRecord>,
        excludeTypes: List<APMEventType>,
        log: (String) -> Unit
    ): List<ApmRequestPack<*>> {
        val listToSend = ArrayList<ApmRequestPack<*>>()
        for (item in listDepositRecord) {
            //跳过 excludeTypes 当中的类型
            if (checkTypeInclude(excludeTypes, item.type)) {
                continue
            }

            if (APMDebugController.INSTANCE.isLogSendJson()) {
                log("一条将发出去的信息 ${item.content}")
            }

            // A null pack, from a non-JSON record or a null parse result, is skipped without a
            // log.
            val reqVo = getReqVoFromRecord(item)

            // withWhat tags the pack with the event type's what value before it is queued.
            val combineProData = reqVo?.withWhat(APMEventType.getEnum(item.type).what)

            combineProData?.let {
                listToSend.add(combineProData)
            }
        }
        return listToSend
    }

    /**
     * 从档案中，解析出合并包的对象
     */
    private fun getReqVoFromRecord(item: DepositRecord): ApmRequestPack<*>? {
        // The target class for parsing depends on the record's event type, through getReqType.
        return if (item.format == RecordFormat.JSON.value) {
            JsonUtil.fromJson(item.content, APMEventType.getEnum(item.type).getReqType())
        } else {
            //暂不支持别的类型
            null
        }
    }

    /**
     * 把指定类型的记录，合并成一个发送对象
     */
    private fun packCombineRecord2Vo(
        listDepositRecord: List<DepositRecord>,
        listSpecialToSend: List<APMEventType>,
        log: (String) -> Unit
    ): List<ApmRequestPack<*>>? {
        val listToSend = ArrayList<ApmRequestPack<*>>()

        // The order of listSpecialToSend sets the output order: net trace packs, then image trace
        // packs, then the single performance pack.
        listSpecialToSend.forEach {
            when (it) {
                APMEventType.NET_TRACE -> {
                    packNetTraceRecord2vo(listDepositRecord, log)?.apply {
                        listToSend.addAll(this)
                    }
                }
                APMEventType.IMAGE_TRACE -> {
                    packImageTraceRecord2vo(listDepositRecord, log)?.apply {
                        listToSend.addAll(this)
                    }
                }
                APMEventType.PERFORMANCE -> {
                    combinePackPerformanceRecord(listDepositRecord, log)?.let {
                        listToSend.add(it)
                    }
                }

                else -> {
                }
            }
        }

        // Returns null instead of an empty list, which the caller checks with ?.let.
        return if (listToSend.size == 0) {
            null
        } else {
            listToSend
        }
    }

    /**
     * 先包装，把泛型内容ApmV2NetTrace一个个提取出来，生成一个请求
     */
    private fun packNetTraceRecord2vo(
        listDepositRecord: List<DepositRecord>,
        log: (String) -> Unit
    ): List<ApmRequestPack<*>>? {

        val listToSend = ArrayList<ApmRequestPack<*>>()

        //每相邻的一批[ApmV2NetTrace], 后期塞到反参里面
        var listNetTrace = arrayListOf<ApmV2NetTrace>()

        //上一条数据
        var lastCombineRequestPack: ApmRequestPack<*>? = null

        for (item in listDepositRecord) {

            if (item.type != APMEventType.NET_TRACE.type) {
                continue
            }

            if (APMDebugController.INSTANCE.isLogSendJson()) {
                log("一条将发出去的信息 ${item.content}")
            }

            //当前数据
            val reqVo = getReqVoFromRecord(item)

            // The first NET_TRACE record that parses becomes the header of the first batch; a
            // record that fails to parse leaves this null, so the next one seeds it instead.
            if (lastCombineRequestPack == null) {
                lastCombineRequestPack = reqVo
            }

            val reqVoNetTracePack = reqVo?.context

            val reqVoNetTrace = reqVoNetTracePack as? ApmV2NetTrace

            // A record whose context is not an ApmV2NetTrace is skipped without closing the
            // current batch. The first record is compared with itself, so it is equal and joins
            // the empty batch through the else branch.
            if (reqVoNetTrace != null && lastCombineRequestPack != null) {
                //网络信息和门店都相同才合并
                val isEqualReq =
                    ApmV2NetInfo.equal(reqVo?.netInfo, lastCombineRequestPack.netInfo) &&
                            reqVo?.businessInfo?.storeId == lastCombineRequestPack.businessInfo?.storeId

                //和上一次请求的通参不一致，先打包之前的数据
                if (!isEqualReq) {
                    //just pack up
                    if (listNetTrace.size > 0) {
                        //包装这一批, [lastCombineRequestPack] 是这一批的通参
                        val pack = ApmV2NetTraceCombinePackProvider(listNetTrace)
                            .pack()
                            .withWhat(APMEventType.NET_TRACE.what)

                        // The finished batch takes netInfo and businessInfo from the record that
                        // opened it, not from the current record.
                        pack.netInfo = lastCombineRequestPack!!.netInfo
                        pack.businessInfo = lastCombineRequestPack.businessInfo

                        listToSend.add(pack)
                    }

                    //开始新的一包
                    listNetTrace = arrayListOf(
                        reqVoNetTrace
                    )

                    // The current record opens the next batch and becomes its header. For example,
                    // records A and B with net1/store1, then C with net2/store1, then D with
                    // net1/store1 give three packs, [A,B], [C] and [D], because only adjacent
                    // records are merged.
                    lastCombineRequestPack = reqVo

                } else {
                    // the same net info & store id, combine
                    listNetTrace.add(reqVoNetTrace)
                }
            }
        }

        //fill up 最后一批数据
        if (listNetTrace.size > 0 && lastCombineRequestPack != null) {
            // Flushes the last open batch; without this step the final run of traces would never
            // be sent.
            val pack = ApmV2NetTraceCombinePackProvider(listNetTrace)
                .pack()
                .withWhat(APMEventType.NET_TRACE.what)

            pack.netInfo = lastCombineRequestPack.netInfo
            pack.businessInfo = lastCombineRequestPack.businessInfo

            //just pack up
            listToSend.add(pack)
        }

        // Null when there was no NET_TRACE record with a usable context.
        return if (listToSend.size == 0) {
            null
        } else {
            listToSend
        }
    }

    /**
     * 先包装，把泛型内容ApmImageTrace一个个提取出来，生成一个请求
     */
    private fun packImageTraceRecord2vo(
        listDepositRecord: List<DepositRecord>,
        log: (String) -> Unit
    ): List<ApmRequestPack<*>>? {

        // Mirrors packNetTraceRecord2vo for ApmImageTrace contexts, using the same grouping of
        // adjacent records by net info and store id, but it passes nothing to the log callback.
        val listToSend = ArrayList<ApmRequestPack<*>>()

        //每相邻的一批[ApmImageTrace], 后期塞到反参里面
        var listImageTrace = arrayListOf<ApmImageTrace>()

        //上一条数据
        var lastCombineRequestPack: ApmRequestPack<*>? = null

        for (item in listDepositRecord) {

            if (item.type != APMEventType.IMAGE_TRACE.type) {
                continue
            }

            //当前数据
            val reqVo = getReqVoFromRecord(item)

            // The first IMAGE_TRACE record that parses seeds the header; an unparsed record leaves
            // it null for the next one to fill.
            if (lastCombineRequestPack == null) {
                lastCombineRequestPack = reqVo
            }

            val reqVoNetTracePack = reqVo?.context

            val reqVoNetTrace = reqVoNetTracePack as? ApmImageTrace

            if (reqVoNetTrace != null && lastCombineRequestPack != null) {
                //网络信息和门店都相同才合并
                val isEqualReq =
                    ApmV2NetInfo.equal(reqVo?.netInfo, lastCombineRequestPack.netInfo) &&
                            reqVo?.businessInfo?.storeId == lastCombineRequestPack.businessInfo?.storeId

                //和上一次请求的通参不一致，先打包之前的数据
                if (!isEqualReq) {
                    //just pack up
                    if (listImageTrace.size > 0) {
                        //包装这一批, [lastCombineRequestPack] 是这一批的通参
                        val pack = ApmV2ImageTraceCombinePackProvider(listImageTrace)
                            .pack()
                            .withWhat(APMEventType.IMAGE_TRACE.what)

                        // The closed batch keeps the header of the record that opened it.
                        pack.netInfo = lastCombineRequestPack!!.netInfo
                        pack.businessInfo = lastCombineRequestPack.businessInfo

                        listToSend.add(pack)
                    }

                    //开始新的一包
                    listImageTrace = arrayListOf(
                        reqVoNetTrace
                    )

                    // The current record becomes the header of the new batch it opened.
                    lastCombineRequestPack = reqVo

                } else {
                    // the same net info & store id, combine
                    listImageTrace.add(reqVoNetTrace)
                }
            }
        }

        //fill up 最后一批数据
        if (listImageTrace.size > 0 && lastCombineRequestPack != null) {
            // Sends the final open batch, which no later mismatch would flush.
            val pack = ApmV2ImageTraceCombinePackProvider(listImageTrace)
                .pack()
                .withWhat(APMEventType.IMAGE_TRACE.what)

            pack.netInfo = lastCombineRequestPack.netInfo
            pack.businessInfo = lastCombineRequestPack.businessInfo

            //just pack up
            listToSend.add(pack)
        }

        return if (listToSend.size == 0) {
            null
        } else {
            listToSend
        }
    }

    /**
     * 把性能记录[PerformanceEventModel]合并成一个请求
     */
    private fun combinePackPerformanceRecord(
        listDepositRecord: List<DepositRecord>,
        log: (String) -> Unit
    ): ApmRequestPack<*>? {

        //所有的[PerformanceEventModel], 后期塞到一个请求里面
        val listPerformance = ArrayList<PerformanceEventModel>(listDepositRecord.size)

        // Unlike the trace paths, every performance record goes into one pack whatever its net
        // info or store id, and this method sets no netInfo or businessInfo on that pack.
        for (item in listDepositRecord) {

            if (item.type != APMEventType.PERFORMANCE.type) {
                continue
            }

            if (APMDebugController.INSTANCE.isLogSendJson()) {
                log("一条将发出去的信息 ${item.content}")
            }

            val reqVo = getReqVoFromRecord(item)
            // A record whose context is not a PerformanceEventModel, or that did not parse, is
            // dropped.
            val reqPerformacePack = reqVo?.context as? PerformanceEventModel

            reqPerformacePack?.let {
                listPerformance.add(it)
            }
        }

        // With no usable performance record no pack is built, and the caller adds nothing.
        return if (listPerformance.isEmpty()) {
            null
        } else {
            //有内容，装配
            PerformanceEventCombinePackProvider(listPerformance)
                .pack()
                .withWhat(APMEventType.PERFORMANCE.what)
        }
    }
}
