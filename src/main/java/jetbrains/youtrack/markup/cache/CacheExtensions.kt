/*
 * Keeps two derived blob properties on an issue, a serialized markdown tree and a markup-free
 * rendering of the description, and fills or clears both in one extension call.
 */
package jetbrains.youtrack.markup.cache

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.MarkdownProcessor
import jetbrains.youtrack.markup.markdownContext
import kotlinx.dnq.xdBlobStringProp

var XdIssue.cachedDescription by xdBlobStringProp("\$\$cachedDescription\$\$")

var XdIssue.cachedBareDescription by xdBlobStringProp("\$\$cachedBareDescription\$\$")

val cachingThreshold = System.getProperty("jetbrains.youtrack.markdown.cache.threshold", "500").toInt()

fun XdIssue.parseAndCacheDescriptionTree() {
    check(usesMarkdown) { "Issues in wiki don't support markup caching" }
    // Only descriptions strictly longer than the threshold are cached: with the default 500, a
    // 501-character description is parsed, while a 500-character or missing one clears both
    // properties.
    if ((description?.length ?: 0) > cachingThreshold) {
        description?.let { descr ->
            markdownContext(this, false, false, false, false) {
                MarkdownProcessor().parse(descr).let { tree ->
                    val name = MarkdownTreeSerializer::class.java.simpleName
                    // The bean name is the class's simple name with its first letter lowercased,
                    // so MarkdownTreeSerializer is looked up as markdownTreeSerializer.
                    val serializer = ServiceLocator.getBean(name.take(1).toLowerCase() + name.drop(1))
                            as MarkdownTreeSerializer
                    cachedDescription = serializer.serialize(tree)
                    cachedBareDescription = MarkdownProcessor().removeMarkupProcessor.render(tree)
                }
            }
        }
    } else {
        cachedDescription = null
        cachedBareDescription = null
    }
}
