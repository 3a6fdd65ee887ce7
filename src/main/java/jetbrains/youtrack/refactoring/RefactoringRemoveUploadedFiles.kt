/*
 * Empties the uploadedFiles to-many link on every user that has it set, processing users in
 * batches, then marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics

import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.query

open class RefactoringRemoveUploadedFiles : XdRefactoring() {
    override fun apply() {
        val linkName = "uploadedFiles"
        XdUser.query(LinkNotNull(linkName)).processInBatchesReducingSequence {
            DirectedAssociationSemantics.clearToMany(it.entity, linkName)
        }
        markApplied()
    }
}
