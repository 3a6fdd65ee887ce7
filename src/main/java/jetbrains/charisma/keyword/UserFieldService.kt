package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IFieldValue

/**
 * User fields of the search language; the bean "userFieldService".
 */
interface UserFieldService {
    /**
     * The value that stands for the current user ("me").
     */
    fun findMeFieldValue(): IFieldValue<*>?
}
