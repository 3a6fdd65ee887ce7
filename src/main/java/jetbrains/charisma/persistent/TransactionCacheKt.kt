/*
 * Caches computed values by key in the user objects of the current entity-store transaction, so
 * each key is computed at most once per transaction. Outside a transaction the value is computed
 * on every call and nothing is stored.
 */
@file:JvmName("TransactionCacheKt")

package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.youtrack.core.persistent.getPersistentEntityStore

/**
 * A private sentinel that stands for a cached null, so a stored null can be told apart from a key
 * that was never set.
 */
private val nil = Any()

/**
 * The key function runs on every call, before the lookup.
 */
fun <T : Any> getCachedValue(keyFun: () -> String, valueFun: () -> T): T? {
    return getCachedValue(keyFun(), valueFun)
}

fun <T : Any> getCachedValue(key: String, valueFun: () -> T?): T? {
    return getCachedValue(getPersistentEntityStore().currentTransaction, key, valueFun)
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> getCachedValue(txn: PersistentStoreTransaction?, key: String, valueFun: () -> T?): T? {
    // With no transaction, or one without an environment transaction, the value is computed
    // directly and not cached.
    val envTxn = txn?.environmentTransaction ?: return valueFun()
    val userObject: Any? = envTxn.getUserObject(key)
    // A cached null returns at once, without running valueFun again.
    if (userObject == nil) {
        return null
    }
    // a null value is stored as the nil marker so that it is cached too
    return (userObject ?: valueFun().also { result -> envTxn.setUserObject(key, result ?: nil) }) as T?
}
