/*
 * Resource wrapper for the enum entity XdUserJobState, used as the type of UserJob's state.
 */
package jetbrains.charisma.executor

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.executor.XdUserJobState
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity

open class UserJobState : EnumXdEntity() {
    override val xdEntity by entityDelegate<XdUserJobState>()
}
