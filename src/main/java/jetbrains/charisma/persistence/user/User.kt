/*
 * Exposes a stored user as a REST entity. Plain properties map to the user's stored fields.
 * Read-only properties are computed on each read, from the wrapped XdUser or from services.
 * Collections are wrapped as other REST entities. A user sent with only a Hub id is resolved
 * through Hub, both by the static find and when the REST layer asks for a custom id. Changing
 * groups and changing tags each need their own global permission.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.profile.UserActivities
import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.charisma.persistent.issueFolders.SavedQuery
import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.service.userProfileService
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.CustomFindableDatabaseEntity
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.persistent.comment.getSortedCommentTemplates
import jetbrains.youtrack.persistent.ownSavedQueries
import jetbrains.youtrack.service.userSessionTracker
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asSequence
import kotlin.reflect.KProperty1

@RestPublic
open class User : DatabaseEntity(), CustomFindableDatabaseEntity<User> {

    /**
     * The XdUser behind this entity; every computed property below reads from it.
     */
    override val xdEntity: XdUser by entityDelegate()

    companion object {
        // A user given only by its Hub id is resolved through Hub, otherwise by its own id
        fun find(that: User): User =
            if (!that.provides(User::id) && that.provides(User::ringId)) fromRing(that) else that.find()

        // ringId!! assumes the caller checked that a Hub id was sent. A Hub id that resolves to no
        // user ends in a localized bad request that carries the id.
        fun fromRing(that: User): User {
            val user = hubUuidResolver.resolveUser(that.ringId!!)
                    ?: throw LocalizedBadRequestException("Principals.no_user_for_ring_id", that.ringId)
            return XodusDatabase.wrap(User::class.java, user.entity)
        }

        // a user's own profile data may be changed by the user and by whoever may update that user
        fun canUpdateProfile(user: XdUser?): Boolean =
            user != null && userProfileService.isProfileAccessible(Operation.UPDATE, user)
    }

    var login: String? by string()
    var fullName: String? by string()
    var email: String? by string()
    var jabberAccountName: String? by string()
    var banned: Boolean by boolean()

    /**
     * Not a stored property: it is asked of the Hub data store on each read.
     */
    val ringId: String? by readOnlyDelegate { ringDataStore.getUserRingId(xdEntity) }
    val name: String? by readOnlyDelegate { xdEntity.visibleName }
    val avatarUrl: String? by readOnlyDelegate { xdEntity.avatarUrl }
    val guest: Boolean by readOnlyDelegate { xdEntity.isGuest }
    /**
     * Comes from the session tracker on each read, not from the store.
     */
    val online: Boolean by readOnlyDelegate { userSessionTracker.isOnline(xdEntity) }
    /**
     * Taken from the general profile; the locale is turned into text with toString().
     */
    val locale: String? by readOnlyDelegate { userProfileService.getGeneralUserProfile(xdEntity).locale.toString() }

    var tags: MutableCollection<Tag> by directed_many(Tag::class.java)
    var groups: MutableCollection<UserGroup> by directed_many(UserGroup::class.java)

    /**
     * Profiles and activities are single values, built around this user on each read.
     */
    val profiles: UserProfiles by readOnlyDelegate(SingleValueResourceFactory()) { UserProfiles(this) }

    var commentTemplates: List<CommentTemplate> by delegate {
        // Templates are wrapped one by one as CommentTemplate entities, keeping the order
        // getSortedCommentTemplates gives.
        readOnlyDelegate(CommentTemplatesResourceFactory) {
            xdEntity.getSortedCommentTemplates().map { XodusDatabase.wrap(CommentTemplate::class.java, it.entity) }.toList()
        }
    }

    /**
     * Only the saved queries the user owns, each wrapped as SavedQuery.
     */
    val savedQueries: List<SavedQuery> by readOnlyDelegate(UserSavedQueriesResourceFactory) {
        xdEntity.ownSavedQueries.asSequence().map { XodusDatabase.wrap(SavedQuery::class.java, it.entity) }.toList()
    }

    /**
     * Reads give a PinnedProjects view over the user; the resource factory set on the delegate
     * decides how the REST layer serves it.
     */
    var pinnedProjects: Collection<Project> by delegate { readOnlyDelegate { PinnedProjects(xdEntity) as Collection<Project> } }
            .resource(PinnedProjects.ResourceFactory())

    val activities: UserActivities by readOnlyDelegate(SingleValueResourceFactory()) { UserActivities(this) }

    // who may change the groups may change their members; a tag given to a user changes its owner, which only who may update users may (Tag.updateFromLimited)
    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean = when (property.name) {
        User::groups.name -> security.hasPermission(loggedInUser, Permission.UPDATE_USERGROUP)
        User::tags.name -> security.hasPermission(loggedInUser, Permission.UPDATE_USER)
        else -> super.canUpdateProperty(property)
    }

    /**
     * A custom lookup is used only when no id was sent and the Hub id is present and non-null;
     * customFind then resolves it through Hub.
     */
    override fun providesCustomId(): Boolean = !provides(User::id) && provides(User::ringId) && ringId != null

    /**
     * Raises fromRing's bad request when Hub knows no such user.
     */
    override fun customFind(): XdEntity? = fromRing(this).xdEntity
}
