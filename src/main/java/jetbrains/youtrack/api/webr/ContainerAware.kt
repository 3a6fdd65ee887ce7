package jetbrains.youtrack.api.webr

import jetbrains.exodus.database.TransientStoreSession
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope

/**
 * A bean that works in the local scope of a given bean container, also on threads outside a request.
 */
interface ContainerAware {
    val container: BeanContainer

    fun <T> transactionalInScope(action: (TransientStoreSession) -> T): T = transactionalInScope(container, action)
}

/**
 * Runs the action in a transaction with the container as this thread's local scope, and restores the scope before.
 */
fun <T> transactionalInScope(container: BeanContainer, action: (TransientStoreSession) -> T): T {
    val previous = WebLocalScope.getContainerDontCreate()
    WebLocalScope.setLocalBeanContainer(container)
    try {
        return transientEntityStore.transactional(block = action)
    } finally {
        if (previous != null) {
            WebLocalScope.setLocalBeanContainer(previous)
        } else {
            WebLocalScope.removeLocalBeanContainer()
        }
    }
}
