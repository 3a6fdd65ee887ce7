/*
 * Submits maintenance actions to MaintenanceJobProcessor, wrapping each in a UserActionJob whose
 * start and finish callbacks track which action is running. Both overloads go through
 * doSubmitIfAbsent, which submits immediately or after a delay.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.api.executor.MaintenanceJobContainer
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.job.JobDelay
import jetbrains.youtrack.core.job.JobExclusionGroup
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@LocalScoped
@Component("maintenanceJobContainer")
class MaintenanceJobContainerImpl : MaintenanceJobContainer {

  @Autowired lateinit var jobProcessor: MaintenanceJobProcessor

  /**
   * Volatile because the job callbacks write it on a pool thread while other threads read it; it
   * is null whenever no action is running.
   */
  @Volatile var currentJobName: String? = null
    private set

  var isFinished: Boolean = false
    private set

  override fun submitJobIfAbsent(actionName: String, action: () -> Unit) {
    doSubmitIfAbsent(actionName, action, null)
  }

  override fun submitJobIfAbsent(actionName: String, delay: Long, action: () -> Unit) {
    doSubmitIfAbsent(actionName, action, delay)
  }

  private fun doSubmitIfAbsent(actionName: String, action: () -> Unit, delay: Long?) {
    val job = createNewUserActionJob(actionName, action)
    // The group is keyed by the action name alone, so every submission with the same name shares
    // one exclusion group.
    val exclusionGroup = JobExclusionGroup(actionName)
    if (delay != null) {
      jobProcessor.submitDelayedExclusively(job, JobDelay.inMillis(delay), exclusionGroup)
    } else {
      jobProcessor.submitExclusively(job, exclusionGroup)
    }
  }

  private fun createNewUserActionJob(actionName: String, action: () -> Unit): UserActionJob {
    val job = UserActionJob(actionName, action)
    // The name is set when the job starts rather than at submission, so queued or delayed jobs are
    // not reported as current.
    job.onStarted = { currentJobName = actionName }
    job.onFinished = { currentJobName = null }
    return job
  }

}
