/*
 * Exposes the application-wide settings as one singleton entity whose properties are settings
 * sections, each produced on demand by editableDelegate from its factory lambda. Reads are open to
 * anyone through isAccessible, while writes must pass canUpdate and then go through updateFrom,
 * which copies the incoming entity section by section. The sections are applied in a fixed order,
 * and localeSettings is left out of that list, so an incoming locale section is not applied by
 * updateFrom.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.maintenance.checkUpdate.UpdateInfo
import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettings
import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettingsResourceFactory
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.update
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity

@RestPublic
open class GlobalSettings : SingletonEntity() {
    val systemSettings by editableDelegate { SystemSettings() }
    val notificationSettings by editableDelegate { NotificationSettings() }
    val restSettings by editableDelegate { RestCorsSettings() }
    @RestInternal
    val limitations by editableDelegate { Limitations() }
    val appearanceSettings by editableDelegate { AppearanceSettings() }
    /**
     * Unlike the other sections, this one is also attached to LocaleSettingsResourceFactory for
     * its REST resource.
     */
    val localeSettings by editableDelegate { LocaleSettings() }.resource(LocaleSettingsResourceFactory)
    @RestInternal
    val updateInfo by editableDelegate { UpdateInfo() }
    val license by editableDelegate { License() }
    @RestInternal
    val loggingSettings by editableDelegate { LoggingSettings() }
    @RestInternal
    val imageTextRecognitionSettings by editableDelegate { ImageTextRecognitionSettings() }
    @RestInternal
    val shortcutSettings by editableDelegate { ShortcutSettings() }

    open override fun isAccessible(): Boolean = true
    /**
     * Each update call takes one property reference, so a new section needs a line here as well as
     * a delegate above, or incoming values for it are skipped.
     */
    open override fun updateFrom(that: Entity) {
        update(that, GlobalSettings::systemSettings)
        update(that, GlobalSettings::notificationSettings)
        update(that, GlobalSettings::restSettings)
        update(that, GlobalSettings::limitations)
        update(that, GlobalSettings::appearanceSettings)
        update(that, GlobalSettings::updateInfo)
        update(that, GlobalSettings::license)
        update(that, GlobalSettings::loggingSettings)
        update(that, GlobalSettings::imageTextRecognitionSettings)
        update(that, GlobalSettings::shortcutSettings)

    }

    open override fun canUpdate(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }
}
