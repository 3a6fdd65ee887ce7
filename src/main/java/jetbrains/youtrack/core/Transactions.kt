package jetbrains.youtrack.core

import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope

/**
 * Runs the block in a session of the transient store; the changes are flushed when it ends. The
 * session open on this thread is joined unless isNew asks for a session of its own.
 */
fun <T> transactional(isNew: Boolean = false, policy: QueryCancellingPolicy? = null, block: (TransientStoreSession) -> T): T =
    TransientStoreContainer.store.transactional(queryCancellingPolicy = policy, isNew = isNew, block = block)

fun <T> transactionalReadonly(block: (TransientStoreSession) -> T): T =
    TransientStoreContainer.store.transactional(readonly = true, block = block)

/**
 * Saves the changes of the session open on this thread; throws when there is none.
 */
fun flush() {
    TransientStoreContainer.store.threadSessionOrThrow.flush()
}

/**
 * Drops the unsaved changes of the session open on this thread.
 */
fun revert() {
    TransientStoreContainer.store.threadSessionOrThrow.revert()
}

/**
 * Runs the block in a transaction with the given bean container bound to this thread, and binds
 * back the one bound before.
 */
fun <T> withBeanContainerTransactional(container: BeanContainer, block: () -> T): T {
    val old = WebLocalScope.getContainerDontCreate()
    WebLocalScope.setLocalBeanContainer(container)
    try {
        return transactional { block() }
    } finally {
        if (old != null) {
            WebLocalScope.setLocalBeanContainer(old)
        } else {
            WebLocalScope.removeLocalBeanContainer()
        }
    }
}
