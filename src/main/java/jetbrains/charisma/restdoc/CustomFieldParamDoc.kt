package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

// Description The name of a custom field to include in the response.
object CustomFieldParamDoc : (GapDocStringBuilder) -> Any {
    /**
     * "Sample 2" means FilteredSample, the second sample registered in GetAllIssuesMethod; keep
     * that order so the reference holds.
     */
    override fun invoke(doc: GapDocStringBuilder) = """<p>The name of the custom field to show in the response. When you use this parameter and request the custom field data in the request URL, the response only shows the requested custom fields instead of all of them.</p>""" +
        """<p>To show more than one custom field, use this parameter several times.</p>""" +
        """<p>See Sample 2 for reference.</p>"""
}
