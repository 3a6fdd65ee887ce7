package jetbrains.youtrack.core.job.context

import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope

/**
 * The surroundings a piece of work was planned in, to be set up again where it runs.
 */
interface ExecutionContext {
    fun <T> apply(block: () -> T): T
}

object ExecutionContexts {

    /**
     * Captures the local bean container of the calling thread.
     */
    fun captureLocal(): ExecutionContext = LocalExecutionContext(WebLocalScope.getContainer())

    /**
     * Global work needs no local scope: the block runs as it is.
     */
    fun captureGlobal(): ExecutionContext = GlobalExecutionContext
}

private class LocalExecutionContext(private val container: BeanContainer) : ExecutionContext {
    override fun <T> apply(block: () -> T): T {
        val old = WebLocalScope.getContainerDontCreate()
        WebLocalScope.setLocalBeanContainer(container)
        try {
            return block()
        } finally {
            if (old != null) WebLocalScope.setLocalBeanContainer(old) else WebLocalScope.removeLocalBeanContainer()
        }
    }
}

private object GlobalExecutionContext : ExecutionContext {
    override fun <T> apply(block: () -> T): T = block()
}
