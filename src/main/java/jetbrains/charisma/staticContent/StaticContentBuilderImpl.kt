/*
 * Collects each item passed to content into an ordered list, duplicates kept, for staticContent.
 */
package jetbrains.charisma.staticContent

internal class StaticContentBuilderImpl<T> : StaticContentBuilder<T>() {
    internal val state = ArrayList<ContentItem<T>>()
    override fun content(content: ContentItem<T>) {
        state.add(content)
    }
}
