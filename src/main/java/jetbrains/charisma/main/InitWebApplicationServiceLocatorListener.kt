/*
 * After the service locator finishes initializing, runs YouTrackInit.init as a listener with
 * priority 2000.
 */
package jetbrains.charisma.main

import jetbrains.youtrack.spring.runtime.ServiceLocatorListener
import org.springframework.stereotype.Component

@Component("initWebApplication")
class InitWebApplicationServiceLocatorListener : ServiceLocatorListener {

  public override val priority = 2000

  public override fun onAfterInit() {
    YouTrackInit.init()
  }
}
