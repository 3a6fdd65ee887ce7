/*
 * Global jobs run their execute() as is, with no local container or transaction around it.
 */
package jetbrains.youtrack.core.job

abstract class AbstractGlobalJobProcessor<T : GlobalJob>(threadPool: AbstractJobThreadPool) :
    AbstractJobProcessor<T>(threadPool), GlobalJobProcessor<T> {

    override fun prepare(job: T): () -> Unit = { job.execute() }
}
