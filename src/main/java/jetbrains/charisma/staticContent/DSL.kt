/*
 * Runs a builder block and returns the items it added, in order.
 */
package jetbrains.charisma.staticContent

fun <T> staticContent(content: StaticContentBuilder<T>.() -> Unit): Array<ContentItem<T>> {
    val impl = StaticContentBuilderImpl<T>()
    impl.content()
    return impl.state.toTypedArray()
}
