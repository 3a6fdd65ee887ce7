package jetbrains.charisma.links

import jetbrains.charisma.persistent.link.DirectedLink

/**
 * A search field that stands for one direction of an issue link type.
 */
interface ILinkTypeField {
    val link: DirectedLink
}
