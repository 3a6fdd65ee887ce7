package jetbrains.charisma.persistent

import jetbrains.exodus.core.execution.Job

/**
 * A background job that goes by the name it was given.
 */
abstract class CharismaJob(private val jobName: String) : Job() {

    override fun getName() = jobName
}
