/*
 * Each factory here builds a new renderer or attribute provider whenever commonmark asks it for
 * one, wrapping the context commonmark passes in. The HTML factories serve the issue HTML
 * renderer; the last one serves a plain-text renderer instead.
 */
package jetbrains.youtrack.markup

import jetbrains.youtrack.markup.renderer.AttachmentNodeRenderer
import jetbrains.youtrack.markup.renderer.CodeBlockNodeRenderer
import jetbrains.youtrack.markup.renderer.EscapingTextRenderer
import jetbrains.youtrack.markup.renderer.ExternalLinkRenderer
import jetbrains.youtrack.markup.renderer.InlineCodeNodeRenderer
import jetbrains.youtrack.markup.renderer.LinkNodeRenderer
import jetbrains.youtrack.markup.renderer.SanitizingHtmlRenderer
import jetbrains.youtrack.markup.renderer.StyledListNodeRenderer
import jetbrains.youtrack.markup.renderer.TableAttributeProvider
import jetbrains.youtrack.markup.renderer.UserLinkRemoveMarkupNodeRenderer
import org.commonmark.renderer.html.AttributeProviderFactory
import org.commonmark.renderer.html.HtmlNodeRendererFactory
import org.commonmark.renderer.text.TextContentNodeRendererFactory

// The node renderers of the issue HTML renderer. For a node type that two of them handle (Link), the one added
// first wins: links go through LinkNodeRenderer, which also resolves attachment names.
val attachmentNodeRendererFactory = HtmlNodeRendererFactory { AttachmentNodeRenderer(it) }
val codeBlockNodeRendererFactory = HtmlNodeRendererFactory { CodeBlockNodeRenderer(it) }
val escapingTextRendererFactory = HtmlNodeRendererFactory { EscapingTextRenderer(it) }
val linkNodeRendererFactory = HtmlNodeRendererFactory { LinkNodeRenderer(it) }
val externalLinkRendererFactory = HtmlNodeRendererFactory { ExternalLinkRenderer(it) }
val inlineCodeNodeRendererFactory = HtmlNodeRendererFactory { InlineCodeNodeRenderer(it) }
val sanitizingHtmlRendererFactory = HtmlNodeRendererFactory { SanitizingHtmlRenderer(it) }
val styledListNodeRendererFactory = HtmlNodeRendererFactory { StyledListNodeRenderer(it) }

/**
 * The provider is built without the context commonmark passes in, so it works only from the nodes
 * and attributes it is handed.
 */
val issueAttributeProviderFactory = AttributeProviderFactory { TableAttributeProvider() }

/**
 * This one is a text-content factory, so it plugs into commonmark's TextContentRenderer and
 * receives a text-content context, not an HTML one.
 */
val userLinkRemoveMarkupNodeRendererFactory = TextContentNodeRendererFactory { UserLinkRemoveMarkupNodeRenderer(it) }
