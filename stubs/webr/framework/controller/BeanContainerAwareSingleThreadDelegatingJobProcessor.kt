// Stands in for the old web framework's job processor (outside code), written from this project's callers.
package webr.framework.controller

import jetbrains.exodus.core.execution.DelegatingJobProcessor
import jetbrains.exodus.core.execution.Job
import jetbrains.exodus.core.execution.ThreadJobProcessor
import jetbrains.youtrack.spring.controller.WebLocalScope

/**
 * Runs jobs one by one on its own thread, each with the local bean container that was current
 * when the processor was made.
 */
open class BeanContainerAwareSingleThreadDelegatingJobProcessor(name: String) :
    DelegatingJobProcessor<ThreadJobProcessor>(ThreadJobProcessor(name)) {

    private val container = WebLocalScope.getContainerDontCreate()

    override fun beforeProcessingJob(job: Job) {
        super.beforeProcessingJob(job)
        if (container != null) WebLocalScope.setLocalBeanContainer(container)
    }

    override fun afterProcessingJob(job: Job) {
        if (container != null) WebLocalScope.removeLocalBeanContainer()
        super.afterProcessingJob(job)
    }
}
