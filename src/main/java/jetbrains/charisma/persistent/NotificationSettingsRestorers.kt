/*
 * Runs every registered NotificationSettingsRestorer to restore the SMTP or Jabber settings. After
 * all restorers have run, it calls the matching configurator's configure.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.config.emailConfigurator
import jetbrains.youtrack.api.notifications.EmailConfiguration
import jetbrains.youtrack.api.notifications.JabberConfiguration
import jetbrains.charisma.main.config.jabberConfigurator
import jetbrains.youtrack.api.notifications.NotificationSettingsRestorer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class NotificationSettingsRestorers {
  /**
   * The injection is optional: with no restorer beans this stays empty, both defaults are null,
   * and the restore methods only call configure.
   */
  @Autowired(required = false) var restorers: Collection<NotificationSettingsRestorer> = emptyList()

  /**
   * Only the first restorer supplies the default; any others are ignored here.
   */
  val defaultEmailConfiguration: EmailConfiguration? get() = restorers.firstOrNull()?.defaultEmailConfiguration

  val defaultJabberConfiguration: JabberConfiguration? get() = restorers.firstOrNull()?.defaultJabberConfiguration

  fun restoreSmtp() {
    restorers.forEach { it.restoreSmtp() }
    emailConfigurator.configure()
  }

  fun restoreJabber() {
    restorers.forEach { it.restoreJabber() }
    jabberConfigurator.configure()
  }
}
