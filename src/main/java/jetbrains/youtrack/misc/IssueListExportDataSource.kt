/*
 * Streams issues as export rows: the header writes fixed localized columns with the custom field
 * columns in the middle, and each data row writes the same columns in the same order for the next
 * issue. Rows continue while the capped iterator has issues, so callers check hasNextDataRow
 * before each writeDataRow. The tag column lists only tags that pass the tag permission check.
 */
package jetbrains.youtrack.misc

import jetbrains.charisma.persistent.getXdApplicationMetaData
import jetbrains.charisma.service.watchFolderService
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.api.user.getUserAnonymizationService
import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.toIdSet
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.asIterable

import mu.KLogging

class IssueListExportDataSource(issues: Iterable<XdIssue>) : ExportDataSource {

    companion object : KLogging()

    /**
     * Capped at maxExportItems and kept as an iterator, so each writeDataRow consumes exactly one
     * issue.
     */
    private val issues = issues
            .asSequence()
            .take(getXdApplicationMetaData().maxExportItems)
            .iterator()
    /**
     * Computed once per export and reused for every row's tag column.
     */
    private val visibleTags: EntityIdSet = watchFolderService.applyTagPermissions(XdIssueTag.all()).toIdSet()
    /**
     * Here issues refers to the constructor parameter, so the exporter receives the whole uncapped
     * list.
     */
    private val fieldsExporter = customFieldsExporterFactory.createExporter(issues)

    override fun getFileName() = "issues"

    override fun hasNextDataRow(writer: DataExportWriter) = issues.hasNext()

    override fun writeHeader(writer: DataExportWriter) {
        writer.writeString(getLocalizer().localizedMsg("CSVExport.Issue_Id"))
        writer.writeString(getLocalizer().localizedMsg("CSVExport.Project"))
        writer.writeString(getLocalizer().localizedMsg("CSVExport.Tags"))
        writer.writeString(getLocalizer().localizedMsg("CSVExport.Summary"))
        writer.writeString(getLocalizer().localizedMsg("youtrack.role.reporter"))
        writer.writeString(getLocalizer().localizedMsg("CSVExport.Created"))
        writer.writeString(getLocalizer().localizedMsg("CSVExport.Updated"))
        writer.writeString(getLocalizer().localizedMsg("youtrack.states.resolved"))
        fieldsExporter.writeHeader(writer)
        writer.writeString(getLocalizer().localizedMsg("CSVExport.Description"))
        writer.writeString(getLocalizer().localizedMsg("CSVExport.Votes"))
    }

    override fun writeDataRow(writer: DataExportWriter) {
        // The issue is taken before the try, so an issue whose cells fail is still consumed and
        // the export moves on after logging it.
        val issue = issues.next()
        try {
            writer.writeString(issue.idReadable)
            writer.writeString(issue.project.name)
            writer.writeString(issue.formatTags())
            writer.writeString(issue.summary)
            writer.writeString(getUserAnonymizationService().getFullNameOrAnonymize(issue.reporter))
            writer.writeDate(issue.created)
            writer.writeDate(issue.updated)
            writer.writeDate(issue.resolved)
            fieldsExporter.writeValues(issue, writer)
            writer.writeString(issue.description)
            writer.writeInteger(issue.votes)
        } catch (e: Exception) {
            logger.error("Issue ${issue.idReadable} can't be exported", e)
        }
    }

    /**
     * Joins the names of visible tags with commas, e.g. tags A and B visible and C hidden give
     * "A,B".
     */
    private fun XdIssue.formatTags() =
            tags.asIterable()
            .filter { it.entityId in visibleTags }
            .joinToString(",") { it.name }

    /**
     * Nothing extra is written before or after the rows.
     */
    override fun beforeEnd(context: DataExportWriter) {
    }

    override fun beforeStart(context: DataExportWriter) {
    }
}
