/*
 * Derives MeUserData for one issue from a parsed issue query.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface MeUserAnalyzer {
    fun getMeData(parseResult: IssuesParseResult, issue: XdIssue): MeUserData
}
