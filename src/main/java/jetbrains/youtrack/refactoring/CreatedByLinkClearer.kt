/*
 * Implements a one-argument function that nulls the named to-one link on the project it is invoked
 * with.
 */
package jetbrains.youtrack.refactoring

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics

import jetbrains.youtrack.core.persistent.issue.XdProject

internal class CreatedByLinkClearer(private val link: String) : Function1<XdProject, Unit> {
    override fun invoke(it: XdProject) =
        DirectedAssociationSemantics.setToOne(it.entity, link, null)
}
