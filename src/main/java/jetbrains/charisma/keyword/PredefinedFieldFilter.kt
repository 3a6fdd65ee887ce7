/*
 * Base filter for predefined fields that limits which alias forms a field matches.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

abstract class PredefinedFieldFilter<T : XdEntity>(entityType: XdEntityType<out T>) : BaseFieldFilter<T>(entityType) {

    /**
     * The sort-by field matches only sort aliases and the has field only has aliases; every other
     * field matches any alias.
     */
    override fun matchesField(field: IField, fieldAlias: FieldAlias): Boolean {
        return if (field == predefinedFieldSortBy) {
            fieldAlias.isSort
        } else if (field == predefinedFieldHas) {
            fieldAlias.isHas
        } else {
            true
        }
    }

}
