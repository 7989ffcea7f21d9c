package storage.kv

/**
 * The scopes that ScopeMigrator merges into. The merged scopes and MMKV's default store are
 * shared: their keys are kept as they are. Every other scope is merged into [userScope],
 * [legacyScope] or [defaultScope], its keys prefixed with its name.
 */
object ScopeRegistry {
    const val userScope = "user"
    const val legacyScope = "legacy"
    const val defaultScope = "default"

    /** Set in MMKV's default store once the merge has run. */
    const val mergeFlagKey = "scope_set_merged"

    val sharedScopes: Set<String> = setOf("mmkv.default", userScope, legacyScope, defaultScope)
    val userScopes: Set<String> = emptySet()
    val legacyScopes: Set<String> = emptySet()
}
