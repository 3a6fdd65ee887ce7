package jetbrains.charisma.wiki

import jetbrains.mps.gtext.runtime.TBaseBuilderContext
import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeManufacture

/**
 * Makes the processors for wiki markup: one that renders HTML and one that removes the markup.
 */
class CharismaWikiProcessor {
    fun createProcessor(text: String?) = CharismaWikiProcessorMarkup(text ?: "")

    fun createRemoveMarkupProcessor(text: String?) = CharismaWikiProcessorRemoveMarkup(WikiMarkup(text ?: "", plain = true, htmlTags = false))

    companion object {
        private val instance = CharismaWikiProcessor()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * Renders wiki markup to HTML; the settings name the part of the processor they belong to.
 */
class CharismaWikiProcessorMarkup(text: String) {
    private val markup = WikiMarkup(text, plain = false, htmlTags = false)

    var charismaWikiProcessor_baseUrl by markup::baseUrl
    var charismaWikiProcessor_fromWorkflow by markup::fromWorkflow
    var charismaWikiProcessor_noJS by markup::noJs
    var charismaWikiProcessor_exceptionsExpanded by markup::exceptionsExpanded
    var charismaWikiProcessor_attrFilter by markup::attrFilter
    var livePreviewMode by markup::livePreview
    var issueLinkuseGlobalLinks by markup::globalIssueLinks
    var issueLinklogoUrl by markup::logoUrl
    var issueLinkappContextProvider by markup::appContext
    var issueLinkissue by markup::issue
    var queryLinkuseGlobalLinks by markup::globalQueryLinks
    var queryLinkcontextProvider by markup::queryContext

    /**
     * The users and issues that the processed text mentions, in order; filled by processing.
     */
    val IssueLinkmentionedUsers: List<WikiUserAdapter> get() = markup.mentionedUsers
    val IssueLinkmentionedIssues: List<WikiIssueAdapter> get() = markup.mentionedIssues

    fun processSafe(context: TBaseBuilderContext): String = markup.processSafe()
}

/**
 * Strips wiki markup down to its text; links and mentions leave their visible text.
 */
class CharismaWikiProcessorRemoveMarkup internal constructor(private val markup: WikiMarkup) {
    var charismaWikiProcessor_baseUrl by markup::baseUrl
    var issueLinklogoUrl by markup::logoUrl
    var issueLinkappContextProvider by markup::appContext
    var queryLinkcontextProvider by markup::queryContext

    fun processSafe(): String = markup.processSafe()
}

/**
 * Makes the processors for text that mixes wiki markup with HTML tags.
 */
class CharismaHtmlTextWikiProcessor {
    fun createProcessor(text: String?) = CharismaHtmlTextWikiProcessorMarkup(text ?: "")

    fun createRemoveMarkupProcessor(text: String?) = CharismaWikiProcessorRemoveMarkup(WikiMarkup(text ?: "", plain = true, htmlTags = true))

    companion object {
        private val instance = CharismaHtmlTextWikiProcessor()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * Renders wiki markup with HTML tags to HTML; each setter returns the processor.
 */
class CharismaHtmlTextWikiProcessorMarkup(text: String) {
    private val markup = WikiMarkup(text, plain = false, htmlTags = true)

    fun setCharismaHtmlTextWikiProcessor_attributeManufacture(filter: AttributeManufacture?) = apply { markup.attrFilter = filter }

    fun setCharismaHtmlTextWikiProcessor_additionalHtmlStyleClass(styleClass: String?) = apply { markup.styleClass = styleClass }

    fun setQueryLinkcontextProvider(provider: WikiAppContextProvider?) = apply { markup.queryContext = provider }

    fun setIssueLinkappContextProvider(provider: WikiAppContextProvider?) = apply { markup.appContext = provider }

    fun setIssueLinklogoUrl(logoUrl: String?) = apply { markup.logoUrl = logoUrl }

    fun processSafe(): String = markup.processSafe()
}
