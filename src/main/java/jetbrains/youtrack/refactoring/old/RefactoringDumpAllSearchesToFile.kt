/*
 * Writes every saved search to a tab-separated file under the user's home directory, but only when
 * the JVM is started with the matching system property set to true. shouldApply gates the run, and
 * apply streams the saved queries one line at a time through a UTF-8 buffered writer.
 */
package jetbrains.youtrack.refactoring.old

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import jetbrains.youtrack.core.persistent.IssueFolderImpl
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.asSequence
import mu.KLogging

class RefactoringDumpAllSearchesToFile : XdRefactoring() {
    companion object : KLogging()

    override fun shouldApply(meta: XdApplicationMetaData): Boolean {
        /**
         * Boolean.getBoolean is true only when the property exists and equals "true", ignoring
         * case, so an unset or misspelled value skips the dump.
         */
        return java.lang.Boolean.getBoolean("jetbrains.youtrack.refactoring.dumpAllSearchesToFile")
    }

    override fun apply(meta: XdApplicationMetaData) {
        try {
            // If the teamsysdata directory is missing, FileOutputStream throws
            // FileNotFoundException, which is an IOException, so the dump is logged and skipped;
            // use closes the writer on every path.
            BufferedWriter(OutputStreamWriter(FileOutputStream(System.getProperty("user.home") + File.separator +
                    "teamsysdata" +
                    File.separator + "sq.tsv"), "UTF-8")).use { writer ->
                // one tab-separated line per saved search: id, name, query
                XdSavedQuery.all().asSequence().forEach {
                    writer.append(it.entity.toIdString())
                    writer.append('\t')
                    writer.append(PrimitiveAssociationSemantics.get(it.entity, "name", String::class.java, IssueFolderImpl.getNullName()) as String?)
                    writer.append('\t')
                    writer.append(PrimitiveAssociationSemantics.get(it.entity, "query", String::class.java, null) as String?)
                    writer.append('\n')
                }
            }

        } catch (ioe: IOException) {
            logger.error(ioe) { "Can't dump searches" }
        }
    }

    override val name get() = "jetbrains.charisma.refactoring.RefactoringDumpAllSearchesToFile"
}
