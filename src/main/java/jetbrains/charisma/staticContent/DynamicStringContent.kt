package jetbrains.charisma.staticContent

import java.io.ByteArrayInputStream
import java.io.InputStream

import org.apache.commons.lang3.StringEscapeUtils

/**
 * The source is called again on every inputStream call. Its text is HTML4-escaped, so "<b>" is
 * sent as "&lt;b&gt;".
 */
internal class DynamicStringContent<T>(val source: (T) -> String) : ContentItem<T> {
    override fun inputStream(receiver: T): InputStream = ByteArrayInputStream(
        StringEscapeUtils
            .escapeHtml4(source(receiver))
            .toByteArray(Charsets.UTF_8)
    )
}
