/*
 * Supplies the sub-resource for the ShortcutSettings shortcuts list. For any parent and property,
 * it returns a ShortcutsSequenceResource and ignores the filter argument.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import kotlin.reflect.KProperty1

object ShortcutSettingsResourceFactory : ReadOnlyResourceFactory<ShortcutSettings, List<ShortcutsDescriptor>> {
    override fun getSubResourceForEntity(parent: ShortcutSettings, property: KProperty1<ShortcutSettings, List<ShortcutsDescriptor>>, filter: ((ShortcutSettings, Any?) -> Boolean)?): Any {
        return ShortcutsSequenceResource(parent, property)
    }
}
