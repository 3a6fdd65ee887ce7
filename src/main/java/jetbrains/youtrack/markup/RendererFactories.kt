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
val issueNodeRendererFactory1 = HtmlNodeRendererFactory { AttachmentNodeRenderer(it) }
val issueNodeRendererFactory2 = HtmlNodeRendererFactory { CodeBlockNodeRenderer(it) }
val issueNodeRendererFactory3 = HtmlNodeRendererFactory { EscapingTextRenderer(it) }
val issueNodeRendererFactory4 = HtmlNodeRendererFactory { LinkNodeRenderer(it) }
val issueNodeRendererFactory5 = HtmlNodeRendererFactory { ExternalLinkRenderer(it) }
val issueNodeRendererFactory6 = HtmlNodeRendererFactory { InlineCodeNodeRenderer(it) }
val issueNodeRendererFactory7 = HtmlNodeRendererFactory { SanitizingHtmlRenderer(it) }
val issueNodeRendererFactory8 = HtmlNodeRendererFactory { StyledListNodeRenderer(it) }

val issueAttributeProviderFactory = AttributeProviderFactory { TableAttributeProvider() }

val removeMarkupNodeRendererFactory2 = TextContentNodeRendererFactory { UserLinkRemoveMarkupNodeRenderer(it) }
