/*
 * Holds the application's lifecycle state in an atomic reference and lets it only move forward.
 * Each set call checks the order, logs, stores the new state, tells every state listener, and then
 * walks the lifecycle listeners in their sorted order. For each listener it runs start or stop on
 * the lifecycle start and stop states, and invokes by reflection its public methods marked with
 * OnApplicationState for the new state. Each of those calls runs inside a transaction. init must
 * run first so that the listeners are already sorted when set is called.
 */
package jetbrains.charisma.main

import java.util.concurrent.atomic.AtomicReference

import javax.annotation.PostConstruct

import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateHolder
import jetbrains.youtrack.api.application.ApplicationStateListener
import jetbrains.youtrack.api.application.FirstStartOnly
import jetbrains.youtrack.api.application.OnApplicationState
import jetbrains.youtrack.api.application.applicationStartupStateHolder
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.transactional

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.Ordered
import org.springframework.stereotype.Service

@LocalScoped
@Service("applicationStateHolder")
class ApplicationStateHolderImpl : KLogging(), ApplicationStateHolder {

  @Autowired private lateinit var listeneres: List<AppLifecycleListener>
  @Autowired(required = false) private var stateListeners: List<ApplicationStateListener> = emptyList()
  private val state = AtomicReference<ApplicationState>(ApplicationState.SPRING_STARTING)

  @PostConstruct
  fun init() {
    // Listeners that are not Ordered count as order 0, so Ordered ones with a negative order run
    // before them and a positive order after; sortedBy is stable, so ties keep their injection
    // order.
    listeneres = listeneres.sortedBy { if (it is Ordered) it.order else 0 }
  }

  override fun get(): ApplicationState = state.get()

  override fun set(applicationState: ApplicationState) {
    val oldState = state.get()
    // Any transition where the old state is not earlier than the new one, as judged by
    // isEarlierThan, fails before anything is stored or notified.
    if (!oldState.isEarlierThan(applicationState)) {
      throw IllegalStateException("Seems we're running back in time: $oldState was not earlier than $applicationState")
    }
    logger.info("Application state changed from $oldState to $applicationState")
    state.set(applicationState)
    // Plain state listeners hear of the change before any lifecycle listener hook runs; when no
    // such bean exists, the default empty list makes this a no-op.
    stateListeners.forEach { it.changed(applicationState) }
    listeneres.forEach { listener ->
      when (applicationState) {
        ApplicationState.APP_LIFECYCLE_START -> transactional { listener.start() }
        ApplicationState.APP_LIFECYCLE_STOP -> transactional { listener.stop() }
        else -> {
        }
      }
      // call the listener's methods annotated for the new state
      listener.javaClass.methods.forEach { method ->
        val annotation = method.getAnnotation(OnApplicationState::class.java)
        // An unannotated method yields a null annotation, so the safe call gives null and never
        // matches a state.
        if (annotation?.value == applicationState) {
          val firstStart = method.getAnnotation(FirstStartOnly::class.java)
          // A method marked FirstStartOnly runs only when the startup holder reports the
          // application's first run; unmarked matching methods run on every start.
          if (firstStart == null || applicationStartupStateHolder.isApplicationFirstRun) {
            transactional {
              method.invoke(listener)
            }
          }
        }
      }
    }
  }
}
