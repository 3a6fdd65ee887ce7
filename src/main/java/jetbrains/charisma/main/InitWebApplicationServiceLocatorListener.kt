package jetbrains.charisma.main

import jetbrains.youtrack.spring.runtime.ServiceLocatorListener

class InitWebApplicationServiceLocatorListener : ServiceLocatorListener {

  /**
   * Orders this listener relative to other ServiceLocatorListeners.
   */
  public override val priority = 2000

  public override fun onAfterInit() {
    YouTrackInit.init()
  }
}
