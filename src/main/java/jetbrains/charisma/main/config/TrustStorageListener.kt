/*
 * Reconfigures the mail sender whenever the trust storage entity is updated, so the SSL context
 * built from the stored key is recreated.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.ssl.XdTrustStorage
import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.springframework.stereotype.Component

@Component
class TrustStorageListener : SelfRegisteredXdListener<XdTrustStorage>() {
  private val emailConfigurator
    get() = ServiceLocator.getBean("emailConfigurator")!! as EmailConfigurator

  /**
   * Runs the full configure, including the hosted or standalone fix-ups.
   */
  override fun updatedSync(old: XdTrustStorage, current: XdTrustStorage) = emailConfigurator.configure()
}
