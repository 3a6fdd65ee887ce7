package jetbrains.youtrack.core.persistent.issue

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.link.XdParentToManyChildrenLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.XdPropertyCachedProvider
import kotlinx.dnq.util.entityType

/**
 * Built once and cached, this link lists the XdProjectHistoricalName children whose project points
 * back to this XdProject.
 */
private val historicalNamesDelegate = XdPropertyCachedProvider {
    XdParentToManyChildrenLink<XdProject, XdProjectHistoricalName>(
        XdProjectHistoricalName::class.entityType,
        XdProjectHistoricalName::project,
        null,
        false
    )
}

val XdProject.historicalNames: XdMutableQuery<XdProjectHistoricalName> by historicalNamesDelegate
