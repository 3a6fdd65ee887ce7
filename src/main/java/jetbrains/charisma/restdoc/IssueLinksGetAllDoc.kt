/*
 * Returns the description for reading linked issues as one markup string holding a paragraph and a
 * two-item list.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueLinksGetAllDoc : (GapDocStringBuilder) -> String {
    override fun invoke(gapDocStringBuilder: GapDocStringBuilder): String {
        // The dollar sign before top is escaped, so Kotlin keeps it as literal text instead of
        // treating it as a string template.
        return "<p>Get all issues that are linked to the current one with this link type.</p>" +
                "<list>" +
                "<li>The default issue sorting is <code>sort by: updated desc</code>.</li>" +
                "<li>If you don't provide the <code>\$top</code> parameter, the number of returned issues is limited to the <b>Max issues to export</b> value in the Global Settings of your YouTrack.</li>" +
                "</list>"
    }
}
