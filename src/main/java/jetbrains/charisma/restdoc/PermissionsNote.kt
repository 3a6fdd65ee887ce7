/*
 * Returns a fixed note naming the required permission; the builder argument is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object PermissionsNote : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
        "Requires permissions: Low-level Admin Write"

}
