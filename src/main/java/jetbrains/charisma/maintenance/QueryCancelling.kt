package jetbrains.charisma.maintenance

import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.teamsys.dnq.runtime.util.DnqUtils

/**
 * A query cancelling policy whose clock can be restarted.
 */
interface RefreshableQueryCancellationPolicy {
    fun refresh()
}

/**
 * The time of the last kickAll: queries started before it are cancelled once they run longer than 900 ms.
 */
@Volatile
var stopTheWorld: Long = 0L

/**
 * Restarts the clock of the current transaction's cancelling policy, if it has one that can be restarted.
 */
fun refreshCancellationPolicyIfPossible() {
    val txn = DnqUtils.getCurrentPersistentSession() as? PersistentStoreTransaction
    (txn?.queryCancellingPolicy as? RefreshableQueryCancellationPolicy)?.refresh()
}
