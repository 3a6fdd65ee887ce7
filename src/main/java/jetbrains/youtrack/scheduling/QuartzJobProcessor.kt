/*
 * Supplies the shared job processor and wraps actions so they run inside a given bean container's
 * local scope. quartzJobProcessor uses a bean registered under that name when one exists, and
 * otherwise a lazily built private processor. asLocalRunnable adds a transaction on top of
 * asNonTxLocalRunnable. That inner wrapper installs the container on the running thread, logs any
 * failure instead of rethrowing it, and clears the container afterwards.
 */
package jetbrains.youtrack.scheduling

import jetbrains.exodus.core.execution.MultiThreadDelegatingJobProcessor
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.logging.serverScopedLogs

import mu.KLogging

import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope

private val instance: MultiThreadDelegatingJobProcessor by lazy {
    object : MultiThreadDelegatingJobProcessor("QuartzJobProcessor", threadCount, jobTimeout) {}
}

val quartzJobProcessor: MultiThreadDelegatingJobProcessor
    get() {
        return ServiceLocator.getOptionalBean("quartzJobProcessor") as MultiThreadDelegatingJobProcessor?
                ?: instance
    }

fun asLocalRunnable(beanContainer: BeanContainer, action: () -> Unit): Runnable {
    return asNonTxLocalRunnable(beanContainer) {
        transactional {
            action()
        }
    }
}

fun asNonTxLocalRunnable(beanContainer: BeanContainer, action: () -> Unit): Runnable {
    return Runnable {
        // Jobs whose container is being destroyed are skipped with an info log instead of being
        // run.
        if (BeanContainerInspector.isLocalScopeActive(beanContainer)) {
            WebLocalScope.setLocalBeanContainer(beanContainer)
            try {
                action()
            } catch (t: Throwable) {
                logging.logger.error("Exception in quartzJob", t)
            } finally {
                // Removing the container in finally keeps a pooled thread from carrying this scope
                // into its next job.
                WebLocalScope.removeLocalBeanContainer()
            }
        } else {
            serverScopedLogs {
                logging.logger.info { "trying to execute scheduled job for unloaded instance" }
            }
        }
    }
}

private val logging = object : KLogging() {}
