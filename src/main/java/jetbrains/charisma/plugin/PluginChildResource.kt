/*
 * Plugin sub-resource addressed by path and computed from a parent and child.
 */
package jetbrains.charisma.plugin

interface PluginChildResource<Parent, Child> {

    val path: String

    fun invoke(parent: Parent, child: Child): Any

}
