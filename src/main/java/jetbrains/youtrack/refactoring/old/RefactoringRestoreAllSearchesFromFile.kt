/*
 * Overwrites the name and query text of saved searches from a tab-separated UTF-8 file at
 * user.home/teamsysdata/sq.tsv, when a system property enables it. Each row holds the entity id,
 * the new name and the query text. Rows lacking either text are skipped, and searches already
 * removed are logged and passed over.
 */
package jetbrains.youtrack.refactoring.old

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.toXd
import mu.KLogging

class RefactoringRestoreAllSearchesFromFile : XdRefactoring() {

    public override fun shouldApply(): Boolean {
        // Only the system property decides here; the base class check is not consulted.
        return java.lang.Boolean.getBoolean("jetbrains.youtrack.refactoring.restoreAllSearchesFromFile")
    }

    public override fun apply() {
        try {
            val reader = BufferedReader(InputStreamReader(FileInputStream(System.getProperty("user.home") +
                    File.separator + "teamsysdata" +
                    File.separator + "sq.tsv"), "UTF-8"))
            val session: TransientStoreSession? = transientEntityStore.threadSession
            reader.use { r -> r.lines().forEach {
                // Trailing empty fields are dropped, so "id\tName\t" yields ["id","Name"], which
                // leaves queryText empty and skips the row.
                val values = it.split("\t".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val name = values.getOrElse(1) { "" }
                val queryText = values.getOrElse(2) { "" }
                if (name.length > 0 && queryText.length > 0) {
                    // The thread's session is dereferenced only here, so a missing session fails
                    // only once a row qualifies.
                    val id = session!!.toEntityId(values.get(0))
                    try {
                        val entity = session.getEntity(id)
                        val query = entity.toXd<XdSavedQuery>()
                        query.name = name
                        query.query = queryText
                    } catch (ignore: EntityRemovedInDatabaseException) {
                        logger.warn { "SavedQuery ${id} was removed" }
                    }

                }
            } }

        } catch (ioe: IOException) {
            // Also covers a missing or unreadable file, since opening the stream happens inside
            // this try.
            throw RuntimeException(ioe)
        }

    }

    override val name: String = "jetbrains.charisma.refactoring.RefactoringRestoreAllSearchesFromFile"

    companion object : KLogging() {

    }
}
