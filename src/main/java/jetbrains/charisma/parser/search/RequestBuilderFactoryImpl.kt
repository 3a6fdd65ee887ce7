/*
 * Registers a Spring service that creates request builders, either from raw query text or from a
 * parse result that already exists.
 */
package jetbrains.charisma.parser.search

import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.parser.RequestBuilder
import jetbrains.youtrack.api.parser.RequestBuilderFactory
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.security.PermissionsImpl

import org.springframework.stereotype.Service

@Service("requestBuilderFactory")
@LocalScoped
class RequestBuilderFactoryImpl(val permissions: PermissionsImpl) : RequestBuilderFactory {

  /**
   * A null folder means an empty folder list, and the query is parsed in a search context built
   * for currentUser.
   */
  override fun newRequestBuilder(query: String?, folder: XdIssueFolder?, currentUser: XdUser): RequestBuilder =
    newRequestBuilder(issueSearchParser.parse(listOfNotNull(folder), query, contextFactory.createSearchContext(currentUser)))

  /**
   * The new builder starts with every option off.
   */
  override fun newRequestBuilder(parseResult: IssuesParseResult): RequestBuilder = RequestBuilderImpl(permissions, parseResult)
  
}
