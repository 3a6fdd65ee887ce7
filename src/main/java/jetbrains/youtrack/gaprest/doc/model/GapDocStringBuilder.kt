package jetbrains.youtrack.gaprest.doc.model

/** A documentation text: a block that writes markup into the builder or returns its text. */
typealias GapDoc = GapDocStringBuilder.() -> Any?

/** Collects the markup of one documentation text. */
class GapDocStringBuilder {
    private val text = StringBuilder()

    fun append(markup: String) {
        text.append(markup)
    }

    override fun toString() = text.toString()

    companion object {
        /** The text of [doc]: what it wrote into the builder, followed by the string it returned, if any. */
        fun build(doc: GapDoc): String {
            val builder = GapDocStringBuilder()
            val result = builder.doc()
            if (result is String) builder.append(result)
            return builder.toString()
        }
    }
}

fun GapDocStringBuilder.p(content: GapDoc) = append("<p>${GapDocStringBuilder.build(content)}</p>")

fun GapDocStringBuilder.li(content: GapDoc) = append("<li>${GapDocStringBuilder.build(content)}</li>")

fun GapDocStringBuilder.list(id: String? = null, type: String? = null, listItemsCreator: GapDoc) =
    append("<ul${attribute("id", id)}${attribute("type", type)}>${GapDocStringBuilder.build(listItemsCreator)}</ul>")

fun GapDocStringBuilder.chapter(id: String? = null, title: String, content: GapDoc) =
    append("<h3${attribute("id", id)}>$title</h3>${GapDocStringBuilder.build(content)}")

private fun attribute(name: String, value: String?) = if (value == null) "" else " $name=\"$value\""
