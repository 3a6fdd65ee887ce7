/*
 * Backs the filterFieldSupport service by passing each call to a FilterFieldAdapter built from the
 * link names in that call. No adapter or other state is kept between calls.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.parser.filter.FilterFieldSupport
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField

import org.springframework.stereotype.Service

@Service("filterFieldSupport")
class FilterFieldSupportImpl : FilterFieldSupport {
    override fun find(
            entity: Entity,
            predefinedPropertyName: String?,
            prototypeLinksName: String?,
            boardLinkName: String?,
            linkPropertyName: String?,
            workItemAttributeLink: String?
    ): IField? {
        // To address the same stored field, a caller must pass find the same link names it passes
        // to setField.
        return FilterFieldAdapter(predefinedPropertyName, prototypeLinksName, boardLinkName, linkPropertyName, workItemAttributeLink).getField(entity)
    }

    override fun setField(
            entity: Entity,
            field: IField?,
            predefinedPropertyName: String?,
            prototypeLinksName: String?,
            boardLinkName: String?,
            linkPropertyName: String?,
            workItemAttributeLink: String?
    ) {
        // The field may be null, and that null is passed to the adapter unchanged.
        FilterFieldAdapter(predefinedPropertyName, prototypeLinksName, boardLinkName, linkPropertyName, workItemAttributeLink).setField(entity, field)
    }
}
