/*
 * Defines the persistent singleton entity that holds server-wide settings: license data, locale,
 * default time zone, upload and export limits, logo, shortcut scheme, banner and first-run time.
 * The link-id and custom-field-number counters are persistent-store sequences, looked up by name
 * under the current session, so reading them needs an open persistent transaction. Before each
 * flush, a changed license or username is validated unless the server is hosted, and a changed
 * logo is checked against license restrictions. Changes to the default time zone and the upload
 * size limit are written to the security logger. The companion fills in defaults when the
 * singleton is first created and records applied refactorings by uid.
 */
package jetbrains.youtrack.persistent

import java.util.GregorianCalendar
import java.util.Locale
import java.util.UUID

import jetbrains.charisma.date.suitableTimezones
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.shortcuts.XdShortcutScheme
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentSequence
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.applicationStartupStateHolder
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.XdPersistentImageFile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.security.SecretGenerationRegistrationHandler
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges

import mu.KLogger

import org.joda.time.DateTimeZone

class XdApplicationMetaData(entity: Entity) : XdEntity(entity) {
    var username by xdBlobStringProp()
    var license by xdBlobStringProp()
    var licenseError by xdStringProp()
    var domain by xdBlobStringProp()
    var httpsOnly by xdBooleanProp()
    var defaultTimeZoneId by xdStringProp()
    var defaultDateFieldFormat by xdStringProp()
    var administratorEmail by xdStringProp()
    var touchedByBuild by xdIntProp()
    var touchedByVersion by xdStringProp()
    var rtlEnabled by xdBooleanProp()
    var licenseSuspended by xdBooleanProp()
    var licenseCancelled by xdBooleanProp()
    var serverLocale by xdStringProp()
    var uuid by xdRequiredStringProp()
    var salt by xdRequiredStringProp()
    var logo by xdLink0_1(XdPersistentImageFile, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    var maxExportItems by xdIntProp()
    var maxUploadFileSize: Long by xdLongProp()
    var shortcutScheme: XdShortcutScheme by xdLink1(XdShortcutScheme)
    var serverShortcuts by xdStringProp()
    var globalBanner by xdStringProp()
    var globalBannerEnabled by xdBooleanProp()
    var firstRunDateTime by xdLongProp()

    var locale: Locale
        get() = Companion.locale
        set(value) {
            // The language tag's hyphens become underscores, so Locale("en", "US") is stored as
            // "en_US", the form that localeNoTransaction passes to localizer.byLocaleId.
            serverLocale = value.toLanguageTag().replace("-", "_")
        }

    val nextCFNumberSequence: PersistentSequence
        get() = (DnqUtils.getCurrentPersistentSession() as? PersistentStoreTransaction)?.let {
            // The sequence name is prefixed with this entity's id. Without a persistent
            // transaction, error() throws IllegalStateException.
            persistentEntityStore.getSequence(it, "${entityId}nextCFNumberGenerator")
        } ?: error("No current persistent session")

    private val linkId: PersistentSequence
        get() = (DnqUtils.getCurrentPersistentSession() as? PersistentStoreTransaction)?.let {
            persistentEntityStore.getSequence(it, "${entityId}linkId")
        } ?: error("No current persistent session")

    val timezone: DateTimeZone
        get() = DateTimeZone.forID(timeZoneId)

    val localeInternalIdentifier get() = serverLocale

    /**
     * Calendar numbers Sunday as 1 and Monday as 2, so subtracting 1 gives a zero-based day:
     * Sunday is 0 and Monday is 1. This uses the localizer's server locale, not this entity's
     * serverLocale field.
     */
    val defaultFirstDayOfWeek: Int get() = GregorianCalendar(localizer.serverLocale).firstDayOfWeek - 1

    /**
     * A null or empty stored id both fall back to the default zone from suitableTimezones.
     */
    val timeZoneId: String get() = defaultTimeZoneId?.takeIf { it.isNotEmpty() } ?: suitableTimezones.getDefault().id

    /**
     * Every read increments the persistent sequence, so reading this property twice consumes two
     * ids.
     */
    val nextLinkId: Long get() = linkId.increment()

    /**
     * Like nextLinkId, each read consumes one number from the sequence.
     */
    val customFieldNumber: Long get() = nextCFNumberSequence.increment()

    /**
     * When serverLocale is null, this getter writes the default locale id back to the entity, so
     * it mutates state. It throws if the localizer has no locale for the stored id.
     */
    val localeNoTransaction: Locale get() =
        (serverLocale ?: ILocalizer.DEFAULT_LOCALE.toLanguageTag().replace("-", "_").also { serverLocale = it }).let { localeId ->
            localizer.byLocaleId(localeId)?.locale ?: throw IllegalStateException("Cannot find locale $localeId")
        }

    override fun beforeFlush() {
        super.beforeFlush()
        if (!ConfigurationUtil.isYoutrackHosted()) {
            // Validation runs only when the license or the username changed in this transaction.
            // Null values are checked as empty strings, and any error message rejects the whole
            // flush.
            if (hasChanges(XdApplicationMetaData::license) || hasChanges(XdApplicationMetaData::username)) {
                val error = CharismaLicenseChecker.getLicenseError(username ?: "", license ?: "")
                if (error != null) {
                    throw ConstraintsValidationException(UserConstraintValidationException(error, entity))
                }
            }
        }
        // Clearing the logo to null is always allowed. Only setting or replacing it is blocked
        // when the license forbids logo changes.
        if (logo != null && hasChanges(XdApplicationMetaData::logo) && CharismaLicenseChecker.changeLogoForbidden) {
            throw ConstraintsValidationException(UserConstraintValidationException(localizer.localizedMsg("ApplicationMetaData.Can_t_change_logo_due_to_license_restrictions"), entity))
        }

        if (hasChanges(XdApplicationMetaData::defaultTimeZoneId)) {
            securityLogger.info("Default timezone has been changed from ${getOldValue(XdApplicationMetaData::defaultTimeZoneId)} to ${defaultTimeZoneId}")
        }
        if (hasChanges(XdApplicationMetaData::maxUploadFileSize)) {
            // No message is logged when there is no old value, so the first assignment of the
            // limit goes unrecorded.
            getOldValue(XdApplicationMetaData::maxUploadFileSize)?.let { oldValue ->
                securityLogger.info("Max upload file size has been changed from $oldValue to ${maxUploadFileSize}")
            }
        }
    }

    fun touch() {
        // Writes an undeclared raw property holding the current time in milliseconds, which gives
        // the entity a pending change even when no declared field changed.
        entity.setProperty("touch", System.currentTimeMillis())
    }

    companion object : XdSingletonEntityType<XdApplicationMetaData>("ApplicationMetaData", TransientStoreContainer) {
        const val LOGO_MAX_WIDTH = 250
        const val LOGO_MAX_HEIGHT = 80

        val securityLogger: KLogger = XdUser.logger("security")

        // applied refactorings logic
        fun refactoringApplied(uid: String) = XdRefactoringDescriptor.query(XdRefactoringDescriptor::uid eq uid).isNotEmpty()

        /**
         * The existence check keeps duplicate descriptors for the same uid from being created when
         * this is called repeatedly.
         */
        fun saveAsAppliedRefactoring(uid: String) {
            if (!refactoringApplied(uid)) {
                XdRefactoringDescriptor.new { this.uid = uid }
            }
        }

        /**
         * When no "applicationMetaData" bean is registered, this returns the default locale
         * without touching the store. Otherwise it opens a transaction, and the read may store the
         * default serverLocale.
         */
        val locale: Locale get() = if (ServiceLocator.getOptionalBean("applicationMetaData") != null)
                                transactional { get().localeNoTransaction }
                            else ILocalizer.DEFAULT_LOCALE

        /**
         * Runs only when the singleton is first created. The upload limit 10L * 1024 * 1024 is
         * 10,485,760 bytes, and export is capped at 500 items. The startup holder is flagged for
         * first run and for redirecting to the welcome form.
         */
        override fun XdApplicationMetaData.initSingleton() {
            val metaData = this
            metaData.serverLocale = ILocalizer.DEFAULT_LOCALE.toLanguageTag().replace("-", "_")
            metaData.uuid = UUID.randomUUID().toString()
            metaData.salt = SecretGenerationRegistrationHandler.newSecret()
            metaData.maxUploadFileSize = 10L * 1024 * 1024
            metaData.maxExportItems = 500
            metaData.shortcutScheme = XdShortcutScheme.DEFAULT
            applicationStartupStateHolder.setApplicationFirstRun(true)
            applicationStartupStateHolder.setRedirectToWelcomeForm(true)
            metaData.firstRunDateTime = System.currentTimeMillis()
        }
    }
}
