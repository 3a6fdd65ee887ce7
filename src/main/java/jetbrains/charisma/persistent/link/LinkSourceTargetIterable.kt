package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

/**
 * The links of an issue as (type, source, target): an inward association puts the other issue at the source.
 */
class LinkSourceTargetIterable(fromIssue: XdIssue, associations: Map<String, DirectedLinkPrototype>) :
        LinksIterable<LinkSourceTarget>(fromIssue, associations) {
    override fun transform(oppIssue: XdIssue, linkPrototype: XdIssueLinkPrototype, name: String, outward: Boolean) =
            if (outward) LinkSourceTarget(linkPrototype, fromIssue, oppIssue) else LinkSourceTarget(linkPrototype, oppIssue, fromIssue)
}
