/*
 * Wraps its own MmkvStore and, before delegating any scoped call, rewrites the scope with
 * resolveScope and the key with scopedKey. Callers keep their old scope names while the data lands
 * in the merged scopes. The unscoped boolean and string calls pass straight to the default
 * instance.
 */
package storage.kv

/**
 * 作用域存储适配器。
 *
 * 将 (scope, key) 映射为合并后的 scope 与对应的 key。
 */
class ScopedKvStore : KvStore {
    /**
     * Each ScopedKvStore holds a private MmkvStore, so each wrapper has its own cache of opened
     * scopes.
     */
    private val store = MmkvStore()
    /**
     * Example: scope "foo" listed in userScopes with key "k" reads key "foo_k" from
     * ScopeRegistry.userScope, while a shared scope "s" reads "k" from "s" itself.
     */
    override fun getBoolean(
        scope: String,
        key: String,
        default: Boolean?,
    ): Boolean = store.getBoolean(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), default)

    override fun putBoolean(
        scope: String,
        key: String,
        value: Boolean,
    ) {
        // Writes use the same mapping as reads, so a value put under a (scope, key) pair is read
        // back by the matching getter.
        store.putBoolean(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), value)
    }

    /**
     * Unscoped keys skip the mapping and share the default instance's namespace with no prefix.
     */
    override fun getBoolean(
        key: String,
        default: Boolean?,
    ): Boolean = store.getBoolean(key, default)

    override fun putBoolean(
        key: String,
        value: Boolean,
    ) {
        store.putBoolean(key, value)
    }

    override fun getString(
        key: String,
        default: String?,
    ): String? = store.getString(key, default)

    override fun getInt(
        scope: String,
        key: String,
        default: Int?,
    ): Int = store.getInt(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), default)

    override fun putInt(
        scope: String,
        key: String,
        value: Int,
    ) {
        store.putInt(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), value)
    }

    override fun getLong(
        scope: String,
        key: String,
        default: Long?,
    ): Long = store.getLong(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), default)

    override fun putLong(
        scope: String,
        key: String,
        value: Long,
    ) {
        store.putLong(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), value)
    }

    override fun putFloat(
        scope: String,
        key: String,
        value: Float,
    ) {
        store.putFloat(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), value)
    }

    override fun putDouble(
        scope: String,
        key: String,
        value: Double,
    ) {
        store.putDouble(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), value)
    }

    override fun getString(
        scope: String,
        key: String,
        default: String?,
    ): String? = store.getString(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), default)

    override fun putString(
        scope: String,
        key: String,
        value: String?,
    ) {
        store.putString(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key), value)
    }

    /**
     * Checks the mapped key in the mapped scope, and returns false if that merged scope's file
     * does not exist yet.
     */
    override fun containsKey(
        scope: String,
        key: String,
    ): Boolean = store.containsKey(ScopeMigrator.resolveScope(scope), ScopeMigrator.scopedKey(scope, key))
}
