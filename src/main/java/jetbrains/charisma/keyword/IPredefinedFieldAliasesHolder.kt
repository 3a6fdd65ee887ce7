package jetbrains.charisma.keyword

import java.util.Locale

import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField

/**
 * The names of the predefined fields in each locale.
 */
interface IPredefinedFieldAliasesHolder {
    fun getFieldAliasesInLocale(field: IField, locale: Locale): Iterable<FieldAlias>
}
