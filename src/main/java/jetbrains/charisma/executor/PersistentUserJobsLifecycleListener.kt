/*
 * When the application reaches RUNNING, resumes stored user jobs left from a previous run. Jobs
 * still IN_PROGRESS are reset to PENDING, or to CANCELLED when skipJobsRerun is the string true.
 * On rerun they are resubmitted first, followed by the jobs that were already PENDING.
 */
package jetbrains.charisma.executor

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.OnApplicationState
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.api.executor.XdUserJobState
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.flush
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@LocalScoped
@Service
open class PersistentUserJobsLifecycleListener : AppLifecycleListener {

  @Autowired
  lateinit var jobProcessor: PersistentUserActionJobProcessor

  @OnApplicationState(ApplicationState.RUNNING)
  fun changed() {
    val disableJobRerun = ConfigurationParameter.getParameter("jetbrains.youtrack.skipJobsRerun") == "true"

    // Pending jobs are read before the in-progress ones are reset to PENDING, so a reset job
    // appears in only one list and is submitted once.
    val pendingJobs = XdUserJob.query(XdUserJob::state eq XdUserJobState.PENDING).toList()
    val unfinishedJobs = XdUserJob.query(XdUserJob::state eq XdUserJobState.IN_PROGRESS).toList()
    unfinishedJobs.forEach {
      it.state = if (disableJobRerun) XdUserJobState.CANCELLED else XdUserJobState.PENDING
      flush()
    }
    if (!disableJobRerun) {
      unfinishedJobs.forEach { queue(it) }
      pendingJobs.forEach { queue(it) }
    }
  }

  private fun queue(it: XdUserJob) {
    // Jobs whose executable resolves to null are skipped, and a failed submit is logged without
    // stopping the remaining jobs.
    val executable = it.getJob() ?: return
    logger.warn("Submitting job ${it.name} with id ${it.jobId}")
    try {
      jobProcessor.submit(executable)
    } catch (e: Exception) {
      logger.warn(e) { "Could not submit job ${it.name} with id ${it.jobId}" }
    }
  }

  companion object : KLogging()

}
