/*
 * The work built by prepare carries the submitting thread's container over to the pool thread.
 */
package jetbrains.youtrack.core.job

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.controller.WebLocalScope

/**
 * Runs each job with the local bean container that was bound on the submitting thread.
 */
abstract class AbstractLocalJobProcessor<T : LocalJob>(threadPool: AbstractJobThreadPool) :
    AbstractJobProcessor<T>(threadPool), LocalJobProcessor<T> {

    override fun prepare(job: T): () -> Unit {
        // Read now, on the submitting thread; read inside the lambda, it would see the pool
        // thread's binding instead.
        val container = WebLocalScope.getContainerDontCreate()
        return {
            if (container != null) WebLocalScope.setLocalBeanContainer(container)
            try {
                if (job.useTnx) transactional { job.execute() } else job.execute()
            } finally {
                // Removed so the reused pool thread does not carry this container into the next
                // job it runs.
                if (container != null) WebLocalScope.removeLocalBeanContainer()
            }
        }
    }
}
