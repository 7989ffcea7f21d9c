/*
 * Initializes MMKV under the app's files directory once and exposes a single lazily built KvStore.
 * init first initializes MMKV, then loads the merged partition names from storage, then runs
 * ScopeMigrator.
 */
package app.device2

import android.app.Application
import com.tencent.mmkv.MMKV
import storage.kv.KvStore
import storage.kv.ScopeMigrator
import storage.kv.ScopedKvStore

/**
 * 功能描述：初始化
 */
object MmkvInitializer {
    @Volatile
    private var initialized = false

    fun isInitialized(): Boolean = initialized

    @get:JvmName("storage")
    val storage: KvStore by lazy { ScopedKvStore() }
    @JvmStatic
    fun getStorage(): KvStore = storage

    private val spListNames = LinkedHashSet<String>()
    private val mmkvInstances = LinkedHashMap<String, MMKV>()

    /**
     * 加载已整合的全部分区名称
     */
    private fun loadSpList() {
        val spList = storage.getString("transformed_sp_list", "") ?: ""
        // Names are stored as one '/'-joined string; an empty stored value adds a single empty
        // name.
        spListNames.addAll(spList.split("/"))
    }

    fun init(application: Application) {
        // initialized is set only after every step completes, so an init that throws runs again on
        // the next call.
        if (initialized) return
        // 初始化 MMKV
        val dir = application.filesDir.absolutePath + "MMKV-PUPU"
        // The directory name is appended to the absolute path with no separator added.
        MMKV.initialize(application, dir)
        loadSpList()
        ScopeMigrator.mergeScopeSet()
        initialized = true
    }
}
