package jetbrains.youtrack.misc

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Looked up from the service locator on every access and never cached.
 */
val customFieldsExporterFactory: CustomFieldsExporterFactory get() = ServiceLocator.getBean("customFieldsExporterFactory") as CustomFieldsExporterFactory

/**
 * Writes the custom field columns of an issue export.
 */
interface CustomFieldsExporterFactory {
    fun createExporter(issues: Iterable<XdIssue>): CustomFieldsExporter
}

/**
 * Writes one header cell per exported custom field, and the issue's values in the same order.
 */
interface CustomFieldsExporter {
    fun writeHeader(writer: DataExportWriter)

    fun writeValues(issue: XdIssue, writer: DataExportWriter)
}
