/*
 * On application stop, goes through each injected JobProcessor in turn: it cancels its jobs, then
 * waits up to ten seconds for them to end. A timeout is logged as a warning and the loop moves on,
 * so the total wait can reach ten seconds times the number of processors.
 */
package jetbrains.charisma.main

import java.time.Duration
import java.util.concurrent.TimeoutException

import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.job.JobProcessor

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
class JobProcessorsShutDown() : AppLifecycleListener {

  @Autowired
  lateinit var jobProcessors: List<JobProcessor<*>>

  override fun stop() {
    logger.info("Stopping job processors")
    jobProcessors.forEach { jobProcessor ->
      logger.info("Stopping job processor ${jobProcessor.javaClass.simpleName}")
      jobProcessor.cancelAll()
      try {
        jobProcessor.waitForAll(WAIT_TIMOUT)
      } catch (e: TimeoutException) {
        // The timeout is swallowed here, so the "Finished" line below still logs even when jobs
        // were left running.
        logger.warn(e) { "Jobs in ${jobProcessor.javaClass.simpleName} didn't finish in ${WAIT_TIMOUT}" }
      }
      logger.info("Finished all jobs for job processor ${jobProcessor.javaClass.simpleName}")
    }
  }

  companion object : KLogging() {
    internal val WAIT_TIMOUT = Duration.ofSeconds(10)
  }
}
