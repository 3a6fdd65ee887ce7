package jetbrains.charisma.links

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.api.parser.FieldAlias

/**
 * Built only from a LinkTypeField, which [field] returns as such.
 */
class LinkTypeFieldNode(field: LinkTypeField, alias: FieldAlias) : BaseFieldNode<LinkTypeField>(field, alias) {
    override val field: LinkTypeField
        get() = super.field
}
