/*
 * Hands out fresh Builder objects that collect rendering options through chained setters. A
 * builder then sends rendering, parsing, markup stripping or mention lookup to one of two shared
 * processors, picked by its markdown flag: markdown when set, wiki otherwise. A builder keeps
 * mutable state, so options must be set before the call that reads them. Most calls run inside a
 * transaction, and reuse the current session when one is already open.
 */
package jetbrains.youtrack.markup

import jetbrains.charisma.service.userProfileService
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.markup.MarkupRender
import jetbrains.youtrack.api.markup.MarkupRenderFactory
import jetbrains.youtrack.api.markup.MentionedEntities
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import kotlinx.dnq.toXd
import org.commonmark.node.Node
import org.springframework.stereotype.Component

@Component("markupRenderFactory")
class MarkupProcessorFactoryImpl : MarkupRenderFactory {

  /**
   * Both processors are created once per factory and shared by every builder it creates.
   */
  private val wikiRender = WikiProcessor()
  private val markdownRender = MarkdownProcessor()

  override fun createBuilder(): MarkupRender = Builder()


  /**
   * An inner class, so each builder reads the enclosing factory's two processors; each
   * createBuilder call starts from all-false flags and no context issue.
   */
  inner class Builder : MarkupRender {
    private var noJs: Boolean = false
    private var noCSS: Boolean = false
    private var absoluteLinks: Boolean = false
    private var markdown: Boolean = false
    private var expandStacktraces: Boolean = false
    private var contextIssue: XdIssue? = null

    override fun noJs(): MarkupRender {
      this.noJs = true
      return this
    }

    fun noCSS(): MarkupRender {
      this.noCSS = true
      return this
    }

    override fun absoluteLinks(): MarkupRender {
      this.absoluteLinks = true
      return this
    }

    override fun markdown(useMarkdown: Boolean): MarkupRender {
      this.markdown = useMarkdown
      return this
    }

    override fun contextIssue(issue: XdIssue?): MarkupRender {
      this.contextIssue = issue
      return this
    }

    fun expandStacktraces(expand: Boolean): MarkupRender {
      this.expandStacktraces = expand
      return this
    }

    override fun useSettingFromCurrentUserProfile(): MarkupRender {
      // With nobody logged in, the guest's profile decides whether stack traces are expanded.
      val currentUser = xdLoggedInUserOrNull ?: security.guest.toXd<XdUser>()
      expandStacktraces = userProfileService.getDisplayUserProfile(currentUser).isExceptionsExpanded
      return this
    }

    override fun parse(rawText: String): Node {
      return smartTransactional {
        if (markdown) {
          markdownRender.parse(rawText, contextIssue)
        } else {
          // Parsing into a node tree exists only for markdown, so a builder left in wiki mode
          // fails here rather than returning a tree.
          throw IllegalStateException("Wiki doesn't support parsing")
        }
      }
    }

    override fun render(rawText: String?): String {
      // A null text yields an empty string without opening a transaction.
      if (rawText == null) {
        return ""
      }
      return smartTransactional {
        if (markdown) {
          markdownRender.render(rawText, contextIssue, absoluteLinks, noJs, noCSS, expandStacktraces)
        } else {
          wikiRender.render(rawText, contextIssue, absoluteLinks, noJs, expandStacktraces)
        }
      }
    }

    // A container that is not an issue clears any earlier context issue, because the safe cast
    // gives null.
    override fun contextTextContainer(container: XdTextContainer?): MarkupRender = contextIssue(container as? XdIssue)

    // The container's own markup decides; an issue's markdown may come from the description cache.
    override fun render(container: XdTextContainer): String {
      return smartTransactional {
        // Overwrites the builder's flag, so later calls on this builder keep the container's
        // markup choice.
        markdown = container.usesMarkdown
        if (markdown && container is XdIssue) {
          markdownRender.render(container, absoluteLinks, noJs, noCSS, expandStacktraces)
        } else {
          // Rendered from the container's text, so a null text yields an empty string.
          render(container.markupText)
        }
      }
    }

    fun removeMarkup(rawText: String?): String {
      if (rawText == null) {
        return ""
      }
      return smartTransactional {
        if (markdown) {
          markdownRender.removeMarkup(rawText)
        } else {
          wikiRender.removeMarkup(rawText)
        }
      }
    }

    override fun removeMarkup(container: XdTextContainer): String =
        smartTransactional {
          markdown = container.usesMarkdown
          if (markdown && container is XdIssue) {
            markdownRender.removeMarkup(container)
          } else {
            // Strips the container's raw text with the builder's markdown flag, which was just set
            // from the container.
            removeMarkup(container.markupText)
          }
        }

    override fun getMentionedEntities(rawText: String?): MentionedEntities {
      // Null or empty text returns three empty lists and skips the transaction.
      if (rawText.isNullOrEmpty()) return MentionedEntities(emptyList(), emptyList(), emptyList())
      // Unlike the other operations, this always opens a transaction, even when a session is
      // already current.
      return transactional {
        if (markdown) {
          markdownRender.getMentionedEntities(rawText, contextIssue)
        } else {
          wikiRender.getMentionedEntities(rawText)
        }
      }
    }

    // Runs the block directly when a transient session is already current; otherwise it wraps the
    // block in a new transaction.
    private inline fun <R> smartTransactional(crossinline block: () -> R): R = if (DnqUtils.getCurrentTransientSession() == null) {
      transactional {
        block()
      }
    } else {
      block()
    }

  }
}
