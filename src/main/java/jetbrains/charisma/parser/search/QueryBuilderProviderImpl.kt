/*
 * Every createBuilder call gives a fresh builder whose only state is its ordered list of terms.
 * Each append call renders one term and returns the same builder, so calls chain, and toQuery
 * joins whatever has been added up to then. The typed appends (user, project, tag, issue, field)
 * reduce their argument to its login, short name, name, readable id or field name and go through
 * append, appendPositive or appendNegative.
 */
package jetbrains.charisma.parser.search

import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldHas
import jetbrains.charisma.keyword.predefinedFieldLinks
import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.charisma.keyword.predefinedFieldTag
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import org.springframework.stereotype.Component

/**
 * Builds query texts such as "project: DEMO tag: {To do}": the terms are joined by spaces, a field by its first
 * alias, a value of several words in braces, "-" before a term that excludes, "#" before a value that stands alone.
 */
@Component("queryBuilderProvider")
class QueryBuilderProviderImpl : QueryBuilderProvider {
    /**
     * A new builder each time, so terms added for one query never reach another.
     */
    override fun createBuilder(): QueryBuilder = Builder()

    private class Builder : QueryBuilder {
        // Terms stay in the order they were appended; toQuery does not clear them, so a later
        // toQuery also includes the earlier terms.
        private val terms = ArrayList<String>()

        private fun term(text: String): QueryBuilder = apply { terms.add(text) }

        // first() throws NoSuchElementException when the field has no aliases.
        private fun name(field: IField) = field.aliases.first().alias

        // "To do" becomes "{To do}" and "a,b" becomes "{a,b}", while "DEMO" stays bare.
        private fun value(text: String) = if (text.any { it.isWhitespace() || it == ',' }) "{$text}" else text

        override fun appendBy(user: XdUser) = append(predefinedFieldBy, user.login)

        override fun appendVoter(user: XdUser) = append(predefinedFieldVotedBy, user.login)

        override fun appendProject(project: XdProject) = append(predefinedFieldProject, project.shortName)

        override fun appendTag(tag: XdIssueTag) = append(predefinedFieldTag, tag.name)

        override fun appendPositiveHas(field: IField) = appendPositiveHas(name(field))

        override fun appendNegativeHas(field: IField) = appendNegativeHas(name(field))

        // The field name is the value of the "has" field, so with "Assignee" the term is the has
        // field's first alias, then ": Assignee".
        override fun appendPositiveHas(field: String) = appendPositive(name(predefinedFieldHas), field)

        override fun appendNegativeHas(field: String) = appendNegative(name(predefinedFieldHas), field)

        override fun appendLinks(issue: XdIssue) = append(predefinedFieldLinks, issue.idReadable)

        // A value with spaces is braced after the sign, e.g. "my tag" gives "#{my tag}" and,
        // negated, "-#{my tag}".
        override fun appendPositiveAloneValue(value: String) = term("#" + value(value))

        override fun appendNegativeAloneValue(value: String) = term("-#" + value(value))

        // A null value reaches appendPositive and becomes a negated "has" term for this field's
        // name.
        override fun append(field: IField, value: String?) = appendPositive(name(field), value)

        /**
         * Without a value, the issues that don't have the field.
         */
        override fun appendPositive(field: String, value: String?) =
                if (value == null) appendNegativeHas(field) else term("$field: ${value(value)}")

        override fun appendNegative(field: String, value: String) = term("-$field: ${value(value)}")

        // Single spaces between terms; a builder with no terms gives an empty query.
        override fun toQuery() = terms.joinToString(" ")
    }
}
