package jetbrains.charisma.parser.filter

/**
 * A keyword that stands for no value of its field (an empty field), matched from its first character.
 */
abstract class BaseEmptyFieldValue<T>(keyword: String, description: String?, shouldSuggest: Boolean) :
        NullableFieldValue<T>(null, keyword, description, 0, shouldSuggest)
