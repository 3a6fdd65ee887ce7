/*
 * Handles the target attribute of wiki links: the value given in markup is ignored and every link
 * gets target "_self".
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeCreator
import jetbrains.mps.webr.wiki.processor.runtime.utils.HtmlAttribute
import jetbrains.mps.webr.wiki.processor.runtime.utils.TagTitle

class LinkAttributeCreator : AttributeCreator {

    override fun acceptableAttributeKey(): String = TARGET_ATTRIBUTE

    override fun create(value: String, tag: TagTitle): HtmlAttribute = HtmlAttribute(TARGET_ATTRIBUTE, "_self")

    companion object {
        private val TARGET_ATTRIBUTE = "target"
    }
}
