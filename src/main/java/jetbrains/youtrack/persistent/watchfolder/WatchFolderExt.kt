/*
 * Workflow-facing properties that present a watch folder's read and update permissions as a single
 * user group. They also expose a saved query's owner, taken from its search request.
 */
package jetbrains.youtrack.persistent.watchfolder

import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdWatchFolder

import kotlinx.dnq.query.firstOrNull

@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc(
    """
The group of users for whom the tag or saved search is visible.
If the tag or the saved search is only visible to its owner, the value for this property is `null`.
Use `folder.permittedReadUserGroups` and `folder.permittedReadUsers` instead.
""")
var XdWatchFolder.shareGroup: XdUserGroup?
  get() = permittedReadUserGroups.firstOrNull()
  @ApiMethod(scopes = [ApiScope.PLUGIN])
  set(group) {
    // Every existing read group is removed first, so assigning null leaves no groups. Individually
    // permitted users are not affected.
    permittedReadUserGroups.clear()
    if (group != null) {
      permittedReadUserGroups.add(group)
    }
  }

@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc(
    """
The group of users who are allowed to update the settings for the tag or saved search.
If the tag or the saved search can only be updated by its owner, the value for this property is `null`.
Use `folder.permittedUpdateUserGroups` and `folder.permittedUpdateUsers` instead.
""")
/**
 * Read-only, unlike shareGroup; update groups cannot be changed through this property.
 */
val XdWatchFolder.updateShareGroup: XdUserGroup?
  get() = permittedUpdateUserGroups.firstOrNull()

@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("The user who created the saved search.")
val XdSavedQuery.owner: XdUser
  get() = searchRequest.owner
