/*
 * Default saved search for issues the current user commented on, with no injected dependencies.
 */
package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.keyword.predefinedFieldCommentedBy

import org.springframework.stereotype.Component

@Component("commentedByMe")
class CommentedByMeProvider : DefaultSavedQueryProvider {
    override val id = "commentedByMe"
    override val nameL10n = "youtrack.savedsearch.commented_by_me.name"
    /**
     * Uses the filter alias of the commented-by field in the given locale, so the query reads
     * "<alias>: <me word>".
     */
    override fun getQuery(locale: Locale): String =
            "${predefinedFieldCommentedBy.getFilterAlias(locale).alias}: ${getMe(locale)}"
}
