/*
 * Contract for contributing one entity-type-to-class pair that IssueFoldersMapping uses when
 * wrapping issue folder entities.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistent.IssueFolder

import kotlinx.dnq.XdEntityType

interface IssueFoldersMappingExtension {
    val entityType: XdEntityType<*>
    val type: Class<out IssueFolder>
}
