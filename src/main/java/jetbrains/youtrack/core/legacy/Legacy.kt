package jetbrains.youtrack.core.legacy

import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.teamsys.dnq.runtime.util.TransientQueryCancellingPolicyProvider
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Runs the block in a session of the legacy store, joining the session open on this thread.
 */
fun <T> transactional(block: (TransientStoreSession) -> T): T =
    LegacyStoreContainer.store.transactional(block = block)

/**
 * Saves the changes of the session open on this thread; throws when there is none.
 */
fun flush() {
    LegacyStoreContainer.store.threadSessionOrThrow.flush()
}

/**
 * Null until the provider bean exists.
 */
val queryCancellingPolicyProvider: TransientQueryCancellingPolicyProvider?
    get() = ServiceLocator.getOptionalBean("transientQueryCancellingPolicyProvider") as TransientQueryCancellingPolicyProvider?
