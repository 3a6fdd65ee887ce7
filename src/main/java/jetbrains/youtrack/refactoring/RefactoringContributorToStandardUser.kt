/*
 * Moves every user of the CONTRIBUTOR type to the standard user type. It then deletes that type
 * and marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

open class RefactoringContributorToStandardUser : XdRefactoring() {
    override fun apply() {
        // If no such type exists, nothing is changed and the refactoring is still marked applied.
        val oldValue = XdUserType.query(XdUserType::name eq "CONTRIBUTOR").firstOrNull()
        oldValue?.let { _old ->
            XdUser.query(XdUser::type eq _old).processInBatchesReducingSequence {
                    user -> user.type = XdUserType.STANDARD_USER
            }
        }
        oldValue?.delete()
        markApplied()
    }
}
