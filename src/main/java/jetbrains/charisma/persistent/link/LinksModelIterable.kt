package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

/**
 * The links of an issue as (association name, other issue, direction, type).
 */
class LinksModelIterable(fromIssue: XdIssue, associations: Map<String, DirectedLinkPrototype>) :
        LinksIterable<LinkNameTargetOutward>(fromIssue, associations) {
    override fun transform(oppIssue: XdIssue, linkPrototype: XdIssueLinkPrototype, name: String, outward: Boolean) =
            LinkNameTargetOutward(name, oppIssue, outward, linkPrototype)
}
