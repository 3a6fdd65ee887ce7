package jetbrains.charisma.links

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.api.parser.FieldAlias

/**
 * Built only from a LinkTypeField, so the narrowing cast below holds.
 */
class LinkTypeFieldNode(field: LinkTypeField, alias: FieldAlias) : BaseFieldNode<LinkTypeField>(field, alias) {
    override val field: LinkTypeField
        get() = super.field as LinkTypeField
}
