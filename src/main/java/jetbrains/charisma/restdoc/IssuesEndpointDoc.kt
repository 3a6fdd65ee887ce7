/*
 * Builds the endpoint's HTML description by joining raw strings: an intro paragraph, then a list
 * on default sorting and the result limit.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

// Summary Get all the issues related to a specific tag
object IssuesEndpointDoc : (GapDocStringBuilder) -> Any {
    /**
     * Inside these raw strings, ${'$'} yields a literal dollar sign, so the text shows $top.
     */
    override fun invoke(doc: GapDocStringBuilder) = """<p>This resource lets you get a list of issues that the specific tag is added to.</p>""" +
        """<list>""" +
        """<li>The default issue sorting is <code>sort by: updated desc</code>.</li>""" +
        """<li>If you don't provide the <code>${'$'}top</code> parameter, the number of returned issues is limited to the <b>Max issues to export</b> value in the Global Settings of your YouTrack.</li>""" +
        """</list>"""
}
