/*
 * Factories of setters, one for each start-up parameter: each returns a lambda that takes the
 * parameter's text and writes it to the application metadata, to the root user or to a given
 * notification settings entity. The caller picks and runs the lambda; beyond toBoolean and the
 * protocol lookup, no value is parsed.
 */
package jetbrains.charisma.main.config

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.toXd

/**
 * What each start-up parameter of ConfigurationParameter sets.
 */
fun applyDomain(): (String) -> Unit = { v -> xdApplicationMetaData.domain = v }

/**
 * Restores the root user with its login and the given password.
 */
fun applyRootPassword(): (String) -> Unit = { v -> security.restoreRoot(security.root.toXd<XdUser>().login, v) }

/**
 * toBoolean gives true only for "true" in any letter case, so other text such as "yes" or "1"
 * turns SMTP off.
 */
fun applyEnableSmtp(): (String, XdNotificationsConfig) -> Unit = { v, nc -> nc.enableSmtp = v.toBoolean() }

fun applyDefaultSmtp(): (String, XdNotificationsConfig) -> Unit = { v, nc -> nc.defaultSmtp = v.toBoolean() }

fun applySmtpHost(): (String, XdNotificationsConfig) -> Unit = { v, nc -> nc.smtpHost = v }

/**
 * The value names the protocol (smtp, smtps, smtp_tls), in any case.
 */
fun applyMailProtocol(): (String, XdNotificationsConfig) -> Unit = { v, nc ->
    nc.mailProtocol = XdMailSendProtocol.values.firstOrNull { it.name.equals(v, ignoreCase = true) }
        ?: throw IllegalArgumentException("Unknown mail protocol: $v")
}

fun applySmtpFrom(): (String, XdNotificationsConfig) -> Unit = { v, nc -> nc.smtpFrom = v }

fun applySmtpEnvelopeFrom(): (String, XdNotificationsConfig) -> Unit = { v, nc -> nc.smtpEnvelopeFrom = v }

/**
 * The same rule holds here: "TRUE" sets anonymous sending, and "on" clears it.
 */
fun applySmtpAnonymous(): (String, XdNotificationsConfig) -> Unit = { v, nc -> nc.smtpAnonymous = v.toBoolean() }

fun applySmtpLogin(): (String, XdNotificationsConfig) -> Unit = { v, nc -> nc.smtpLogin = v }

fun applySmtpPassword(): (String, XdNotificationsConfig) -> Unit = { v, nc -> nc.smtpPassword = v }
