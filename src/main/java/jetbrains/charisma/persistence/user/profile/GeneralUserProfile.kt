/*
 * Exposes the date format, time zone and locale of a stored general profile as REST properties.
 * Getters wrap the profile's current value in a descriptor. Setters run through processChanges,
 * which checks that the caller may update the profile's user before writing. The no-argument
 * constructor leaves profile unset, so any property access fails until the secondary constructor
 * or an assignment sets it.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.Locale
import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor
import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor
import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.invalidFieldError

/**
 * The REST view of a user's general profile: date format, time zone and locale, read and written through to the
 * wrapped profile.
 */
open class GeneralUserProfile() : DelegateProvider<GeneralUserProfile>(), SecuredUserProfile {
    override val id: String
        get() = "generalProfile"

    @JsonIgnore
    lateinit var profile: jetbrains.youtrack.api.user.GeneralUserProfile

    constructor(profile: jetbrains.youtrack.api.user.GeneralUserProfile) : this() {
        this.profile = profile
    }

    override fun isAccessible(): Boolean = isProfileAccessible()

    var dateFieldFormat: DateFormatDescriptor
        get() = DateFormatDescriptor(profile.dateFieldFormat)
        set(value) = processChanges { profile.dateFieldFormat = value.id }

    var timezone: TimeZoneDescriptor
        get() = TimeZoneDescriptor(profile.timeZone.id)
        set(value) = processChanges {
            // A descriptor whose toTimeZone gives null becomes a field error naming "timezone",
            // thrown before the assignment, so the stored time zone stays as it was.
            profile.timeZone = value.toTimeZone() ?: throw LocalizedFieldException("timezone", GeneralUserProfile::class.java, invalidFieldError(GeneralUserProfile::class.java, "timezone"))
        }

    /**
     * The setter turns underscores into dashes so Locale.forLanguageTag can parse the id ("en_US"
     * becomes "en-US"); a descriptor without a locale passes null to setLocale.
     */
    var locale: LocaleDescriptor
        get() = LocaleDescriptor(localizer.byLocaleId(profile.locale.toString()))
        set(value) = processChanges { profile.setLocale(value.locale?.let { Locale.forLanguageTag(it.replace("_", "-")) }) }

    @JsonIgnore
    override fun getUser(): XdUser = profile.user
}
