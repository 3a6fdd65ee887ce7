/*
 * A many-to-many tag link whose members come from the subclass's allTags and whose every change
 * first passes the subclass's tag permission check. add and remove check one tag and then delegate
 * to the base link. clear walks allTags, checking each tag and then removing it, so a failing
 * check stops the loop at that tag.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesManyToMany
import jetbrains.youtrack.gaprest.db.util.kt
import jetbrains.youtrack.persistent.XdIssueTag

abstract class TagsIterable(
        source: DatabaseEntity,
        name: String,
        oppositeName: String,
        type: Class<out Tag>?
) : LinkDatabaseEntitiesManyToMany<DatabaseEntity, Tag>(source, name, oppositeName, type) {
    abstract fun assertCanTagUntag(element: XdIssueTag)
    abstract val allTags: List<XdIssueTag>
    override fun add(element: Tag): Boolean {
        assertCanTagUntag(element.xdEntity)
        return super.add(element)
    }

    /**
     * Iteration lists the tags from allTags, not from the link stored in the base class.
     */
    override val iterable: Iterable<Entity>
        get() = allTags.map { it.entity }

    override fun remove(element: Tag): Boolean {
        assertCanTagUntag(element.xdEntity)
        return super.remove(element)
    }

    override fun clear() {
        allTags.forEach {
            assertCanTagUntag(it)
            super.remove(it.kt<Tag>())
        }
    }
}
