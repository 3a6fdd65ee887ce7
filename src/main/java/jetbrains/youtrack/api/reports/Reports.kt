package jetbrains.youtrack.api.reports

import javax.ws.rs.core.Response
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Writes one exported table, cell by cell.
 */
interface DataExportWriter {
    fun writeString(value: String?)

    fun writeInteger(value: Int?)

    fun writeDate(value: Long?)
}

/**
 * The rows of an export.
 */
interface ExportDataSource {
    fun getFileName(): String

    fun beforeStart(context: DataExportWriter)

    fun writeHeader(writer: DataExportWriter)

    fun hasNextDataRow(writer: DataExportWriter): Boolean

    fun writeDataRow(writer: DataExportWriter)

    fun beforeEnd(context: DataExportWriter)
}

interface DataExporter {
    /**
     * Writes the data source into the response.
     */
    fun export(source: ExportDataSource, response: Response.ResponseBuilder): Response
}

interface DataExporterFactory {
    /**
     * The exporter for the given media type, or null when there is none.
     */
    fun forMime(mimeType: String): DataExporter?
}

val dataExporterFactory: DataExporterFactory
    get() = ServiceLocator.getBean("dataExporterFactory") as DataExporterFactory
