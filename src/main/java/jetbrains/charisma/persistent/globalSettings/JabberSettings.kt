/*
 * Exposes the Jabber notification settings stored in an XdNotificationsConfig entity as a REST
 * resource, with each field delegating to a stored property. The connection fields pass through
 * the readAccess filter, which ties reading them to the logged-in user's ADMIN_READ_APP
 * permission. updateFrom copies incoming values onto the stored entity and then calls
 * jabberConfigurator.configure(), except when a hosted instance restores the defaults.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import jetbrains.charisma.main.config.jabberConfigurator
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.notificationSettingsRestorers
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.charisma.ssl.keystore.StorageEntry
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import kotlin.reflect.KMutableProperty1

@RestPublic
class JabberSettings : DatabaseEntity(), Secured {
    override val xdEntity: XdNotificationsConfig by entityDelegate<XdNotificationsConfig>()
    private val isEnabledDelegate = boolean().by("enableJabber")
    var isEnabled: Boolean by isEnabledDelegate
    private val isDefaultDelegate = boolean().by("defaultJabber")
    var isDefault: Boolean by isDefaultDelegate
    /**
     * Ignores both arguments and checks only the current user, so every filtered field is visible
     * or hidden together.
     */
    @JsonIgnore val readAccess = { _: JabberSettings, _: Any? -> loggedInUser.hasPermission(Permission.ADMIN_READ_APP) }
    private val hostDelegate = delegate { JabberServerDelegate() }.filter(readAccess)
    var host: String by hostDelegate
    private val portDelegate = delegate { JabberPortDelegate() }.filter(readAccess)
    var port: Int by portDelegate
    private val serviceNameDelegate = string().by("jabberServiceName").filter(readAccess)
    var serviceName: String? by serviceNameDelegate
    private val loginDelegate = string().by("jabberLogin").filter(readAccess)
    var login: String? by loginDelegate
    private val passwordDelegate = string().by("jabberPassword").filter(readAccess)
    /**
     * The getter is left out of JSON output while the setter still accepts a value, so a password
     * can be written but is never returned.
     */
    @RestInternal
    @get:JsonIgnore
    @set:JsonProperty
    var password: String? by passwordDelegate
    private val legacySSLDelegate = boolean().by("jabberLegacySSL").filter(readAccess)
    @RestInternal
    var legacySSL: Boolean by legacySSLDelegate
    private val sslKeyDelegate = directed<JabberSettings, StorageEntry>().by("jabberSslKey").filter(readAccess)
    var sslKey: StorageEntry? by sslKeyDelegate

    /**
     * isEnabled is applied first so the check below reads the incoming value. If it is false,
     * nothing else is copied, but configure() still runs.
     */
    override fun updateFrom(that: Entity) {
        apply(that, JabberSettings::isEnabled)
        if (isEnabled) {
            // Example: on a hosted instance, isEnabled=true and isDefault=true restores the
            // defaults and returns before configure(). isDefault=false stores the flag and falls
            // through to the normal copy.
            if (isYoutrackHosted && that is JabberSettings && that.provides(JabberSettings::isDefault)) {
                if (that.isDefault) {
                    notificationSettingsRestorers.restoreJabber()
                    return
                } else
                    apply(that, JabberSettings::isDefault)
            }
            properties.forEach { apply(that, it) }
            applyLink(that, JabberSettings::sslKey)
        }
        jabberConfigurator.configure()
    }

    /**
     * Any caller may access the resource; reads are limited by the per-field filters instead.
     */
    override fun canAccess(): Boolean {
        return true
    }

    override fun canUpdate(): Boolean {
        return loggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
    }

    /**
     * A new list is built on each access. sslKey is absent because it is a link, copied separately
     * by applyLink.
     */
    private val properties: List<KMutableProperty1<JabberSettings, out Comparable<*>?>>
        get() = listOf(
                JabberSettings::isEnabled,
                JabberSettings::host,
                JabberSettings::port,
                JabberSettings::serviceName,
                JabberSettings::login,
                JabberSettings::password,
                JabberSettings::legacySSL)
}
