/*
 * Exposes the log file service's debug categories as a singleton settings resource that admins can
 * read and replace. The entity stores no value of its own: the shared delegate reads the
 * categories from the service and writes them straight back to it. An update through updateFrom
 * therefore reaches the service at once.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.api.misc.logFileService
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.util.SingletonEntity

import kotlin.reflect.KProperty

@Suppress("UNCHECKED_CAST")
class LoggingSettings : SingletonEntity() {
    companion object {
        val delegate: PropertyDelegate<LoggingSettings, Iterable<String>> = object : PropertyDelegate<LoggingSettings, Iterable<String>>(simple()) {
            // Returns a new sorted list, so clients see the categories in a stable order however
            // the service holds them.
            override fun getValue(thisRef: LoggingSettings, property: KProperty<*>): List<String> = logFileService.debugCategories.sorted()
            override fun setValue(thisRef: LoggingSettings, property: KProperty<*>, value: Iterable<String>) {
                logFileService.setDebugCategories(value)
            }
        }
    }

    var debugCategories: Iterable<String> by jetbrains.gap.resource.metadata.delegate { delegate }

    override fun updateFrom(that: Entity) {
        // Only debugCategories is copied, and the assignment goes through the delegate's setValue
        // into the service.
        apply(that, LoggingSettings::debugCategories)
    }

    override fun isAccessible(): Boolean = security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
    override fun canUpdate(): Boolean = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
}
