/*
 * Applies startup parameters to the stored notification settings inside one transaction and
 * exposes system-property switches for hosted and test mode. parseConfiguration runs every
 * ConfigurationParameter against the same XdNotificationsConfig, then checks the SMTP fields only
 * after all parameters are in place.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.XdNotificationsConfig

import mu.KLogging

object ConfigurationUtil : KLogging() {
  private const val TEST_MODE: String = "jetbrains.youtrack.testMode"

  const val MAX_TIMEOUT_FOR_HOSTED_YOUTRACK: Int = 60
  var FILE_UPLOAD_UPPER_LIMIT = "jetbrains.youtrack.fileUploadUpperLimit"

  fun parseConfiguration(params: Map<String, String?>) {

    transactional {
      val nc = XdNotificationsConfig.get()
      ConfigurationParameter.values().forEach { cp ->
        try {
          logger.trace("Apply config parameter [" + cp.key.contentToString() + "]")
          cp.apply(params, nc)
        } catch (e:Exception) {
          logger.error("Error applying config parameter", e)
        }
      }
      // Outside the per-parameter try, so a validation exception propagates out of the
      // transactional block to the caller.
      validateSmtpConfig(nc)
    }
  }

  private fun validateSmtpConfig(nc: XdNotificationsConfig) {
    // SMTP fields are required only when SMTP is enabled and the instance is standalone, or hosted
    // without the default server; hosted with defaultSmtp true skips all three checks.
    if (nc.enableSmtp && (!isYoutrackHosted || !nc.defaultSmtp)) {
      if (nc.smtpHost.isNullOrEmpty())
        throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.SMTP_host_is_required"))
      if (nc.smtpFrom.isNullOrEmpty())
        throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.SMTP_from_is_required"))
      if (nc.smtpPort <= 0)
        throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.SMTP_port_is_required"))
    }
  }

  fun validateBaseUrl(nc: XdNotificationsConfig) {
    if (nc.baseUrl.isNullOrEmpty()) {
      throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.Base_URL_must_be_not_empty"))
    }
    // Cannot be null after the check above; the elvis only narrows the type.
    val baseUrl = nc.baseUrl ?: ""

    if (baseUrl.endsWith("/") || baseUrl.endsWith("\\")) {
      throw IllegalArgumentException(localizer.localizedMsg("ConfigurationUtil.Base_URL_can_t_end_with_a_slash"))
    }
  }

  val isYoutrackHosted: Boolean
    get() = java.lang.Boolean.getBoolean("jetbrains.youtrack.hosted")

  /**
   * Gives the function a distinct JVM name so it does not clash with the property getter, which is
   * also compiled as isYoutrackHosted.
   */
  @JvmName("youtrackHosted")
  fun isYoutrackHosted(): Boolean = isYoutrackHosted

  private const val SUPPORT_EMAIL_PROPERTY = "jetbrains.youtrack.support.email"
  private const val SUPPORT_EMAIL_DEFAULT = "support@helpdesk.example"

  val supportEmail: String
    get() = System.getProperty(SUPPORT_EMAIL_PROPERTY, SUPPORT_EMAIL_DEFAULT)


  val isTestMode: Boolean
    get() = java.lang.Boolean.getBoolean(TEST_MODE)

  fun setTestMode(testMode: Boolean) {
    // Stores the flag as the string true or false, which isTestMode reads back through
    // Boolean.getBoolean.
    System.setProperty(TEST_MODE, "" + testMode)
  }
}
