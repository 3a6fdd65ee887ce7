/*
 * Lets a job produce a fresh instance of its own type.
 */
package jetbrains.youtrack.scheduling

import jetbrains.youtrack.core.job.AbstractJob

interface JobPrototype<T : AbstractJob> {
    fun createNew(): T
}
