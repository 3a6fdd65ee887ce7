/*
 * Supplies the description of the parent issue property, where trimIndent removes the raw string's
 * common indentation and its blank first and last lines.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val parentIssueProperty: GapDocStringBuilder.() -> Any = {
    """
        The parent issue for the current one. If the issue is not a sub-task of any issue, then <code>null</code>.
    """.trimIndent()
}
