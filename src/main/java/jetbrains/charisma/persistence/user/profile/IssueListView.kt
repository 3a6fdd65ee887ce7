/*
 * Exposes an issues-list user profile's detail level and tree-view flag as entity properties
 * backed by that profile.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.api.user.IssuesListUserProfile
import jetbrains.youtrack.gaprest.util.delegateTo

open class IssueListView(private val profile: IssuesListUserProfile? = null) : DelegateProvider<IssueListView>() {

  /**
   * The profile is fetched by a lambda on each access, so a null profile fails with
   * NullPointerException only on use.
   */
  var detailLevel: Int by delegateTo(IssuesListUserProfile::issueListDetailLevel, IssuesListUserProfile::issueListDetailLevel::set, { profile!! })
  var treeView: Boolean by delegateTo(IssuesListUserProfile::isIssueListTreeView, IssuesListUserProfile::isIssueListTreeView::set, { profile!! })

  override fun isAccessible(): Boolean = true

  override val id: String
    get() = profile!!.user.entityId.toString()

  override fun updateFrom(that: Entity) {
    super<DelegateProvider>.updateFrom(that)
    // Runs apply for both properties after the base update.
    listOf(IssueListView::detailLevel, IssueListView::treeView).forEach {
      this.apply(that, it)
    }
  }
}
