/*
 * Exposes a user's general preferences as read/write properties backed by the user's persisted
 * profile entity, which is read once at construction and shared by every accessor. Two flags are
 * stored inverted as disable fields. The date format and locale are stored as null when they equal
 * the application-wide value, so the getters fall back to a default. Reading the locale resolves
 * the stored id through the localizer, or else uses the server locale.
 */
package jetbrains.charisma.user

import java.util.Locale

import jetbrains.charisma.date.suitableTimezones
import jetbrains.youtrack.api.l10n.LocalizationService
import jetbrains.youtrack.api.user.GeneralUserProfile
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.joda.time.DateTimeZone

class PersistentGeneralUserProfile(override val user: XdUser) : GeneralUserProfile {
    private val profile = user.profile
    /**
     * Stored inverted: the profile keeps disableSilentApplySuggest, so a false stored flag reads
     * as suggestions being on.
     */
    override var isSuggestBatchSilentApply: Boolean
        get() = !profile.disableSilentApplySuggest
        set(suggest) {
            profile.disableSilentApplySuggest = !suggest
        }

    override var filterFolder: XdIssueFolder?
        get() = profile.filterFolder
        set(dashboard) {
            profile.filterFolder = dashboard
        }

    override var lastCreatedIssue: XdIssue?
        get() = profile.lastCreated
        set(lastCreatedIssue) {
            profile.lastCreated = lastCreatedIssue
        }

    /**
     * Also inverted through disableTrackingOnlineStatus, negated both on read and on write.
     */
    override var isTrackOnlineStatus: Boolean
        get() = !profile.disableTrackingOnlineStatus
        set(track) {
            profile.disableTrackingOnlineStatus = !track
        }

    /**
     * The markdown choice of the user's last text, kept as the user's markdown editor setting.
     */
    override var useMarkdown: Boolean
        get() = profile.useMarkdownEditor
        set(useMarkdown) {
            profile.useMarkdownEditor = useMarkdown
        }

    override var dateFieldFormat: String?
        get() = profile.dateFieldFormatName ?: xdApplicationMetaData.defaultDateFieldFormat
        set(dateFieldFormat) {
            // Setting the current default stores null, so the profile keeps following
            // xdApplicationMetaData.defaultDateFieldFormat if that default later changes.
            if (dateFieldFormat == xdApplicationMetaData.defaultDateFieldFormat) profile.dateFieldFormatName = null
            else profile.dateFieldFormatName = dateFieldFormat
        }

    /**
     * The getter hands the stored timezone id to suitableTimezones.getTimezone, and the setter
     * stores only DateTimeZone.id.
     */
    override var timeZone: DateTimeZone
        get() = suitableTimezones.getTimezone(profile.timezoneId)
        set(timezone) {
            profile.timezoneId = timezone.id
        }

    override val locale: Locale get() {
        val currentLocale = profile.locale
        if (currentLocale != null) {
            // A stored id that the localizer does not recognise throws IllegalStateException
            // rather than falling back to the server locale.
            val localeEntrty = localizer.byLocaleId(currentLocale) ?: error("Cannot find locale $currentLocale")
            return localeEntrty.locale
        }
        // No stored locale means the server-wide locale from the localizationController bean.
        return (ServiceLocator.getBean("localizationController") as LocalizationService).serverLocale
    }

    override fun setLocale(locale: Locale?) {
        // toLanguageTag uses hyphens, so en-US becomes en_US here; a null locale gives null.
        val localeString = locale?.toLanguageTag()?.replace("-", "_")
        // A locale equal to the application's internal identifier is stored as null, so later
        // reads return the server locale.
        if (localeString != null && localeString == xdApplicationMetaData.localeInternalIdentifier) {
            profile.locale = null
        } else {
            profile.locale = localeString
        }
    }
}
