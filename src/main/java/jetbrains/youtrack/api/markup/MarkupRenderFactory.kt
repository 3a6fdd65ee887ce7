package jetbrains.youtrack.api.markup

interface MarkupRenderFactory {
    /**
     * A fresh builder for every render, with every option off.
     */
    fun createBuilder(): MarkupRender
}
