/*
 * Presents a link-type field as a filter field. It reads the id, capitalized role and issue link
 * id from the wrapped field's link, and resolves ids through findLinkFilterField.
 */
package jetbrains.charisma.links

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.persistent.link.issueLinkId
import jetbrains.youtrack.api.parser.IField

open class LinkTypeFilterField(
    _baseField: IField? = null
) : FilterField(_baseField) {

    override val id: String
        get() = linkTypeField().link.id

    override val presentation: String
        get() = linkTypeField().link.capitalizedRole

    /**
     * findLinkFilterField first asks the category lookup with this id, restricted to link nodes.
     * It then falls back to the first link node whose link id equals it, and returns null if
     * neither matches.
     */
    override fun find(id: String): FilterField? =
            findLinkFilterField(id)?.let(::LinkTypeFilterField)

    open val linkId: String
        get() = linkTypeField().link.issueLinkId()

    /**
     * The cast fails unless the base field is a LinkTypeField, and every getter above depends on
     * it.
     */
    private fun linkTypeField() =
            baseField as LinkTypeField
}

/**
 * The link field of the name or of the id that its filter field answers.
 */
fun findLinkFilterField(id: String): IField? = BaseField.findCategoryField(id) { field ->
    field is LinkTypeFieldNode
} ?: BaseField.findCategoryFields { it is LinkTypeFieldNode && it.field.link.id == id }.firstOrNull()
