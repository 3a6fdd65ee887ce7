/*
 * Turns issue markdown into HTML or plain text and collects the users, issues, articles and
 * attachments it mentions. Two Processor instances share one extension list and parser setup but
 * differ in renderer: one builds HTML through custom node renderer factories, the other flattens
 * nodes to text. The issue-level render and removeMarkup first try the serialized tree cached on
 * the issue. If restoring it throws, callCacheErrorSafe logs the error, queues a re-cache job
 * unless the environment is read-only, and the caller falls back to parsing the raw description.
 * Parsing and HTML rendering run inside markdownContext with the issue and rendering flags.
 */
package jetbrains.youtrack.markup

import jetbrains.charisma.persistence.customfields.userActionJobProcessor
import jetbrains.charisma.persistent.TransactionalImpersonatingJob
import jetbrains.youtrack.api.markup.MentionedEntities
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.core.persistent.persistentDataEnvironment
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.markup.cache.cachedBareDescription
import jetbrains.youtrack.markup.cache.cachedDescription
import jetbrains.youtrack.markup.cache.parseAndCacheDescriptionTree
import jetbrains.youtrack.markup.extensions.ArticleLink
import jetbrains.youtrack.markup.extensions.ChecklistExtension
import jetbrains.youtrack.markup.extensions.CustomTablesExtension
import jetbrains.youtrack.markup.extensions.GoogleDocsExtension
import jetbrains.youtrack.markup.extensions.ImageNameWithQuotesExtension
import jetbrains.youtrack.markup.extensions.IssueAttachmentExtension
import jetbrains.youtrack.markup.extensions.IssueLink
import jetbrains.youtrack.markup.extensions.ProjectDocumentLinkExtension
import jetbrains.youtrack.markup.extensions.SHA1Extension
import jetbrains.youtrack.markup.extensions.StacktraceExtension
import jetbrains.youtrack.markup.extensions.UserLink
import jetbrains.youtrack.markup.extensions.UserLinkExtension
import jetbrains.youtrack.markup.renderer.EntityLinkRemoveMarkupNodeRenderer
import jetbrains.youtrack.markup.renderer.HtmlRemoveMarkupNodeRenderer
import jetbrains.youtrack.markup.renderer.ImageRemoveMarkupNodeRenderer
import jetbrains.youtrack.markup.renderer.LinkUnfurlRemoveMarkupNodeRenderer
import jetbrains.youtrack.persistent.attachments
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import mu.KLogging
import org.commonmark.Extension
import org.commonmark.ext.autolink.AutolinkExtension
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.image.attributes.ImageAttributesExtension
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Image
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.parser.Parser
import org.commonmark.renderer.Renderer
import org.commonmark.renderer.html.HtmlRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext
import org.commonmark.renderer.text.TextContentNodeRendererFactory
import org.commonmark.renderer.text.TextContentRenderer

@Suppress("MemberVisibilityCanBePrivate")
class MarkdownProcessor {

    /**
     * Base class initialisation runs before the subclass body, so extensions and parser already
     * exist when a subclass's renderer initializer reads extensions.
     */
    abstract class Processor {
        /**
         * The same list configures the parser here and each subclass's renderer, so the nodes the
         * parser produces are ones the renderer has extensions for.
         */
        val extensions: List<Extension> = listOf(
            UserLinkExtension(),
            AutolinkExtension.create(),
            ImageNameWithQuotesExtension(),
            IssueAttachmentExtension(),
            ProjectDocumentLinkExtension(),
            StacktraceExtension(),
            ChecklistExtension(),
            CustomTablesExtension(),
            StrikethroughExtension.create(),
            GoogleDocsExtension(),
            SHA1Extension(),
            ImageAttributesExtension.create()
        )

        abstract val renderer: Renderer
        private val parser = Parser.builder().extensions(extensions).build()

        fun parse(rawText: String): Node {
            return parser.parse(rawText)
        }

        /**
         * Parses and renders in one step; the !! turns the Java platform-typed result into a
         * non-null String.
         */
        fun render(rawText: String) = renderer.render(parse(rawText))!!

        fun render(root: Node) = renderer.render(root)!!
    }

    /**
     * HTML output: URLs are percent-encoded, and each soft line break inside a paragraph becomes
     * <br/>, so single newlines in the source stay visible.
     */
    val issueRenderingProcessor: Processor = object : Processor() {
        override val renderer = HtmlRenderer.builder().apply {
            extensions(extensions)
            nodeRendererFactory(attachmentNodeRendererFactory)
            nodeRendererFactory(codeBlockNodeRendererFactory)
            nodeRendererFactory(escapingTextRendererFactory)
            nodeRendererFactory(linkNodeRendererFactory)
            nodeRendererFactory(externalLinkRendererFactory)
            nodeRendererFactory(inlineCodeNodeRendererFactory)
            nodeRendererFactory(sanitizingHtmlRendererFactory)
            nodeRendererFactory(styledListNodeRendererFactory)
            attributeProviderFactory(issueAttributeProviderFactory)
            percentEncodeUrls(true)
            softbreak("<br/>")
        }.build()
    }

    /**
     * Plain-text output: the factories below handle HTML, user links, entity links, link unfurls
     * and images in place of the text renderer's defaults.
     */
    val removeMarkupProcessor: Processor = object : Processor() {
        override val renderer = TextContentRenderer.builder().apply {
            extensions(extensions)
            nodeRendererFactory(object : TextContentNodeRendererFactory {
                override fun create(context: TextContentNodeRendererContext): HtmlRemoveMarkupNodeRenderer {
                    return HtmlRemoveMarkupNodeRenderer(context)
                }
            })
            nodeRendererFactory(userLinkRemoveMarkupNodeRendererFactory)
            nodeRendererFactory(object : TextContentNodeRendererFactory {
                override fun create(context: TextContentNodeRendererContext): EntityLinkRemoveMarkupNodeRenderer {
                    return EntityLinkRemoveMarkupNodeRenderer(context)
                }
            })
            nodeRendererFactory(object : TextContentNodeRendererFactory {
                override fun create(context: TextContentNodeRendererContext): LinkUnfurlRemoveMarkupNodeRenderer {
                    return LinkUnfurlRemoveMarkupNodeRenderer(context)
                }
            })

            nodeRendererFactory(object : TextContentNodeRendererFactory {
                override fun create(context: TextContentNodeRendererContext): ImageRemoveMarkupNodeRenderer {
                    return ImageRemoveMarkupNodeRenderer(context)
                }
            })
        }.build()
    }

    /**
     * The positional flags match render's order, so parsing uses absoluteLinks false, noJs true,
     * noCSS true and expandStackTraces false, whatever the caller will later render with.
     */
    fun parse(rawText: String, issue: XdIssue? = null) =
        markdownContext(issue, false, true, true, false) { issueRenderingProcessor.parse(rawText) }

    fun render(
        issue: XdIssue,
        absoluteLinks: Boolean,
        noJs: Boolean,
        noCSS: Boolean,
        expandStackTraces: Boolean
    ): String {
        // A non-null value is a serialized node tree, which lets rendering skip the parse step.
        val cachedDescription = issue.cachedDescription
        if (cachedDescription != null) {
            // falls back to the raw description when the cached tree can't be restored
            return callCacheErrorSafe(issue) {
                markdownContext(issue, absoluteLinks, noJs, noCSS, expandStackTraces) {
                    // Deserializing inside callCacheErrorSafe means a corrupt cache entry yields
                    // null here rather than an exception.
                    val result = issueRenderingProcessor.render(treeSerializer.deserialize(cachedDescription))
                    "<div class=\"wiki text common-markdown\">$result</div>"
                }
            }
                ?: render(
                    issue.description,
                    issue,
                    absoluteLinks,
                    noJs, noCSS, expandStackTraces
                )
        }

        // No cache entry, so the raw description is parsed on every call.
        return render(
            issue.description,
            issue,
            absoluteLinks,
            noJs,
            noCSS,
            expandStackTraces
        )
    }

    /**
     * A null rawText gives an empty string, not an empty wrapper div; an empty string is still
     * rendered and wrapped.
     */
    fun render(
        rawText: String?,
        issue: XdIssue?,
        absoluteLinks: Boolean, noJs: Boolean, noCSS: Boolean,
        expandStackTraces: Boolean
    ): String =
        rawText?.let {
            markdownContext(
                issue,
                absoluteLinks,
                noJs, noCSS, expandStackTraces
            ) {
                """<div class="wiki text common-markdown">${issueRenderingProcessor.render(it)}</div>"""
            }
        } ?: ""

    fun removeMarkup(rawText: String) = removeMarkupProcessor.render(rawText)

    /**
     * Tries three sources in order: the cached bare text, then the cached tree rendered to text,
     * then the raw description with null treated as empty. A failed tree restore returns null and
     * so reaches the last step.
     */
    fun removeMarkup(issue: XdIssue) = issue.cachedBareDescription ?: issue.cachedDescription
        ?.let { callCacheErrorSafe(issue) { removeMarkupProcessor.render(treeSerializer.deserialize(it)) } }
        ?: removeMarkup(issue.description ?: "")

    /**
     * Returns null on any Exception so callers can fall back with ?:. The queued job rebuilds the
     * cache later, so the current call still takes the fallback.
     */
    private fun <R> callCacheErrorSafe(issue: XdIssue, block: () -> R): R? {
        return try {
            block()
        } catch (e: Exception) {
            logger.error(
                "Failed to restore ${issue.idReadable} description from the markdown cache entry ${issue.cachedDescription}",
                e
            )
            // In a read-only environment the cache can't be rewritten, so only the error is
            // logged.
            if (!persistentDataEnvironment.environmentConfig.envIsReadonly) {
                userActionJobProcessor.queue(object : TransactionalImpersonatingJob() {
                    override fun doExecute() {
                        issue.parseAndCacheDescriptionTree()
                    }
                })
            }
            null
        }
    }

    /**
     * Entities are collected in document order. Repeated mentions are kept as duplicates, because
     * lists are used. Links and images that name an attachment of the context issue are its files.
     */
    fun getMentionedEntities(rawText: String, issue: XdIssue? = null): MentionedEntities {
        val parseResult = parse(rawText, issue)
        val users = mutableListOf<XdUser>()
        val issues = mutableListOf<XdIssue>()
        val articles = mutableListOf<XdArticle>()
        val files = mutableListOf<XdAttachment>()
        // Looks for an attachment of the context issue whose name equals the destination. Only the
        // first match is added, and nothing is added when there is no issue or no match.
        fun attachment(name: String?) = issue?.attachments?.filter { it.name eq name }?.firstOrNull()?.let { files.add(it) }
        parseResult.accept(object : AbstractVisitor() {
            // The entity link types are checked first; any other link, including an external URL,
            // is tried as an attachment name. This override doesn't visit children, so an image
            // nested inside a link is not collected.
            override fun visit(link: Link?) {
                if (link is UserLink) {
                    users.add(link.entity)
                } else if (link is IssueLink) {
                    issues.add(link.entity)
                } else if (link is ArticleLink) {
                    articles.add(link.entity)
                } else {
                    attachment(link?.destination)
                }
            }

            // Images are collected only when their destination names an attachment of the issue.
            override fun visit(image: Image?) {
                attachment(image?.destination)
            }
        })
        return MentionedEntities(users, issues, articles, files)
    }

    /**
     * Supplies the logger used when a cached tree fails to restore.
     */
    companion object : KLogging()

}
