/*
 * Removes two named enum-constant Permission entities from the database. It first unlinks them
 * from every role, then deletes them. Any exception is only logged as a warning.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.query.Or
import jetbrains.exodus.query.PropertyEqual
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.core.persistent.user.XdRole

import kotlinx.dnq.query.toList

import mu.KLogging

class RefactoringRemoveProfilePermissionsFromDB : XdRefactoring() {

    companion object : KLogging()

    override val name: String
        get() = "Drop obsolete `Read Not Own Profile` and `Update Not Own Profile` permissions from database"

    override fun apply() {
        try {
            // Matches on the stored enum constant name. The result is materialized into a list so
            // it can be reused once per role and again for deletion.
            val permissionsToKill = QueryOperations.query(
                "Permission",
                Or(
                    PropertyEqual("__ENUM_CONST_NAME__", "UPDATE_NOT_OWN_PROFILE"),
                    PropertyEqual("__ENUM_CONST_NAME__", "READ_NOT_OWN_PROFILE")
                )
            ).asSequence().toList()

            // The links are dropped from every role before the permissions are deleted, so no role
            // keeps a link to a deleted entity.
            XdRole.all().toList().forEach {
                permissionsToKill.forEach { permission -> it.entity.deleteLink("permissions", permission) }
            }

            permissionsToKill.forEach { it.delete() }

            markApplied()
        } catch (e: Exception) {
            logger.warn("Permission persistent refactoring cannot be applied", e)
        }
    }
}
