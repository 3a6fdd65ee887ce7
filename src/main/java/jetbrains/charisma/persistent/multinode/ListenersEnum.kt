/*
 * Gives each listener key a lasting integer, kept in an environment store and cached in memory.
 * Keys are identified by their toString text. register must run for a key before get, which throws
 * otherwise.
 */
package jetbrains.charisma.persistent.multinode

import jetbrains.exodus.bindings.IntegerBinding
import jetbrains.exodus.bindings.StringBinding
import jetbrains.exodus.env.Environment
import jetbrains.exodus.env.StoreConfig
import java.util.concurrent.ConcurrentHashMap

private const val LISTENER_KEYS_STORE = "dnqListenersReplicator.keys"

/**
 * Numbers listener keys, keeping the numbers in the environment so that every node gives a key the same number.
 */
internal class ListenersEnum(private val env: Environment) {
    private val ordinals = ConcurrentHashMap<String, Int>()

    fun register(key: Any): Int {
        val name = key.toString()
        val entry = StringBinding.stringToEntry(name)
        // A read-only lookup comes first, so keys that are already numbered need no write
        // transaction.
        val ordinal = env.computeInReadonlyTransaction { txn ->
            if (env.storeExists(LISTENER_KEYS_STORE, txn))
                env.openStore(LISTENER_KEYS_STORE, StoreConfig.WITHOUT_DUPLICATES, txn).get(txn, entry)?.let { IntegerBinding.entryToInt(it) }
            else null
        } ?: env.computeInTransaction { txn ->
            val store = env.openStore(LISTENER_KEYS_STORE, StoreConfig.WITHOUT_DUPLICATES, txn)
            // The key is looked up again inside the write transaction in case it was added in the
            // meantime. A new key takes the store's current count, so numbers run 0, 1, 2 in order
            // of first registration.
            store.get(txn, entry)?.let { IntegerBinding.entryToInt(it) }
                    ?: store.count(txn).toInt().also { store.put(txn, entry, IntegerBinding.intToEntry(it)) }
        }
        ordinals[name] = ordinal
        return ordinal
    }

    operator fun get(key: Any): Int = ordinals[key.toString()] ?: throw IllegalStateException("Listener $key is not registered")
}
