/*
 * Builds a link id from the prototype's entity id plus a direction suffix.
 */
package jetbrains.charisma.persistent.link

fun LinkDirection.presentation() = when (this) {
    LinkDirection.OUTWARD -> "s"
    LinkDirection.INWARD -> "t"
    else -> ""
}

fun DirectedLink.issueLinkId() = "${prototype.entityId}${direction?.presentation()}"
