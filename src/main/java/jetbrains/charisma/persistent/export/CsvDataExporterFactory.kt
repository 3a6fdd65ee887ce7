/*
 * Picks an exporter by MIME type: only the CSV type yields the single CSV exporter, and any other
 * type gives null. The exporter drives an ExportDataSource through a DataExportWriter whose calls
 * go to a CSVPrinter buffered in memory, then returns the whole text as a downloadable attachment.
 */
package jetbrains.charisma.persistent.export

import java.io.StringWriter
import java.time.Instant
import javax.ws.rs.core.Response
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.DataExporter
import jetbrains.youtrack.api.reports.DataExporterFactory
import jetbrains.youtrack.api.reports.ExportDataSource
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVPrinter
import org.springframework.stereotype.Component

/**
 * Exports as CSV ("text/csv"), the format the export's column names are kept under (CSVExport.*).
 */
@Component("dataExporterFactory")
class CsvDataExporterFactory : DataExporterFactory {
    /**
     * Blanks around the type are trimmed, but the comparison is case-sensitive: " text/csv "
     * matches and "text/CSV" does not.
     */
    override fun forMime(mimeType: String): DataExporter? = if (mimeType.trim() == CSV) CsvDataExporter else null

    /**
     * Writes the whole table while the request's transaction is open: a header line, then a line a row; dates as ISO
     * instants.
     */
    private object CsvDataExporter : DataExporter {
        override fun export(source: ExportDataSource, response: Response.ResponseBuilder): Response {
            val out = StringWriter()
            // use closes the printer, flushing everything into the StringWriter before out is read
            // for the response.
            CSVPrinter(out, CSVFormat.DEFAULT).use { printer ->
                val writer = object : DataExportWriter {
                    override fun writeString(value: String?) = printer.print(value)

                    override fun writeInteger(value: Int?) = printer.print(value)

                    // A null date prints as an empty field, and 0 prints as 1970-01-01T00:00:00Z.
                    override fun writeDate(value: Long?) = printer.print(value?.let { Instant.ofEpochMilli(it) })
                }
                source.beforeStart(writer)
                source.writeHeader(writer)
                // Each println ends one record, so the header and every row go on lines of their
                // own; within a record the source writes the fields through writer.
                printer.println()
                while (source.hasNextDataRow(writer)) {
                    source.writeDataRow(writer)
                    printer.println()
                }
                source.beforeEnd(writer)
            }
            // The file name gets ".csv" appended, and the body is the whole buffered text.
            return response.type(CSV).header("Content-Disposition", "attachment; filename=\"${source.getFileName()}.csv\"")
                .entity(out.toString()).build()
        }
    }

    private companion object {
        const val CSV = "text/csv"
    }
}
