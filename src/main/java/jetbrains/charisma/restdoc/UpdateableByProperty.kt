/*
 * Exposes the updateableBy group of a tag in two forms: a property reference typed on Tag, and a
 * getter and setter object working on any WatchFolder.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KProperty1

internal val updateableByProperty: KProperty1<Tag, Any?> = Tag::updateableBy

object UpdateableByProperty : (WatchFolder) -> UserGroup? {
    override fun invoke(target: WatchFolder): UserGroup? {
        return target.updateableBy
    }


    /**
     * Stores the given group exactly as passed, and null is accepted.
     */
    fun set(target: WatchFolder, value: UserGroup?) {
        target.updateableBy = value
    }
}
