/*
 * Declares a user's display preferences as mutable properties, mostly boolean switches for the
 * issue view and activity stream, plus a UI theme name and first day of week; the owning user is
 * read-only.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.user.XdUser

interface DisplayUserProfile {
  var isExceptionsExpanded: Boolean
  var isShowSimilarIssues: Boolean
  var isShowPropertiesOnTheLeft: Boolean
  var isDistractionFreeMode: Boolean
  var isNaturalCommentsOrder: Boolean
  var isShowCommentsInActivityStream: Boolean
  var isShowWorkItemsInActivityStream: Boolean
  var isShowVcsChangesInActivityStream: Boolean
  var isShowReviewsInActivityStream: Boolean
  var isShowLinksUnderDescription: Boolean
  var isExpandChangesInActivityStream: Boolean
  var isLinksPanelExpanded: Boolean
  var isUseAbsoluteDates: Boolean
  var uiTheme: String
  val user: XdUser
  var firstDayOfWeek: Int
  var showTooltips: Boolean
}
