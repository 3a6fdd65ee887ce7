/*
 * Maps stored entities to the REST classes for issue folders: projects, saved queries and tags,
 * plus pairs from optional extensions. wrap finds the entity's model type by its type name, picks
 * the matching class, and wraps the entity as that class. The extension setter runs after
 * construction, so mapping and allTypes already exist when it adds to them.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.Project
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("issueFoldersMapping")
class IssueFoldersMapping : TypeMapping {

    @set:Autowired(required = false)
    var extensions: List<IssueFoldersMappingExtension> = emptyList()
        set(value) {
            field = value
            // An extension for an entity type that is already mapped replaces that entry,
            // including a built-in one.
            mapping.putAll(value.map { it.entityType to it.type })
            allTypes.addAll(value.map { it.type })
        }

    override val baseEntityType: XdEntityType<*> = XdIssueFolder

    override val baseType: Class<out DatabaseEntity> = IssueFolder::class.java

    val mapping: MutableMap<XdEntityType<*>, Class<out IssueFolder>> = mutableMapOf(
        XdProject to Project::class.java,
        XdSavedQuery to SavedQuery::class.java,
        XdIssueTag to Tag::class.java
    )

    /**
     * Starts as the built-in classes; the extension setter keeps it in step with mapping.
     */
    override val allTypes: MutableSet<Class<out DatabaseEntity>> = mapping.values.toMutableSet()

    override fun wrap(it: Entity): IssueFolder {
        val node = XdModel.get(it.type)
        // Entities with no model node fall back to the base folder type, which has no mapping
        // entry and so resolves to IssueFolder.
        val entityType = node?.entityType ?: baseEntityType

        val targetType = mapping.getOrDefault(entityType, IssueFolder::class.java)

        return XodusDatabase.wrap(targetType, it) as IssueFolder
    }
}
