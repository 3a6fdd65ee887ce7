package jetbrains.charisma.executor

import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener
import jetbrains.youtrack.core.job.AbstractJobThreadPool
import jetbrains.youtrack.core.job.autoscale.Autoscalable
import org.springframework.stereotype.Component

/**
 * The starting size comes from maintenanceMaxPoolSize, which defaults to one thread. Jobs handed in
 * during the start (the refactorings' background parts) wait until the application runs, as the
 * start's warm-up holds the store read-only.
 */
@Component
@Autoscalable
class MaintenanceJobThreadPool : AbstractJobThreadPool("user-action", maintenanceMaxPoolSize), ApplicationStateListener {

  private var waiting: MutableList<() -> Unit>? = ArrayList()

  override fun execute(task: Runnable) {
    handIn { super.execute(task) }
  }

  override fun schedule(task: Runnable, delayMillis: Long) {
    handIn { super.schedule(task, delayMillis) }
  }

  private fun handIn(submit: () -> Unit) {
    if (synchronized(this) { waiting?.add(submit) } == null) submit()
  }

  override fun changed(newState: ApplicationState) {
    if (newState == ApplicationState.RUNNING) synchronized(this) { waiting.also { waiting = null } }?.forEach { it() }
  }
}
