/*
 * Collects the values of every extension that yields one for a resource, keyed by extension name.
 */
package jetbrains.charisma.plugin

import java.util.HashMap

import jetbrains.gap.resource.Entity

abstract class ResourceExtensionProvider<R : Entity, out T, W : ResourceExtension<in R, out T>> {

    abstract var extensions: Collection<W>

    fun lookup(resource: R): Map<String, T> {
        val result = HashMap<String, T>()
        for (it in extensions) {
            val target = it[resource]
            // Extensions that return null are skipped, and a later extension with the same name
            // overwrites an earlier one.
            if (target != null) {
                result[it.name] = target
            }
        }
        return result
    }
}
