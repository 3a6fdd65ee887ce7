/*
 * Gives a timestamp stored under TRANSACTION_TIMESTAMP_KEY, taken from the system time service.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.api.time.systemTimeService
import jetbrains.charisma.persistent.getCachedValue

const val TRANSACTION_TIMESTAMP_KEY = "transactionTimestamp"

/**
 * Throws if getCachedValue returns null. The cast fails if a non-Long value is stored under the
 * key.
 */
fun getLazyTransactionTimestamp(): Long {
    getCachedValue(TRANSACTION_TIMESTAMP_KEY) { systemTimeService.now }?.let {
        return it as Long
    }
    throw RuntimeException("Can not detect transaction timestamp")
}
