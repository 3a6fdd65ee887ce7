/*
 * Writes an issue's link-preview page through StaticContentWriter, filling the shared content
 * template with the issue URL, the title, the application name as site name, and a description.
 * The constructor is private, so create is the only way in. It reads all four values at the moment
 * it is called and passes the servlet async context and output stream through to the writer.
 */
package jetbrains.charisma.main

import javax.servlet.AsyncContext
import javax.servlet.ServletOutputStream

import jetbrains.charisma.persistent.issue.highlight.IssueFieldsDecorator
import jetbrains.charisma.staticContent.ContentItem
import jetbrains.charisma.staticContent.StaticContentWriter
import jetbrains.charisma.staticContent.staticContent
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.persistent.issue.XdIssue

class IssueUnfurl private constructor(async: AsyncContext, out: ServletOutputStream,
                                      val url: String,
                                      val title: String,
                                      val siteName: String,
                                      val description: String) : StaticContentWriter<IssueUnfurl>(async, out, CONTENTS) {

  companion object {
    /**
     * Built once from IssueUnfurlContents and shared by every instance.
     */
    private val CONTENTS: Array<ContentItem<IssueUnfurl>> = staticContent(IssueUnfurlContents)
    fun create(async: AsyncContext, out: ServletOutputStream, issue: XdIssue): IssueUnfurl {
      val url = issue.getUrl()
      val title = issue.title
      val siteName = centralManager.getApplicationName()
      // The description comes from IssueFieldsDecorator, while URL and title are read straight
      // from the issue.
      val description = IssueFieldsDecorator.getUnfurlDescription(issue)
      return IssueUnfurl(
        async = async,
        out = out,
        url = url,
        title = title,
        siteName = siteName,
        description = description
      )
    }
  }
}
