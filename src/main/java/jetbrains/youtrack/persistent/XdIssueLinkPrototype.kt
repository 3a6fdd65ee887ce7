package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.xdRequiredStringWithCollapsedSpacesProp
import jetbrains.youtrack.core.persistent.xdStringWithCollapsedSpacesProp
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdStringProp

/**
 * A type of issue link, such as "Duplicate" or "Subtask"; each issue keeps its links of the type
 * under the type's two association names.
 */
@ApiClass
class XdIssueLinkPrototype(entity: Entity) : XdAbstractIssueLinkPrototype(entity) {
    companion object : XdNaturalEntityType<XdIssueLinkPrototype>("IssueLinkPrototype", TransientStoreContainer) {
        fun find(name: String): XdIssueLinkPrototype? = query(XdIssueLinkPrototype::name eq name).firstOrNull()
    }

    var name by xdRequiredStringWithCollapsedSpacesProp()

    /**
     * A new type gets its two association names: one base, told apart by the last character. The base numbers the
     * types after those stored, so a transaction that is run again names its new types alike.
     */
    override fun constructor() {
        val next = all().asSequence()
            .mapNotNull { (it.entity.getProperty("sourceToTargetAssociationName") as String?)?.removePrefix("link")?.dropLast(1)?.toIntOrNull() }
            .maxOrNull()?.plus(1) ?: 0
        val base = "link$next"
        sourceToTargetAssociationName = base + "s"
        targetToSourceAssociationName = base + "t"
    }

    var localizedName: String? by xdStringWithCollapsedSpacesProp()

    /**
     * The stored names, for queries.
     */
    val nameProperty: String? by xdStringProp(dbName = "name")
    val localizedNameProperty: String? by xdStringProp(dbName = "localizedName")

    override val namePresentation: String
        get() = localizedName.takeUnless { it.isNullOrEmpty() } ?: name!!

    fun getDirectedLink(direction: LinkDirection): DirectedLink = DirectedLink(this, direction)

    /**
     * Links [source] to [target] with this type: the source holds the target under the outward name and the target
     * holds the source under the inward one.
     */
    fun link(source: XdIssue, target: XdIssue) {
        source.entity.addLink(sourceToTargetAssociationName, target.entity)
        target.entity.addLink(targetToSourceAssociationName, source.entity)
    }

    /**
     * The issues that [issue] holds under this type's outward name, or under the inward one when not [outward].
     */
    fun getLinkedIssues(issue: XdIssue, outward: Boolean): XdQuery<XdIssue> =
            issue.entity.getLinks(getAssociationName(outward)).asQuery(XdIssue)

    fun unlink(source: XdIssue, target: XdIssue) {
        source.entity.deleteLink(sourceToTargetAssociationName, target.entity)
        target.entity.deleteLink(targetToSourceAssociationName, source.entity)
    }

    /**
     * The role as stored, not localized.
     */
    fun getRoleNameInDefaultLocale(outward: Boolean): String =
            if (!outward && directed) targetToSource ?: "" else sourceToTarget!!

    /**
     * How many links of this type the issues hold, counted from their source side.
     */
    val usagesCount: Int
        get() = XdIssue.session.persistentTransaction.findWithLinks(XdIssue.entityType, sourceToTargetAssociationName)
                .sumOf { it.getLinks(sourceToTargetAssociationName).size() }.toInt()

    /**
     * Drops the links of this type from every issue, then the type itself.
     */
    fun remove() {
        for (association in setOf(sourceToTargetAssociationName, targetToSourceAssociationName)) {
            XdIssue.session.persistentTransaction.findWithLinks(XdIssue.entityType, association).toList().forEach { issue ->
                val transient = XdIssue.session.newEntity(issue)
                transient.getLinks(association).toList().forEach { transient.deleteLink(association, it) }
            }
        }
        delete()
    }
}
