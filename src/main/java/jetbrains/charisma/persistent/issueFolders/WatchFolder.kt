/*
 * Exposes an issue folder backed by an XdWatchFolder entity over REST, with its watch rules, read
 * and update sharing settings, visibility and update groups, and pin flags. Edits arrive through
 * two paths: updateFromLimited stores watch rules and the caller's helpdesk pin, while
 * doUpdateFrom applies group links, pinnedByDefault and sharing settings only when the folder is
 * shareable. canUpdateProperty chooses which access check governs each property. Subclasses supply
 * urlPrefix and isShareable.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import javax.ws.rs.ForbiddenException
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.service.locationService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.child_many
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import org.springframework.web.util.UriUtils

@RestPublic
abstract class WatchFolder : IssueFolder() {

  override val xdEntity by entityDelegate<XdWatchFolder>()

  @RestInternal
  open var watchRules: Collection<WatchRule> by child_many(WatchRule::class.java, WatchRule::watchFolder)

  /**
   * Read and update sharing settings wrap the same entity and differ only in which stored user and
   * group properties they map to.
   */
  open val readSharingSettings: WatchFolderSharingSettings by editableDelegate<WatchFolderSharingSettings> {
          XodusDatabase.wrap(WatchFolderSharingSettings::class, entity,
                  "permittedReadUsers", "permittedReadUserGroups")
  }

  open val updateSharingSettings: WatchFolderSharingSettings by editableDelegate<WatchFolderSharingSettings> {
          XodusDatabase.wrap(WatchFolderSharingSettings::class, entity,
                  "permittedUpdateUsers", "permittedUpdateUserGroups")
  }

  open var visibleFor: UserGroup? by nullableDelegate { null }

  open var updateableBy: UserGroup? by nullableDelegate { null }

  var pinnedByDefault: Boolean by boolean()

  // Stored per logged-in user: reads false and ignores writes when nobody is logged in.
  @RestInternal
  open var pinnedInHelpdesk: Boolean by delegate {
    object : PropertyDelegate<IssueFolder, Boolean>() {
      override fun getValue(thisRef: IssueFolder, property: KProperty<*>) : Boolean =
              loggedInUserOrNull?.let { this@WatchFolder.xdEntity.isPinnedInHelpdesk(it) } ?: false

      override fun setValue(thisRef: IssueFolder, property: KProperty<*>, value: Boolean) {
        loggedInUserOrNull?.let { this@WatchFolder.xdEntity.setPinnedInHelpdesk(it, value) }
      }
    }
  }

  /**
   * Empty unless a subclass overrides it, and kept out of JSON output.
   */
  @get:JsonIgnore
  open val notificationsRules: Iterable<RuleType> = emptyList()

  @get:JsonIgnore
  protected abstract val urlPrefix: String

  /**
   * The folder id is encoded as a single path segment, so an id such as "a b" with urlPrefix
   * "tags" yields contextPath + "/tags/a%20b".
   */
  @RestInternal
  override val issuesUrl: String
    get() = locationService.contextPath + "/$urlPrefix/" + UriUtils.encodePathSegment(folderId, "UTF-8")

  open val owner: User?
    get() = XodusDatabase.wrap(User::class.java, xdEntity.owner.entity)

  @RestInternal
  open val isUpdatable: Boolean
    get() = isAccessible(xdEntity, Operation.UPDATE)

  @RestInternal
  open val isDeletable: Boolean
    get() = isAccessible(xdEntity, Operation.DELETE)

  @RestInternal
  abstract val isShareable: Boolean

  /**
   * The visibleFor and updateableBy groups need canAccess, the sharing settings need a shareable
   * folder, and every other property falls back to canUpdate.
   */
  override fun canUpdateProperty(property: KProperty1<*, *>): Boolean {
    return when (property) {
      WatchFolder::visibleFor, WatchFolder::updateableBy -> canAccess()
      WatchFolder::readSharingSettings, WatchFolder::updateSharingSettings -> isShareable
      else -> canUpdate()
    }
  }

  /**
   * Returns true whenever the input provides watch rules or the helpdesk pin, even if neither
   * differs; otherwise it returns only the parent's result.
   */
  override fun updateFromLimited(that: Entity): Boolean {
    val changed = super.updateFromLimited(that)
    if (that.provides(WatchFolder::watchRules) || that.provides(WatchFolder::pinnedInHelpdesk)) {
      // Each incoming rule is saved, and the saved rules become the folder's collection.
      applyCollection(that, WatchFolder::watchRules) { it.watchRules.map { rule -> save(rule) } }
      // The cast is needed to read pinnedInHelpdesk from the input.
      that as WatchFolder

      // Only the logged-in user's pin is written, and only when it differs.
      if (that.provides(WatchFolder::pinnedInHelpdesk) && that.pinnedInHelpdesk != this.pinnedInHelpdesk) {
        pinnedInHelpdesk = that.pinnedInHelpdesk
      }

      return true
    }
    return changed
  }

  /**
   * On a non-shareable folder, the links, pinnedByDefault and sharing settings in the input are
   * ignored without error.
   */
  override fun doUpdateFrom(that: Entity) {
    super.doUpdateFrom(that)

    if (isShareable) {
      applyLink(that, WatchFolder::visibleFor)

      applyLink(that, WatchFolder::updateableBy)

      that as WatchFolder

      if (that.provides(WatchFolder::pinnedByDefault)) {
        val newValue = that.pinnedByDefault
        // Changing the value requires UPDATE_USER permission and otherwise fails with a 403.
        // Sending the current value back passes without the check.
        if (newValue != pinnedByDefault && !security.hasPermission(loggedInUser, Permission.UPDATE_USER)) {
          throw ForbiddenException("You are not allowed to set pinnedByDefault setting")
        }
        pinnedByDefault = newValue
      }

      if (that.provides(WatchFolder::updateSharingSettings)) {
        updateSharingSettings.updateFrom(that.updateSharingSettings)
      }

      if (that.provides(WatchFolder::readSharingSettings)) {
        readSharingSettings.updateFrom(that.readSharingSettings)
      }
    }
  }

}
