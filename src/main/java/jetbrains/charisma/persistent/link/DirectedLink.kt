/*
 * Pairs an issue link prototype with a direction and an optional role, and derives a display role,
 * an association id and the opposite link from them. Equality and hash use only prototype and
 * direction, so instances that differ only in role are equal.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.persistent.XdIssueLinkPrototype

class DirectedLink(val prototype: XdIssueLinkPrototype,
                   val direction: LinkDirection? = null,
                   val role: String? = null) {

    /**
     * Undirected prototypes always get BOTH, whatever outward is.
     */
    constructor(prototype: XdIssueLinkPrototype,
                outward: Boolean) :
            this(prototype,
                 if (prototype.directed) {
                     if (outward) LinkDirection.OUTWARD else LinkDirection.INWARD
                 } else {
                     LinkDirection.BOTH
                 })

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DirectedLink) return false

        return prototype == other.prototype && direction == other.direction
    }

    override fun hashCode(): Int {
        return prototype.hashCode() xor (direction?.hashCode() ?: 0)
    }

    /**
     * An explicit role wins; otherwise the role name is asked with outward=false only for INWARD.
     */
    val capitalizedRole: String get() = role?.replaceFirstChar { it.titlecase() }
            ?: prototype.getRoleName(direction != LinkDirection.INWARD).replaceFirstChar { it.titlecase() }

    /**
     * BOTH or a null direction drops the last character of the source-to-target name.
     */
    val id: String get() = when (direction) {
        LinkDirection.OUTWARD -> prototype.sourceToTargetAssociationName
        LinkDirection.INWARD -> prototype.targetToSourceAssociationName
        else -> prototype.sourceToTargetAssociationName.let { it.substring(0, it.length - 1) }
    }

    val reversedLink: DirectedLink
        get() = when (direction) {
            LinkDirection.OUTWARD -> prototype.getDirectedLink(LinkDirection.INWARD)
            LinkDirection.INWARD -> prototype.getDirectedLink(LinkDirection.OUTWARD)
            else -> this
        }
}
