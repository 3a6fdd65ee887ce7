/*
 * Registers REST API documentation for user-related entities and root resources in a
 * GapDocContainer. The single invoke call appends three entity doc refs (User, UserGroup,
 * UserProfiles) and two root resource refs (user groups and users) to the container's lists. Each
 * ref is configured through nested builder lambdas that set doc text, defaults, the primary and
 * readOnly flags, and sub-resource operations. The object keeps no state of its own, so all of the
 * output lives in the container that is passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.UserGroupsResource
import jetbrains.charisma.persistence.user.UsersResource
import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

/**
 * Implementing the function type lets this singleton be passed anywhere a (GapDocContainer) ->
 * Unit setup step is expected, and it can be called like a plain function.
 */
internal object UserRestDocContainerSetup : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        // The entity@ label on apply keeps this@entity pointing at the GapEntityDocRef inside the
        // inner doc and property lambdas, where an unqualified this may be rebound to a different
        // builder receiver.
        container.entities += GapEntityDocRef(User::class).apply entity@ {
            // This raw string is not passed through trimIndent, unlike the UserGroup doc below, so
            // its leading indentation and line breaks are kept as written.
            doc {
                """
                        Represents a YouTrack user or issue tracker independent account.
                        None of new entities references a user, except for repository entities,
                        and the only reason for this we have them at all - the old entities are one-to-tone copies
                        of the new ones. This entity exists for the sake of backward compatibility.
                        We cannot change the one without changing the other to avoid integration errors
                        in connectors and we do not provide references to the old entities in our REST API.
                        """
            }

            // Binding through a property reference such as User::name ties each doc entry to the
            // real Kotlin property, so a rename breaks compilation instead of leaving a stale
            // name.
            this@entity.property(User::name) {
                doc { """The user name. Either a unique text (for example, for a non-ASCII user name or an e-mail), 
                    or a string of unique alphanumeric characters. 
                    You cannot change the login name of an existing user.""" }
            }

            // Email is marked non-primary and writable; only the flags given in a block are set,
            // and the rest come from the builder.
            this@entity.property(User::email) {
                primary { false }
                readOnly { false }
                doc { """Primary email address of the user.""" }
            }

            this@entity.property(User::locale) {
                // The default is given as a string in the same xx_XX form that the doc text
                // describes.
                default_ { "en_US" }
                readOnly { false }
                doc { """User's locale, manifested as an ISO locale string in the format xx_XX, 
                    where xx is a 2-letter ISO 639-1 language code, and XX is a 2-letter ISO 3166-1 country code. 
                    A string that specifies a language (en) or a language and a country variant (en_US) are valid locales.""" }
            }

            this@entity.property(User::banned) {
                default_ { false }
                readOnly { false }
                doc { """Indicates whether the user is banned.""" }
            }

            this@entity.property(User::fullName) {
                primary { false }
                readOnly { false }
                doc { """Full name of the user.""" }
            }

            // This property has a null default and is read-only, so it is documented as a value
            // clients can see but not set.
            this@entity.property(User::ringsJid) {
                default_ { null }
                readOnly { true }
                doc { "jid in JetBrains Rings for user. Usually it coincides with user name" }
            }

            this@entity.property(User::needs2FA) {
                readOnly { false }
                doc { """Indicates whether a user needs two-factor authentication (2FA) to access external services, 
                    such as codeCloud and YouTrack.""" }
            }

            this@entity.property(User::guest) {
                default_ { false }
                readOnly { true }
                doc { "Indicates whether the user is a guest." }
            }

            // The subResource block documents the property as an endpoint of its own as well, with
            // only a getAll read operation under it.
            this@entity.property(User::avatarUrl) {
                readOnly { true }
                doc { "Public URL of the user's avatar picture." }
                subResource {
                    doc { "Avatar picture of the user." }
                    getAll {
                        doc { "Returns the avatar picture of the user." }
                    }
                }
            }

            // The profiles sub-resource follows the same single-getAll pattern as the avatar, and
            // its property type is documented as the UserProfiles entity below.
            this@entity.property(User::profiles) {
                readOnly { true }
                doc { "User profile settings." }
                subResource {
                    doc { "Profiles of the user." }
                    getAll {
                        doc { "Returns the profiles of the user." }
                    }
                }
            }

            this@entity.property(User::groups) {
                readOnly { false }
                doc { "User groups to which the user belongs." }
            }

            // Only doc text is set here, so the primary, readOnly and default values stay at
            // whatever the builder uses when they are not given.
            this@entity.property(User::online) {
                doc { "Indicates whether the user is online." }
            }
        }

        // This doc string, unlike the User one, calls trimIndent, which strips the common leading
        // indentation before the text is stored.
        container.entities += GapEntityDocRef(UserGroup::class).apply entity@ {
            doc { """
                UserGroup related TCs are here because UserGroup property type descendant is cyclic and
                Gap reflection fails
            """.trimIndent() }

            this@entity.property(UserGroup::name) {
                doc { """Name of the user group.""" }
            }

            this@entity.property(UserGroup::ringId) {
                primary { false }
                readOnly { false }
                doc { "Universally unique identifier for cross-site user identification." }
            }

            this@entity.property(UserGroup::description) {
                primary { false }
                readOnly { false }
                doc { """Description of the user group.""" }
            }

            this@entity.property(UserGroup::mute1) {
                readOnly { true }
                doc { "If the group is mute1 for the given user" }
            }

            this@entity.property(UserGroup::icon) {
                readOnly { true }
                doc { "Icon of the user group." }
            }

            // A null default together with readOnly matches the ringsJid setup on User.
            this@entity.property(UserGroup::disableEmail) {
                default_ { null }
                readOnly { true }
                doc { "if emails (notifications, change, digest emails) are whether muted for this user" }
            }

            this@entity.property(UserGroup::ringsChatId) {
                readOnly { false }
                doc { "Rings chat bound to this group" }
            }
        }

        // All three UserProfiles properties get doc text only, with no flags or defaults.
        container.entities += GapEntityDocRef(UserProfiles::class).apply entity@ {
            doc { "Settings of the user profiles." }
            this@entity.property(UserProfiles::rings) {
                doc { """Indicates whether the user is enabled for 
                        notifications from Rings. We plan to support email settings as well,
                        only Rings are needed for YouTrack mobile client now.""" }
            }
            this@entity.property(UserProfiles::watchers) {
                doc { "Indicates whether the user should be subscribed for all newly created issues." }
            }
            this@entity.property(UserProfiles::projects) {
                doc { "Indicates whether the user should be subscribed for all newly created projects." }
            }
        }

        // A root resource ref pairs the entity class with its resource class; getAll documents the
        // collection call, and get documents the lookup of a single item.
        container.resources += GapRootResourceDocRef(UserGroup::class, UserGroupsResource::class).apply resource@ {
            doc {
                "This resource represents complete set of user groups in the YouTrack."
            }
            this@resource.getAll {
                doc { "Returns all user groups in a YouTrack." }
            }
            this@resource.get {
                doc { "Returns group by given group IDs." }
            }
        }

        container.resources += GapRootResourceDocRef(User::class, UsersResource::class).apply resource@ {
            doc { """This resource represents complete set of users in the YouTrack installation.""" }
            this@resource.getAll {
                doc { "Returns all users in a YouTrack." }
            }
            // This local string is interpolated into the get doc, giving the text "Returns the
            // details of a user. Database ID of the user in YouTrack."
            val userIdDescription = "Database ID of the user in YouTrack."
            this@resource.get {
                doc { "Returns the details of a user. $userIdDescription" }
            }
        }
    }
}
