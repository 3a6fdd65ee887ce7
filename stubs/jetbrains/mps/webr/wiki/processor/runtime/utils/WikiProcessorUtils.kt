// Stands in for the old web framework's wiki processor utilities (outside code), written from this project's callers.
package jetbrains.mps.webr.wiki.processor.runtime.utils

/** An attribute of an HTML tag written by the wiki processor. */
data class HtmlAttribute(val key: String, val value: String)

/** The tag an attribute belongs to, by its lower-case name ("a", "img", ...). */
data class TagTitle(val name: String)

/** Makes the attribute written for one attribute key of the markup. */
interface AttributeCreator {
    fun acceptableAttributeKey(): String
    fun create(value: String, tag: TagTitle): HtmlAttribute
}

/**
 * Filters the attributes of generated tags: an attribute whose key has a creator is made by it;
 * others pass unchanged.
 */
class AttributeManufacture(vararg creators: AttributeCreator) {
    private val creators: Map<String, AttributeCreator> = creators.associateBy { it.acceptableAttributeKey().lowercase() }

    fun create(key: String, value: String, tag: TagTitle): HtmlAttribute =
        creators[key.lowercase()]?.create(value, tag) ?: HtmlAttribute(key, value)
}

/** Turns wiki markup into HTML, or strips it to plain text. */
interface HtmlProcessorWrapper {
    fun markup(input: String?, attributeManufacture: AttributeManufacture?, additionalHtmlStyleClass: String?): String?
    fun removeMarkup(input: String?): String?
}
