/*
 * Returns the fixed HTML summary for listing issues, covering the defaults when query, sorting or
 * the top limit are left out.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueGetAllDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        // ${'$'} emits a literal dollar sign, so the rendered text names the $top parameter
        // instead of interpolating a Kotlin variable.
        return "<p>Get all issues that match the specified query.</p><list><li>If you don't provide the <code>query</code> parameter, the server returns all issues.</li><li>If you don't specify any sorting in the query, the default issue sorting is <code>sort by: updated desc</code>.</li><li>If you don't provide the <code>${'$'}top</code> parameter, the number of returned issues is limited to the <b>Max issues to export</b> value in the Global Settings of your YouTrack.</li></list>"
    }
}
