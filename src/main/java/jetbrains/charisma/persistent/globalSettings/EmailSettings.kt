/*
 * Exposes the SMTP part of the notifications configuration as a REST entity, with each property
 * read from and written to the underlying XdNotificationsConfig through delegates. Anyone may read
 * the entity, but only users with ADMIN_UPDATE_APP may update it, and most connection fields are
 * passed through the readAccess filter, which checks ADMIN_READ_APP. Updates go through
 * updateFrom. It copies the enabled flag first, then either restores the default server on hosted
 * instances or copies the custom fields. Afterwards it reconfigures the mail sender.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import jetbrains.charisma.main.config.emailConfigurator
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.notificationSettingsRestorers
import jetbrains.charisma.ssl.keystore.StorageEntry
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink

@RestPublic
open class EmailSettings() : DatabaseEntity() {


    override val xdEntity: XdNotificationsConfig by entityDelegate()

    

    override fun isAccessible(): Boolean = true

    /**
     * Reads are open (isAccessible is always true), so write rights are the only gate at entity
     * level.
     */
    override fun canUpdate(): Boolean = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

    var isEnabled: Boolean by boolean().by("enableSmtp")


    @RestInternal
    var isDefault: Boolean by boolean().by("defaultSmtp")


    // SMTP connection details are only readable by users allowed to read application settings
    @JsonIgnore
    val readAccess: (EmailSettings, Any?) -> Boolean = { _, _ ->
        security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
    }

    
    var host: String? by string().by("smtpHost").filter(readAccess)

    
    /**
     * Bound through the smtpPort property reference rather than by a field-name string like its
     * neighbours.
     */
    var port: Int by delegate { XdNotificationsConfig::smtpPort }
        .filter(readAccess)

    
    var mailProtocol: MailSendProtocol? by nullableDelegate { MailProtocolDelegate() }
        .filter(readAccess)

    
    var anonymous: Boolean by boolean().by("smtpAnonymous").filter(readAccess)

    
    var login: String? by string().by("smtpLogin").filter(readAccess)

    
    /**
     * Ignored when serialising but accepted on input, so clients can set the password without ever
     * receiving it back.
     */
    @RestInternal
    @get:JsonIgnore
    @set:JsonProperty
    var password: String? by string().by("smtpPassword").filter(readAccess)

    
    var sslKey: StorageEntry? by directed(
        StorageEntry::class.java
    ).filter(readAccess)

    
    /**
     * The only connection field declared with string_required.
     */
    var from: String by string_required().by("smtpFrom")
        .filter(readAccess)

    
    /**
     * Has no readAccess filter and no explicit field name, unlike the other SMTP fields.
     */
    @RestInternal
    var smtpFromPersonal: String? by string()

    
    var replyTo: String? by string().by("smtpReplyTo").filter(readAccess)


    override fun updateFrom(that: Entity) {
        val properties = listOf(EmailSettings::host, EmailSettings::port,
            EmailSettings::mailProtocol, EmailSettings::anonymous, EmailSettings::login, EmailSettings::password,
            EmailSettings::from, EmailSettings::replyTo)

        // Copied first so the check below tests the incoming flag; when it ends up false, no other
        // field is touched.
        apply(this, that, EmailSettings::isEnabled)
        if (isEnabled) {
            // On hosted instances switching back to the default SMTP server restores the stock settings
            if (isYoutrackHosted && that is EmailSettings && that.provides(EmailSettings::isDefault)) {
                if (that.isDefault) {
                    notificationSettingsRestorers.restoreSmtp()
                    apply(this, that, EmailSettings::isDefault)
                    apply(this, that, EmailSettings::smtpFromPersonal)
                    // Returns before the custom properties and sslKey are copied, so restored
                    // defaults are not overwritten by submitted values.
                    return
                }
                // A false default flag is stored, and the submitted custom settings below then
                // apply.
                apply(this, that, EmailSettings::isDefault)
            }
            properties.forEach { apply(this, that, it) }
            // The key is a linked entity, so it goes through applyLink instead of apply.
            applyLink(this, that, EmailSettings::sslKey)
        }
        emailConfigurator.configure()
    }

}
