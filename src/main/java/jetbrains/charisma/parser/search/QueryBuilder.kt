/*
 * Builds an issue search query string step by step. Each append method adds a condition for a
 * user, project, tag, field, plain value or issue links, most with positive and negative variants.
 * Each returns a QueryBuilder, so calls chain until toQuery renders the text.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag

interface QueryBuilder {
    fun appendBy(user: XdUser): QueryBuilder
    fun appendVoter(user: XdUser): QueryBuilder
    fun appendProject(project: XdProject): QueryBuilder
    fun appendTag(tag: XdIssueTag): QueryBuilder
    fun appendPositiveHas(field: IField): QueryBuilder
    fun appendNegativeHas(field: IField): QueryBuilder
    fun appendPositiveHas(field: String): QueryBuilder
    fun appendNegativeHas(field: String): QueryBuilder
    fun appendLinks(issue: XdIssue): QueryBuilder
    fun appendPositiveAloneValue(value: String): QueryBuilder
    fun appendNegativeAloneValue(value: String): QueryBuilder
    fun append(field: IField, value: String?): QueryBuilder
    fun appendPositive(field: String, value: String?): QueryBuilder
    /**
     * Unlike appendPositive, the negative form takes a non-null value.
     */
    fun appendNegative(field: String, value: String): QueryBuilder
    fun toQuery(): String
}
