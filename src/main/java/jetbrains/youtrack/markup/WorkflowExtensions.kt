/*
 * Exposes wikify to workflow scripts as extension functions on XdIssue that convert Markdown or
 * YouTrack Wiki text to HTML. The one-argument form takes the markup kind from the issue's
 * usesMarkdown and passes it to the two-argument form, which does the rendering.
 */
package jetbrains.youtrack.markup

import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.annotations.ApiJsOptional
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.persistent.issue.XdIssue

@ApiJsDocIgnore
@ApiMethod(scopes = [])
fun XdIssue.wikify(text: String): String {
    return wikify(text, this.usesMarkdown)
}

@ApiDoc("""Converts text with Markdown or YouTrack Wiki markup to HTML. Use this method to send "pretty" notifications.
@example
issue.Assignee.notify('Comment added:', issue.wikify(comment.text, comment.isUsingMarkdown));""")
@ApiDocReturns("The wikified string.")
@ApiMethod(scopes = [])
fun XdIssue.wikify(
    @ApiDoc("The string of text to convert to HTML.")
    text: String,
    @ApiDoc("If `true`, the markup is parsed as Markdown. If `false`, the markup is parsed as YouTrack Wiki. If omitted, issue.isUsingMarkdown is used implicitly.")
    @ApiSince("2018.1.40100")
    @ApiJsOptional
    usingMarkdown: Boolean
): String {
    // The shared render factory builds a renderer with scripts disabled, absolute links, the
    // chosen markup kind and this issue as context, then renders the text in one call.
    return markupRenderFactory
        .createBuilder()
        .noJs()
        .absoluteLinks()
        .markdown(usingMarkdown)
        .contextIssue(this)
        .render(text)
}
