package jetbrains.charisma.staticContent

/** Collects the pieces of a page in order. */
abstract class StaticContentBuilder<T> {
    abstract fun content(content: ContentItem<T>)
}
