/*
 * Binds a prototype to one side of it and reads that side's role and the opposite side's
 * association name.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.persistent.XdIssueLinkPrototype

data class DirectedLinkPrototype(val prototype: XdIssueLinkPrototype,
                                 val outward: Boolean) {

    fun getRole() = prototype.getRoleName(outward)

    val oppositeAssociationName: String
        get() = prototype.getAssociationName(!outward)
}
