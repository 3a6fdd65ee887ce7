package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp

/**
 * A number a document once had in a project, kept so that the document gets it back when it
 * returns to that project.
 */
class XdProjectDocumentKey(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectDocumentKey>("ProjectDocumentKey", TransientStoreContainer)

    var project by xdLink1(XdProject)

    var numberInProject by xdLongProp()

    /**
     * The document that now holds this number in the project, if any.
     */
    fun findDocument(): XdProjectDocument? =
        XdIssue.query((XdIssue::project eq project) and (XdIssue::numberInProject eq numberInProject)).firstOrNull()
}
