package jetbrains.youtrack.persistent

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_N
import mu.KLogging

/**
 * A folder of issues that a user owns and may share: a tag or a saved search. Who may read and who
 * may update it is kept in the four permitted sets.
 */
abstract class XdWatchFolder(entity: Entity) : XdIssueFolder(entity) {
    companion object : XdNaturalEntityType<XdWatchFolder>("WatchFolder", TransientStoreContainer) {
        val logger = KLogging().logger
    }

    abstract val owner: XdUser

    abstract val explicit: Boolean

    open val query: String? get() = null

    var shared by xdBooleanProp()

    var pinnedByDefault by xdBooleanProp()

    /**
     * Pinning in the helpdesk is kept in the user's pin box, apart from the main pinning.
     */
    fun isPinnedInHelpdesk(user: XdUser): Boolean = XdPinBox.findOrNew(user).isPinnedInHelpdesk(this)

    fun setPinnedInHelpdesk(user: XdUser, value: Boolean) = XdPinBox.findOrNew(user).setPinnedInHelpdesk(this, value)

    val _permittedReadUsers by xdLink0_N(XdUser, dbPropertyName = "permittedReadUsers")
    val _permittedReadUserGroups by xdLink0_N(XdUserGroup, dbPropertyName = "permittedReadUserGroups")
    val _permittedUpdateUsers by xdLink0_N(XdUser, dbPropertyName = "permittedUpdateUsers")
    val _permittedUpdateUserGroups by xdLink0_N(XdUserGroup, dbPropertyName = "permittedUpdateUserGroups")

    val permittedReadUsers: XdMutableQuery<XdUser> get() = _permittedReadUsers
    val permittedReadUserGroups: XdMutableQuery<XdUserGroup> get() = _permittedReadUserGroups
    val permittedUpdateUsers: XdMutableQuery<XdUser> get() = _permittedUpdateUsers
    val permittedUpdateUserGroups: XdMutableQuery<XdUserGroup> get() = _permittedUpdateUserGroups

    /**
     * The subscriptions of users to this folder; they go with it.
     */
    val watchRules by xdLink0_N(XdWatchRule::watchFolder, onDelete = OnDeletePolicy.CASCADE)

    var sharingSetting by xdChild0_1(XdSharingSettings::watchFolder)
    var updateShareSetting by xdChild0_1(XdSharingSettings::watchFolderUpdate)

    /**
     * A folder is shared while some user or group besides its owner may read it.
     */
    override fun beforeFlush() {
        super.beforeFlush()
        shared = permittedReadUsers.isNotEmpty || permittedReadUserGroups.isNotEmpty
    }
}


/**
 * The filter compares the shared flag inside the query rather than per loaded folder.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterNotShared(): XdQuery<T> {
    return filter { folder -> folder.shared eq false }
}

fun <T : XdWatchFolder> XdQuery<T>.filterShared(): XdQuery<T> {
    return filter { folder -> folder.shared eq true }
}
