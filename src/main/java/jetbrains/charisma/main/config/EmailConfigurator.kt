/*
 * Pushes the stored notification settings into the shared JavaMail sender and template message.
 * configure first adjusts the stored SMTP choice for hosted or standalone mode, then copies host,
 * port, credentials, protocol, sender and JavaMail properties from the effective
 * EmailConfiguration. config picks the restorers' default configuration when defaultSmtp is set
 * and one exists, otherwise a view over the stored settings.
 */
package jetbrains.charisma.main.config

import java.util.Properties

import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.notificationSettingsRestorers
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.api.notifications.EmailConfiguration
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import jetbrains.youtrack.core.ssl.createSSLContext

import mu.KLogging

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.mail.SimpleMailMessage
import org.springframework.mail.javamail.JavaMailSenderImpl
import org.springframework.stereotype.Service

import webr.framework.url.HostToBaseUrlConfiguration

@LocalScoped
@Service
class EmailConfigurator(@Qualifier("mailSender") private val mail: JavaMailSenderImpl,
                        @Qualifier("templateMessage") private val templateMessage: SimpleMailMessage,
                        @Qualifier("hostToBaseUrlConfiguration") private val hostToBaseUrl: HostToBaseUrlConfiguration) : YoutrackConfigurator {
  private val delegatedConfig = DelegatedEmailConfiguration(xdNotificationsConfig)
  override fun configure() {
    // The fix-ups write to the stored settings, so they are skipped in read-only mode, while the
    // sender is still configured.
    if(!isReadonly) {
      if (isYoutrackHosted) {
        fixHostedConfig()
      } else {
        fixStandaloneConfig()
      }
    }
    configure(mail, templateMessage, hostToBaseUrl);
  }

  val config: EmailConfiguration
    get() {
      if (xdNotificationsConfig.defaultSmtp) {
        return notificationSettingsRestorers.defaultEmailConfiguration ?: delegatedConfig
      }
      return delegatedConfig
    }

  /**
   * With a null hostToBaseUrl the base URL step is skipped; with SMTP disabled only the host is
   * blanked and the port set to 0.
   */
  fun configure(mail: JavaMailSenderImpl, templateMessage: SimpleMailMessage, hostToBaseUrl: HostToBaseUrlConfiguration? = null) {
    val xdConfig = xdNotificationsConfig
    // Read once so every field below comes from the same configuration choice.
    val config = config
    hostToBaseUrl?.defaultBaseUrl = xdConfig.baseUrl
    if (xdConfig.enableSmtp) {
      mail.host = config.smtpHost
      val port = config.smtpPort
      // A port of 0 or less leaves the sender's current port unchanged.
      if (port > 0) {
        mail.port = port
      }
      // In anonymous mode the username and password already on the sender are left as they are.
      if (!config.smtpAnonymous) {
        mail.username = config.smtpLogin
        mail.password = config.smtpPassword
      }
      val mailSendProtocol = config.mailProtocol
      // A missing protocol falls back to plain SMTP; its javamailId also becomes the property
      // prefix below, as in mail.<id>.timeout.
      val protocol = (if(mailSendProtocol == null) XdMailSendProtocol.SMTP else mailSendProtocol).javamailId
      mail.protocol = protocol
      templateMessage.from = config.smtpFrom

      val props = Properties()
      val sslSocketFactory = createSSLContext(config.sslKey).socketFactory

      props["youtrack.hosted.mail.default"] = xdConfig.defaultSmtp
      props["youtrack.mail.smtp.from"] = xdConfig.smtpFrom ?: ""
      // Connect and read timeouts are both 30000 ms, i.e. 30 seconds.
      props["mail.$protocol.connectiontimeout"] = 30000
      props["mail.$protocol.timeout"] = 30000
      props["mail.$protocol.ssl.socketFactory"] = sslSocketFactory
      props["mail.$protocol.auth"] = (!config.smtpAnonymous).toString()
      // The envelope sender is set only when an envelope address exists and defaultSmtp is true.
      config.smtpEnvelopeFrom?.run { if (xdConfig.defaultSmtp == true) props["mail.$protocol.from"] = this }
      // STARTTLS is enabled only for the SMTP_TLS choice and is keyed on the smtp prefix, not the
      // protocol id.
      if (mailSendProtocol == XdMailSendProtocol.SMTP_TLS) {
        props["mail.smtp.starttls.enable"] = true
      }
      // Server identity is checked unless this system property is exactly "true".
      if (System.getProperty("jetbrains.youtrack.mail.trustAllIdentities") != "true") {
        props["mail.$protocol.ssl.checkserveridentity"] = true
      }
      props["mail.mime.address.strict"] = false
      // Runs after the values above, so a configured mail.* parameter with the same name replaces
      // them.
      populateMailConfigurationParameters(props)
      mail.javaMailProperties = props
    } else {
      mail.host = ""
      mail.port = 0
    }
  }

  // Copies every configured "mail.*" parameter into the JavaMail properties
  private fun populateMailConfigurationParameters(properties: Properties) {
    ConfigurationParameter.getParameterKeySet()
      .filter{it.startsWith("mail.")}
      .forEach{ properties[it] = ConfigurationParameter.getParameter(it)}
  }

  // Switches to the default SMTP server when the stored host and port match the configured ones
  private fun fixHostedConfig() {
    val config = xdNotificationsConfig
    // The switch happens only when both host and port equal the configured parameters; a
    // non-numeric port parameter makes toInt throw.
    if (config.smtpHost == ConfigurationParameter.getParameter(ConfigurationParameter.SMTP_HOST.key[0])) {
      val parameter = ConfigurationParameter.getParameter(ConfigurationParameter.SMTP_PORT.key[0])
      if (parameter != null && config.smtpPort == parameter.toInt()
      ) {
        config.defaultSmtp = true
        config.smtpHost = null
        config.smtpLogin = null
        config.smtpPassword = null
      }
    }
  }

  // The default SMTP server is not available outside hosted mode
  private fun fixStandaloneConfig() {
    val config = xdNotificationsConfig
    if (config?.defaultSmtp == true) {
      config.defaultSmtp = false
      config.enableSmtp = false
      config.smtpHost = null
      config.smtpLogin = null
      config.smtpPassword = null
    }
  }


  companion object : KLogging()
}
