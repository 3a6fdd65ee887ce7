package jetbrains.youtrack.misc

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

/**
 * This module holds no custom fields, so an issue export has no custom field columns.
 */
@Component("customFieldsExporterFactory")
class CustomFieldsExporterFactoryImpl : CustomFieldsExporterFactory {
    override fun createExporter(issues: Iterable<XdIssue>): CustomFieldsExporter = object : CustomFieldsExporter {
        override fun writeHeader(writer: DataExportWriter) {}

        override fun writeValues(issue: XdIssue, writer: DataExportWriter) {}
    }
}
