/*
 * Persistent record of one application deploy, holding when it happened and the touched-by version
 * strings before and after it. deployTouchedByVersion sets all three fields together, overwriting
 * earlier values on the same entity.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

class XdApplicationVersionDeploy(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdApplicationVersionDeploy>("ApplicationVersionDeploy", TransientStoreContainer)

    var timestamp by xdLongProp()
    var oldTouchedByVersion by xdStringProp()
    var newTouchedByVersion by xdStringProp()

    /**
     * Records, with the current time, a deploy that changed the touched-by version from [oldVersion] to [newVersion].
     */
    fun deployTouchedByVersion(newVersion: String?, oldVersion: String?) {
        /**
         * Milliseconds since the Unix epoch from the system clock, so the value moves if the clock
         * is changed.
         */
        timestamp = System.currentTimeMillis()
        newTouchedByVersion = newVersion
        oldTouchedByVersion = oldVersion
    }
}
