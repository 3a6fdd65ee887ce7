package jetbrains.youtrack.core.persistent

import java.net.URL
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.ssl.XdStorageEntry
import kotlinx.dnq.XdEntity
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdStringProp

/**
 * The one set of settings for outgoing mail and Jabber messages, and the base URL that links in
 * notifications point at.
 */
class XdNotificationsConfig(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdNotificationsConfig>("NotificationsConfig", TransientStoreContainer)

    var baseUrl by xdStringProp()

    var enableSmtp by xdBooleanProp()
    var defaultSmtp by xdBooleanProp()
    var smtpHost by xdStringProp()
    var smtpPort by xdIntProp()
    var mailProtocol by xdLink0_1(XdMailSendProtocol)
    var smtpFrom by xdStringProp()
    var smtpEnvelopeFrom by xdStringProp()
    var smtpReplyTo by xdStringProp()
    var smtpAnonymous by xdBooleanProp()
    var smtpLogin by xdStringProp()
    var smtpPassword by xdStringProp(trimmed = false)
    var sslKey by xdLink0_1(XdStorageEntry)

    var enableJabber by xdBooleanProp()
    var defaultJabber by xdBooleanProp()
    var jabberServer by xdStringProp()
    var jabberPort by xdIntProp()
    var jabberServiceName by xdStringProp()
    var jabberLogin by xdStringProp()
    var jabberPassword by xdStringProp(trimmed = false)
    var jabberLegacySSL by xdBooleanProp()
    var jabberSslKey by xdLink0_1(XdStorageEntry)

    var enableRestNotifications by xdBooleanProp()
    var enablePersistentNotifications by xdBooleanProp()

    /**
     * The host part of the base URL, null while no base URL is set.
     */
    fun getBaseUrlHost(): String? = baseUrl?.let { URL(it).host }
}
