/*
 * Turns wiki markup into HTML, into plain text, or into the users and issues it mentions, using
 * processors created by CharismaWikiProcessor. render and getMentionedEntities both send a markup
 * processor through doRender, which sets the link, script and trace options, the attribute filter,
 * the URL sources and the context provider before processing. removeMarkup sets only the URL
 * sources and the context provider on a remove-markup processor. The two top-level properties
 * invoke their objects on every read, so each read computes the URL again.
 */
package jetbrains.youtrack.markup

import jetbrains.charisma.main.doInRootServletUrl
import jetbrains.charisma.wiki.CharismaWikiProcessor
import jetbrains.charisma.wiki.CharismaWikiProcessorMarkup
import jetbrains.charisma.wiki.CharismaWikiProcessorRemoveMarkup
import jetbrains.mps.gtext.runtime.TBaseBuilderContext
import jetbrains.mps.webr.runtime.util.ContentBuilder
import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeManufacture
import jetbrains.youtrack.api.markup.MentionedEntities
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.wiki.ImgAttributeCreator
import jetbrains.youtrack.markup.wiki.LinkAttributeCreator
import jetbrains.youtrack.markup.wiki.YouTrackWikiAppContextProvider
import jetbrains.youtrack.markup.wiki.YouTrackWikiIssueAdapter
import jetbrains.youtrack.markup.wiki.YouTrackWikiUserAdapter

class WikiProcessor {
    fun render(rawText: String, issue: XdIssue?, absoluteLinks: Boolean, noJs: Boolean, expandTraces: Boolean): String {
        val processor = CharismaWikiProcessor.getInstance().createProcessor(rawText) as CharismaWikiProcessorMarkup
        return doRender(processor, absoluteLinks, noJs, expandTraces, issue)
    }

    /**
     * Unlike doRender, no link, script or attribute options are set here, because only plain text
     * is produced.
     */
    fun removeMarkup(rawText: String): String =
            (CharismaWikiProcessor.getInstance().createRemoveMarkupProcessor(rawText) as CharismaWikiProcessorRemoveMarkup).let {
                it.charismaWikiProcessor_baseUrl = baseUrlTxnCacheable
                it.issueLinklogoUrl = logoUrlTxnCacheable
                // A single context provider instance serves both query links and issue links.
                YouTrackWikiAppContextProvider().let { contextProvider ->
                    it.queryLinkcontextProvider = contextProvider
                    it.issueLinkappContextProvider = contextProvider
                }
                it
            }.processSafe()

    fun getMentionedEntities(rawText: String): MentionedEntities {
        val processor = CharismaWikiProcessor.getInstance().createProcessor(rawText) as CharismaWikiProcessorMarkup
        // Rendering runs only for its side effect of filling the processor's mentioned-user and
        // mentioned-issue lists, and the HTML is discarded; it uses relative links, no scripts and
        // collapsed traces.
        doRender(processor, false, true, false, null)
        return MentionedEntities(
                processor.IssueLinkmentionedUsers.filterIsInstance<YouTrackWikiUserAdapter>().map { it.user },
                processor.IssueLinkmentionedIssues.filterIsInstance<YouTrackWikiIssueAdapter>().map { it.issue },
                emptyList()
        )
    }

    private fun doRender(processor: CharismaWikiProcessorMarkup, absoluteLinks: Boolean, noJs: Boolean, expandTraces: Boolean, issue: XdIssue?): String {
        // The absoluteLinks flag drives three settings: workflow mode and global links for both
        // issue links and query links.
        processor.charismaWikiProcessor_fromWorkflow = absoluteLinks
        processor.issueLinkuseGlobalLinks = absoluteLinks
        processor.queryLinkuseGlobalLinks = absoluteLinks
        processor.charismaWikiProcessor_noJS = noJs
        processor.livePreviewMode = true
        processor.charismaWikiProcessor_exceptionsExpanded = expandTraces
        // With an issue, image attributes are also created and bound to that issue; without one,
        // only link attributes are made.
        processor.charismaWikiProcessor_attrFilter =
            if (issue == null) AttributeManufacture(LinkAttributeCreator())
            else AttributeManufacture(LinkAttributeCreator(), ImgAttributeCreator(issue))
        processor.charismaWikiProcessor_baseUrl = baseUrlTxnCacheable
        processor.issueLinklogoUrl = logoUrlTxnCacheable
        YouTrackWikiAppContextProvider().also {
            processor.queryLinkcontextProvider = it
            processor.issueLinkappContextProvider = it
        }
        // The issue link context is set only when an issue is given, so without one it keeps
        // whatever default the processor has.
        if (issue != null) {
            processor.issueLinkissue = YouTrackWikiIssueAdapter(issue)
        }
        // The output is an indent, then the processed markup, then a newline. Processing runs
        // inside doInRootServletUrl, and the builder context is cast to TBaseBuilderContext for
        // processSafe.
        return ContentBuilder.toString({
                                           it.appendIndent()
                                           doInRootServletUrl {
                                               it.append(processor.processSafe(it as TBaseBuilderContext))
                                           }
                                           it.appendNewLine()
                                       }, false)
    }
}

/**
 * No value is stored: each read calls BaseUrlTxnCacheable, whose result depends on whether a
 * request is being processed.
 */
val baseUrlTxnCacheable: String?
    get() = BaseUrlTxnCacheable()

val logoUrlTxnCacheable: String
    get() = LogoUrlTxnCacheable()
