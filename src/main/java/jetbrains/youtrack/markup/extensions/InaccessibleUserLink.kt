/*
 * Builds a link to a user that is never navigable and puts only the user's id string and visible
 * name into its HTML attributes.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.core.persistent.user.XdUser

class InaccessibleUserLink(entity: XdUser) : ParametrizedEntityLink<XdUser>(entity) {
    override val attributesMap: Map<String, String>
        get() = mapOf("data-user-id" to entity.entity.toIdString(), "title" to title)

    override var navigable: Boolean = false

    init {
        title = entity.visibleName
    }
}
