/*
 * Declares REST API documentation for the visibility types through a builder lambda passed to the
 * GapDocContainer constructor, attaching description text to the base Visibility type, its
 * unlimited variant and its limited variant. Only LimitedVisibility also documents individual
 * properties, with the two permission lists flagged as primary.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.visibility.LimitedVisibility
import jetbrains.charisma.persistent.visibility.UnlimitedVisibility
import jetbrains.charisma.persistent.visibility.Visibility
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class VisibilityRestDoc : GapDocContainer({

    entity(Visibility::class) {
        doc {
            "Represents visibility settings of an entity, for example, an issue or a comment."
        }
    }

    /**
     * No properties are declared here, which matches the doc text saying this type carries no
     * attributes.
     */
    entity(UnlimitedVisibility::class) {
        doc {
            "Represents unlimited visibility. " +
            "When access to an entity is not restricted, " +
            "the visibility attribute of this entity has the type <code>UnlimitedVisibility</code>. " +
            "Entities of this type do not have any attributes."
        }
    }

    entity(LimitedVisibility::class) {
        doc {
            "Represents visibility limited to several users and/or groups."
        }

        property(LimitedVisibility::id) {
            doc {
                "The ID of the LimitedVisibility."
            }
        }

        property(LimitedVisibility::permittedGroups) {
            // Both permission lists get this flag, while id does not.
            primary { true }
            doc {
                "Members of these groups are allowed to access the entity."
            }
        }

        property(LimitedVisibility::permittedUsers) {
            primary { true }
            doc {
                "These users are allowed to access the entity."
            }
        }
    }
})
