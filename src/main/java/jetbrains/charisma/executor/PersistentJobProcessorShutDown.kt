/*
 * On application stop, cancels everything in the persistent user-action processor. It then cancels
 * each stored XdUserJob still marked IN_PROGRESS by its id, logging any failure so the remaining
 * cancellations still run.
 */
package jetbrains.charisma.executor

import java.util.Locale
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.api.executor.XdUserJobState
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import mu.KLogging
import org.springframework.stereotype.Service

@LocalScoped
@Service
class PersistentJobProcessorShutDown : AppLifecycleListener {

  override fun stop() {
    getJobProcessor().cancelAll()
    XdUserJob.query(XdUserJob::state eq XdUserJobState.IN_PROGRESS).toList().forEach { job ->
      try {
        getJobProcessor().cancel(job.jobId)
      } catch (e: Exception) {
        logger.warn(e) { "Exception while canceling job ${job.jobId}" }
      }
    }
  }

  private fun getJobProcessor(): PersistentUserActionJobProcessor {
    // Lowercasing the first letter of the simple class name yields
    // persistentUserActionJobProcessor, the bean name declared on that component.
    return ServiceLocator.getBean(PersistentUserActionJobProcessor::class.java.simpleName.take(1).lowercase(Locale.ROOT) + PersistentUserActionJobProcessor::class.java.simpleName.drop(1)) as PersistentUserActionJobProcessor
  }

  companion object : KLogging()

}
