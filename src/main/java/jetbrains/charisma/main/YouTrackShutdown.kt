/*
 * Runs the application shutdown sequence. It moves the shared application state through
 * SHUTTING_DOWN, then APP_LIFECYCLE_STOP if listeners were started, then SHUT_DOWN. It clears the
 * JavaBeans and ResourceBundle caches, then switches the database to read-only and waits for
 * running transactions to end. Nothing happens if the service locator was never initialized.
 */
package jetbrains.charisma.main

import java.beans.Introspector
import java.util.ResourceBundle
import jetbrains.exodus.core.execution.locks.Latch
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.core.persistent.persistentDataEnvironment
import jetbrains.youtrack.spring.runtime.ServiceLocator
import mu.KLogging

object YouTrackShutdown : KLogging() {
  private const val TRANSACTION_WAIT_TIME = 10000L

  fun shutdown() {
    if (!ServiceLocator.isInited()) {
      return
    }

    // This is read before the state is overwritten below. Afterwards it would be SHUTTING_DOWN,
    // and the stop step could not tell whether the listeners had been started.
    val appLifecycleListenersInited = applicationStateHolder.get().isLaterThan(ApplicationState.HUB_INTEGRATION_STARTED)
    applicationStateHolder.set(ApplicationState.SHUTTING_DOWN)

    if (appLifecycleListenersInited) {
      logger.info("Stopping appLifecycleListeners")
      applicationStateHolder.set(ApplicationState.APP_LIFECYCLE_STOP)
    } else {
      logger.info("App lifecycle listeners have not been initialized. Skipping their stop.")
    }

    Introspector.flushCaches()
    try {
      // A reflection failure is logged and shutdown continues.
      val clearCache = ResourceBundle::class.java.getMethod("clearCache")
      clearCache.invoke(YouTrackShutdown::class.java.classLoader)
    } catch (e: ReflectiveOperationException) {
      logger.error("Can't invoke ResourceBundle.clearCache.", e)
    }

    applicationStateHolder.set(ApplicationState.SHUT_DOWN)
    setReadOnlyAndWaitForTransactions()
  }

  private fun setReadOnlyAndWaitForTransactions() {
    val ec = persistentDataEnvironment.environmentConfig
    try {
      logger.info("Putting DB in readonly mode in shutdown")
      ec.setEnvIsReadonly(true)
      val latch = Latch.create()
      // The first acquire takes the latch, so the second one blocks until the transaction-safe
      // task releases it or 10000 ms pass. Any failure in this block is only logged.
      latch.acquire()
      persistentDataEnvironment.executeTransactionSafeTask { latch.release() }
      logger.info("Waiting for transactions")
      if (!latch.acquire(YouTrackShutdown.TRANSACTION_WAIT_TIME)) {
        logger.error("Failed to wait for all transactions to finish")
      } else {
        logger.info("No more transactions")
      }
    } catch (t: Throwable) {
      logger.error("Failed to make readonly mode and wait transactions finish in shutting down")
    }
  }
}
