/*
 * Builds the Jabber settings sub-resource of the notification settings from the property value it
 * is asked for.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter

import kotlin.reflect.KProperty1

object JabberSettingsResourceFactory : ReadOnlyResourceFactory<NotificationSettings, JabberSettings> {
    override fun getSubResourceForEntity(parent: NotificationSettings, property: KProperty1<NotificationSettings, JabberSettings>, filter: ((NotificationSettings, Any?) -> Boolean)?): Any {
        // The anonymous object combines the resource with DelegateBasedSubResourceGetter for the
        // same JabberSettings value.
        return object: JabberSettingsResource(property.get(parent)), DelegateBasedSubResourceGetter<JabberSettings> {}
    }
}
