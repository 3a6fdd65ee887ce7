/*
 * Adds or removes the issue-to-issue association that a link prototype needs in the live model
 * metadata, keyed by the prototype's outward association name.
 */
package jetbrains.charisma.persistent.link

import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

object IssueLinkPrototypeRegisterUtil {
    fun registerPrototype(p: XdIssueLinkPrototype) {
        val metaData = DnqUtils.getModelMetaData() as ModelMetaDataImpl
        // This check makes repeated registration a no-op.
        if (!metaData.hasAssociation(XdIssue.entityType, XdIssue.entityType, p.getAssociationName(true))) {
            // Both ends are 0..n, with the inward name as the opposite end.
            metaData.addAssociation(XdIssue.entityType, XdIssue.entityType, AssociationType.Undirected, p.getAssociationName(true), AssociationEndCardinality._0_n, false, true, false, true, p.getAssociationName(false), AssociationEndCardinality._0_n, false, true, false, true)
        }
    }

    fun unregisterPrototype(p: XdIssueLinkPrototype) {
        val metaData = DnqUtils.getModelMetaData() as ModelMetaDataImpl
        // Only the outward name is passed, so removal does not check whether the association
        // exists.
        metaData.removeAssociation(XdIssue.entityType, p.getAssociationName(true))
    }
}
