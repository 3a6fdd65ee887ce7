/*
 * Finds where the search query of the current request matches the texts a container supplies, one
 * text per field. findSearchResults reads parseResult, builds a per-field query from the parsed
 * text-search terms, and returns an entry only for fields whose text got at least one highlight
 * range. With no parse result, or a null text, no entries come back.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistent.issue.highlight.IssueFieldsDecorator
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.contextFactory
import jetbrains.charisma.persistent.getCachedValue
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.spring.controller.BaseApplication

interface SearchResultMatchContainer {
    val parts: List<Pair<IField, String?>>
    /**
     * Order follows parts, and fields without a highlighted match are dropped rather than returned
     * empty.
     */
    fun findSearchResults(): List<TextSearchResultEntry> {
        val res = parseResult ?: return emptyList()

        return parts.mapNotNull { (iField, text) ->
            val fieldSearch = IssueFieldsDecorator.joinToQuery(res.getTextSearch(iField).toList().toTypedArray())

            TextSearchResult.getTextResult(text, fieldSearch, null)?.takeIf {
                it.highlightRanges.isNotEmpty()
            }?.let {
                TextSearchResultEntry(iField, it)
            }
        }
    }

    // Parses the request's "referringQuery" for the logged-in user; cached per transaction, null on parse errors
    val parseResult: IParseResult<*>?
        get() = getCachedValue(PARSE_RESULT_CACHE_KEY) {
            // Anonymous requests and requests without a referringQuery parameter yield null, so
            // findSearchResults returns nothing.
            val user = loggedInUserOrNull ?: return@getCachedValue null

            val query = BaseApplication.getRequest()?.getParameter("referringQuery")
                    ?: return@getCachedValue null

            val ctx = contextFactory.createSearchContext(user)

            val result = issueSearchParser.parse(null, query, ctx)

            (result as IssuesParseResult).takeIf { pr -> pr.parseErrors.isEmpty() }
        }
}
