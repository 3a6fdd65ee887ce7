/*
 * Property delegate that exposes an embedding's settings string, preferring the value cached on
 * the stored entity and otherwise asking the shared settings provider.
 */
package jetbrains.charisma.persistent.app

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

class EmbeddingSettingsDelegate<T : DatabaseEntity> : PropertyDelegate<WidgetEmbedding<T>, String?>() {
    override fun getValue(thisRef: WidgetEmbedding<T>, property: KProperty<*>): String? {
        // A non-null cache skips the provider lookup entirely.
        return thisRef.xdEntity.settingsJsonCache ?: getEmbeddingSettingsProvider().getSettings(thisRef.xdEntity)
    }

    override fun setValue(thisRef: WidgetEmbedding<T>, property: KProperty<*>, value: String?) {
        // Writes go only through the provider; this delegate does not update the cache itself.
        getEmbeddingSettingsProvider().setSettings(thisRef.xdEntity, value)
    }
}
