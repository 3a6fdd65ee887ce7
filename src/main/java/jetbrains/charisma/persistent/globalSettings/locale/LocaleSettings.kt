/*
 * Exposes the application-wide locale settings over REST, backed by an XdApplicationMetaData
 * entity. Reads and writes of locale go through a delegate that converts between the stored server
 * locale id and a LocaleDescriptor. isRTL and shortcutScheme map onto stored fields. Translation
 * status and target locale are computed from the localization service on each read. Any logged-in
 * user may read these settings, but changing them needs the app-update permission.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.globalSettings.ShortcutScheme
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.api.l10n.getLocalizationService
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.getLoggedInUser
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import jetbrains.youtrack.core.security.getSecurity
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_enum
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.persistent.XdApplicationMetaData
import kotlin.reflect.KProperty

@RestPublic
open class LocaleSettings : DatabaseEntity() {
    companion object {
        // Maps the locale property onto the application's stored server locale
        val localeDelegate: PropertyDelegate<LocaleSettings, LocaleDescriptor> =
            object : PropertyDelegate<LocaleSettings, LocaleDescriptor>(PropertyMetaData(XdApplicationMetaData::serverLocale.name, null)) {
                override fun getValue(thisRef: LocaleSettings, property: KProperty<*>): LocaleDescriptor {
                    // Looks up the entry by the stored id, so the underscore form written by
                    // setValue, such as en_US, is what the localizer is given.
                    return LocaleDescriptor(getLocalizer().byLocaleId(thisRef.xdEntity.serverLocale))
                }

                override fun setValue(thisRef: LocaleSettings, property: KProperty<*>, value: LocaleDescriptor) {
                    // A plain descriptor without an entry has a null locale, and that null is
                    // stored as it is.
                    thisRef.xdEntity.serverLocale = value.locale
                }
            }
    }

    override val xdEntity: XdApplicationMetaData by entityDelegate()

    var locale: LocaleDescriptor by delegate { localeDelegate }

    var isRTL: Boolean by boolean().by(XdApplicationMetaData::rtlEnabled.name)

    @RestInternal
    var shortcutScheme: ShortcutScheme? by directed_enum(ShortcutScheme::class.java)

    @RestInternal
    open val translationStatus: TranslationStatus get() = getTranslationStatus()

    @RestInternal
    open val targetLocale: LocaleDescriptor? get() {
        // Null when the service reports no target locale; otherwise its string form is resolved
        // through the localizer.
        return getLocalizationService().targetLocale?.let {
            LocaleDescriptor(getLocalizer().byLocaleId(it.toString()))
        }
    }

    override fun updateFrom(that: Entity) {
        // Only these three properties are taken from the incoming entity; translationStatus and
        // targetLocale are computed and never written.
        apply(that, LocaleSettings::locale)
        apply(that, LocaleSettings::isRTL)
        applyLink(that, LocaleSettings::shortcutScheme)
    }

    @Suppress("unused")
    override fun isAccessible(): Boolean {
        return getLoggedInUserOrNull() != null
    }

    override fun canUpdate(): Boolean {
        return getSecurity().hasPermission(getLoggedInUser(), Permission.ADMIN_UPDATE_APP)
    }
}
