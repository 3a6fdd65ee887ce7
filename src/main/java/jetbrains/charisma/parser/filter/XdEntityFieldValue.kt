package jetbrains.charisma.parser.filter

import kotlinx.dnq.XdEntity

/**
 * A value of a search or command field that stands for an entity of the store, found by the text [value].
 */
abstract class XdEntityFieldValue<T : XdEntity>(entity: T,
                                                value: String?,
                                                description: String?,
                                                matchingStart: Int,
                                                shouldSuggest: Boolean = true) :
        BaseFieldValue<T>(value, description, matchingStart, shouldSuggest) {

    override val fieldValue: T = entity
}
