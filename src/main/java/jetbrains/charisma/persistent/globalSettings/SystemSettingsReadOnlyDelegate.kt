/*
 * Backs the isApplicationReadOnly setting with the data environment's read-only flag instead of a
 * stored field. Reads return isReadonly. Writes change the environment flag only when it differs
 * from the requested value, and each real change is logged to the security log.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.persistent.isReadonly
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.core.persistent.persistentDataEnvironment
import kotlin.reflect.KProperty

class SystemSettingsReadOnlyDelegate : PropertyDelegate<SystemSettings, Boolean>() {
    override fun getValue(thisRef: SystemSettings, property: KProperty<*>) = isReadonly

    override fun setValue(thisRef: SystemSettings, property: KProperty<*>, value: Boolean) {
        // Writing the current value again is a no-op and logs nothing.
        if (persistentDataEnvironment.getEnvironmentConfig().envIsReadonly != value) {
            val mode = if (value) "enabled" else "disabled"
            SystemSettings.securityLogger.info("Readonly mode has been $mode")
            persistentDataEnvironment.getEnvironmentConfig().envIsReadonly = value
        }
    }
}
