/*
 * Records, during a project clone, which prototype entity each cloned entity came from, keyed by
 * the clone.
 */
package jetbrains.youtrack.project

import kotlinx.dnq.XdEntity

class ProjectCloneContext {
    private val cloneToPrototype = HashMap<XdEntity, XdEntity>()

    fun storeClonePrototype(clone: XdEntity, prototype: XdEntity): XdEntity? = cloneToPrototype.put(clone, prototype)

    fun getPrototype(clone: XdEntity): XdEntity? = cloneToPrototype[clone]
}
