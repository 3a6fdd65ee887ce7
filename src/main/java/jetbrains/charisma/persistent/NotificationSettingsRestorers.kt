package jetbrains.charisma.persistent

import jetbrains.charisma.main.config.emailConfigurator
import jetbrains.youtrack.api.notifications.EmailConfiguration
import jetbrains.youtrack.api.notifications.NotificationSettingsRestorer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class NotificationSettingsRestorers {
  /**
   * Not required, so this stays empty when no restorer beans exist.
   */
  @Autowired(required = false) var restorers: Collection<NotificationSettingsRestorer> = emptyList()

  /**
   * Only the first restorer's default counts, and the result is null when there are none.
   */
  fun getDefaultEmailConfiguration(): EmailConfiguration? = restorers.firstOrNull()?.defaultEmailConfiguration

  fun restoreSmtp() {
    restorers.forEach { it.restoreSmtp() }
    // Runs after every restorer, so it sees the restored settings.
    emailConfigurator.configure()
  }
}
