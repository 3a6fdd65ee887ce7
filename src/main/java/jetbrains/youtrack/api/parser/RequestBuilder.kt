/*
 * Builders of issue queries. A factory makes one either from query text with a folder and the
 * current user, or from an already parsed result. Each option call returns a builder, so calls can
 * be chained, and issues() gives the query at the end.
 */
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

/**
 * Runs a parsed query; each call switches one option on.
 */
interface RequestBuilder {
    /**
     * Returns a builder, so further options can follow.
     */
    fun sort(): RequestBuilder

    fun unresolvedOnly(value: Boolean): RequestBuilder

    fun withTimeTrackingOnly(value: Boolean): RequestBuilder

    fun secure(): RequestBuilder

    fun issues(): XdQuery<XdIssue>
}

interface RequestBuilderFactory {
    fun newRequestBuilder(query: String?, folder: XdIssueFolder?, currentUser: XdUser): RequestBuilder

    fun newRequestBuilder(parseResult: IssuesParseResult): RequestBuilder
}
