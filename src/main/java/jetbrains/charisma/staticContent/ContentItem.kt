package jetbrains.charisma.staticContent

import java.io.InputStream

/** One piece of a page, read afresh for each receiver. */
interface ContentItem<T> {
    fun inputStream(receiver: T): InputStream
}
