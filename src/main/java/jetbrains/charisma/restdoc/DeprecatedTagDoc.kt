/*
 * Returns a fixed HTML paragraph that marks an item as deprecated in favour of Tag, and ignores
 * the builder it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DeprecatedTagDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "<p>Deprecated. Use <code>Tag</code> instead.</p>"
    }
}
