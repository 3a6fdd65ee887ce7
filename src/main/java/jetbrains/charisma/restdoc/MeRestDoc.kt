/*
 * Registers REST documentation for the Me entity and its user resource with a GapDocContainer. As
 * a function of the container, one call adds an entity entry (description, related-resources link,
 * id property) and then a resource entry whose title, description and GET section come from
 * separate builder classes.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.MeUserResource
import jetbrains.charisma.persistent.security.Me
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

object MeRestDoc : (GapDocContainer) -> Unit {
    override operator fun invoke(container: GapDocContainer) {
        container.entity<Me> {
            doc {
                p { "Represents the currently logged in user in YouTrack." }

                chapter(title = "Related Resources") {
                    p { "Below you can find the list of resources that let you work with this entity." }
                    list {
                        li { "<a href=\"resource-api-users-me.xml\">My User Profile</a>" }
                    }
                }
            }
            property(Me::id) {
                doc { "The ID of the currently logged in user." }
            }
        }

        // The GET builder receives the same container, unlike the title and description builders.
        container.resource<Me, MeUserResource> {
            title(MeUserResourceTitle())
            doc(MeUserResourceDoc())
            get(MeUserResourceGet(container))
        }
    }
}
