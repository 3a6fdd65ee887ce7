/*
 * Turns article readable IDs, written as a project key followed by a number, into parser field
 * values. getValues resolves exactly one article by its full ID. getDescendantValues lists the
 * project's candidates for a number prefix and skips deleted articles. Both return nothing when
 * the project matcher is invalid, and matches checks predicates against that same matcher. Each
 * article is wrapped in an ArticleIdFieldValueImpl, which reports the article field and checks
 * READ access.
 */
package jetbrains.charisma.keyword.article

import jetbrains.charisma.keyword.BaseDocumentIdFieldValue
import jetbrains.charisma.keyword.predefinedFieldArticle
import jetbrains.charisma.keyword.issue.EntityIdProjectMatcher
import jetbrains.charisma.keyword.issue.LongPrefixIterable
import jetbrains.charisma.keyword.issue.getDocumentsByNumberPrefix
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.parser.api.IPredicate

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy

open class ArticleIdFieldValue(private val key: String, internal val project: XdProject) : LongPrefixIterable<IFieldValue<XdArticle>>() {

    private val projectMatcher: EntityIdProjectMatcher = EntityIdProjectMatcher(project, predefinedFieldArticle)

    override fun getValues(number: Long): Sequence<IFieldValue<XdArticle>> {
        if (!projectMatcher.isValid) {
            return emptySequence()
        }
        // The ID is built by plain concatenation: with key "ABC-A-" and number 12 the lookup is
        // "ABC-A-12".
        val result = XdArticle.findByReadableId(key + number)
        return if (result == null) emptySequence() else this.toFieldValue(sequenceOf(result))
    }

    override fun getDescendantValues(number: Long): Sequence<IFieldValue<XdArticle>> {
        if (!projectMatcher.isValid) {
            return emptySequence()
        }
        // A number of 0 or less means no prefix, so every project article is returned, sorted by
        // update time.
        val articles = if (number > 0) getDocumentsByNumberPrefix(project, number, project.articles) else project.articles.sortedBy(XdArticle::updated)
        // The deleted filter applies to both branches above.
        val filtered = articles.query(XdArticle::deleted ne true)
        return toFieldValue(filtered.asSequence())
    }

    override fun matches(predicate: IPredicate?): Boolean {
        // A null predicate accepts every value.
        return predicate == null || predicate.matches(projectMatcher)
    }

    private fun toFieldValue(articles: Sequence<XdArticle>): Sequence<IFieldValue<XdArticle>> {
        return articles.map { ArticleIdFieldValueImpl(it) }
    }

    class ArticleIdFieldValueImpl(article: XdArticle) : BaseDocumentIdFieldValue<XdArticle>(article) {
        override fun getAloneField(): IField {
            return predefinedFieldArticle
        }

        /**
         * A value with no article counts as accessible; otherwise the user needs READ permission
         * on the article.
         */
        override fun isAccessible(context: IContext, user: XdUser): Boolean =
                fieldValue?.let { security.isAccessible(it, Operation.READ, user) } ?: true
    }
}
