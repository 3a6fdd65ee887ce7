/*
 * Serves the locale settings of GlobalSettings as a single value whose sub-resources can be
 * reached; the filter argument is not used.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources

import kotlin.reflect.KProperty1

/**
 * Serves the locale settings: read, update, and their sub-resources.
 */
object LocaleSettingsResourceFactory : ReadOnlyResourceFactory<GlobalSettings, LocaleSettings> {
    /**
     * The resource holds the settings object read from the parent at the moment it is made.
     */
    override fun getSubResourceForEntity(parent: GlobalSettings, property: KProperty1<GlobalSettings, LocaleSettings>, filter: ((GlobalSettings, Any?) -> Boolean)?): Any =
        SingleValueWithSubResources(property.get(parent))
}
