/*
 * Backs a Project String property with Ring data: reading asks ringDataStore for the project's
 * Ring id, while writing a non-null value creates a new XdProjectExportSpec with it, and null is
 * ignored.
 */
package jetbrains.charisma.ring

import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.persistent.XdProjectExportSpec
import kotlin.reflect.KProperty

class ProjectUuidDelegate: PropertyDelegate<Project, String?>(simple()) {
  override fun getValue(thisRef: Project, property: KProperty<*>): String? {
    val xdProject = thisRef.xdEntity
    return ringDataStore.getProjectRingId(xdProject)
  }

  override fun setValue(thisRef: Project, property: KProperty<*>, value: String?) {
    value?.let {
      val xdProject = thisRef.xdEntity
      XdProjectExportSpec.new(xdProject, it)
    }
  }
}
