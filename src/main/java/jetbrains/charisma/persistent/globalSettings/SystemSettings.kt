/*
 * Exposes the application-wide settings as a REST entity backed by the application metadata
 * entity, with reads and writes gated by the admin application permissions. updateFrom applies
 * incoming changes in an order set by read-only mode: it leaves read-only mode before writing the
 * other fields, or flushes those fields before entering it. The base URL goes through a validating
 * delegate stored on the notifications config entity. The upload size is checked against a
 * configured upper bound on hosted installations.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.isReadonly
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.EntityPropertyNullableDelegate
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.invalidFieldError
import jetbrains.youtrack.persistent.XdApplicationMetaData
import java.net.MalformedURLException
import java.net.URL
import kotlin.reflect.KProperty

@SecondarySerializer
@RestPublic
open class SystemSettings : DatabaseEntity() {
    override val xdEntity: XdApplicationMetaData by entityDelegate()

    /**
     * The lambda reads baseUrlDelegate, whose getter builds a fresh validating delegate on each
     * access.
     */
    var baseUrl by nullableDelegate { baseUrlDelegate }
    var maxUploadFileSize by long()
    var maxExportItems by integer()
    var administratorEmail by string()

    var allowStatisticsCollection by delegate { allowStatisticsCollectionDelegate }
    /**
     * Not a stored field: reads and writes go to the data environment's read-only flag.
     */
    var isApplicationReadOnly by delegate { SystemSettingsReadOnlyDelegate() }

    /**
     * Raw configuration string, passed through unparsed and nullable.
     */
    val ocrSupported: String?
        get() = ConfigurationParameter.getParameter("jetbrains.youtrack.ocr.enabled");

    override fun updateFrom(that: Entity) {
        // Captured before any write, so exactly one of the two isApplicationReadOnly applies below
        // runs, chosen by the state at entry.
        val wasReadOnly = isReadonly

        // leave read-only mode first so that the other fields can be written
        if (wasReadOnly) {
            apply(that, SystemSettings::isApplicationReadOnly)
        }

        for (prop in listOf(SystemSettings::baseUrl, SystemSettings::maxExportItems, SystemSettings::administratorEmail, SystemSettings::allowStatisticsCollection)) {
            apply(that, prop)
        }

        // Kept out of the loop so the hosted upper-limit check runs; the cast assumes the incoming
        // entity is a SystemSettings.
        if (that.provides(SystemSettings::maxUploadFileSize)) {
            applyMaxUploadSize((that as SystemSettings).maxUploadFileSize)
        }

        // enter read-only mode only after the other changes are flushed
        if (!wasReadOnly) {
            // Persists the pending writes while writes are still allowed, before the environment
            // switches to read-only.
            flush()
            apply(that, SystemSettings::isApplicationReadOnly)
        }
    }

    /**
     * On hosted installations, a value above the configured limit is rejected, e.g. limit 100 and
     * value 200 throws with 100, while 100 is accepted. If the limit is absent or not a number, or
     * the installation is not hosted, the value is stored unchecked.
     */
    private fun applyMaxUploadSize(value: Long) {
        if (ConfigurationUtil.isYoutrackHosted()) {
            val limitProp = ConfigurationParameter.getParameter(ConfigurationUtil.FILE_UPLOAD_UPPER_LIMIT)
            if (limitProp != null) {
                try {
                    val limit = limitProp.toLong()
                    if (limit < value) {
                        throw LocalizedBadRequestException("SystemSettings.file_size_is_too_big", limit)
                    }
                } catch(ignore: NumberFormatException) {
                    // do nothing
                }
            }
        }
        maxUploadFileSize = value
    }

    override fun isAccessible() = security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)

    override fun canUpdate() = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

    companion object : KSecurityLogging() {
        // Binds to the "baseUrl" property of the notifications config entity, not to xdEntity.
        val baseUrlDelegate: EntityPropertyNullableDelegate<SystemSettings, String>
            get() = object : EntityPropertyNullableDelegate<SystemSettings, String>(
                    XdNotificationsConfig.get().entity as TransientEntity,
                    String::class.java, "baseUrl") {
                override fun setValue(thisRef: SystemSettings, property: KProperty<*>, value: String?) {
                    try {
                        val url = URL(value)
                        if (! url.getProtocol().equals("http", true) && ! url.getProtocol().equals("https")) {
                            invalidBaseUrl("SystemSettings.invalid_protocol")
                        }
                        if (value!!.endsWith("/") || value.endsWith("\\"))
                            invalidBaseUrl("SystemSettings.base_url_cannot_end_with_slash")

                        // On hosted installations the input is still validated, but the current
                        // value is written back, so the stored URL does not change.
                        if (ConfigurationUtil.isYoutrackHosted()) {
                            super.setValue(thisRef, property, thisRef.baseUrl)
                        } else {
                            super.setValue(thisRef, property, value)
                        }
                    } catch (me: MalformedURLException) {
                        invalidBaseUrl("SystemSettings.malformed_url")
                    }
                }
            }

        // Always throws, so callers stop at the first failed check; the error is attached to the
        // baseUrl field with the given message key.
        private fun invalidBaseUrl(value: String) {
                throw LocalizedFieldException(
                        SystemSettings::baseUrl.name,
                        SystemSettings::class.java, invalidFieldError(SystemSettings::class.java, SystemSettings::baseUrl.name),
                        value)
        }
    }
}
