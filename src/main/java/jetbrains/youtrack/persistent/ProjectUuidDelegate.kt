/*
 * Backs a project's Ring id property. Reads ask the Ring data store on every access, and writes
 * have no effect.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.api.ring.ringDataStore

import kotlin.reflect.KProperty

class ProjectUuidDelegate : PropertyDelegate<Project, String?>(simple()) {
    /**
     * Assigned values are discarded, so the value always comes from the Ring store.
     */
    override fun setValue(thisRef: Project, property: KProperty<*>, value: String?) {}

    override fun getValue(thisRef: Project, property: KProperty<*>): String? {
        return ringDataStore.getProjectRingId(thisRef.xdEntity)
    }
}
