/*
 * Serves the email settings of a NotificationSettings as an EmailSettingsResource over their
 * current value, with sub-resources found through DelegateBasedSubResourceGetter.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter

import kotlin.reflect.KProperty1

object EmailSettingsResourceFactory : ReadOnlyResourceFactory<NotificationSettings, EmailSettings> {
    /**
     * The settings are read from the parent each time a resource is made, and the resource works
     * on that object.
     */
    override fun getSubResourceForEntity(parent: NotificationSettings, property: KProperty1<NotificationSettings, EmailSettings>, filter: ((NotificationSettings, Any?) -> Boolean)?): Any {
        // Serves the settings with their testEmail sub-resource.
        return object: EmailSettingsResource(property.get(parent)), DelegateBasedSubResourceGetter<EmailSettings> {}
    }
}
