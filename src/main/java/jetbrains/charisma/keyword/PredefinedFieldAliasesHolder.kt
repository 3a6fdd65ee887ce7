package jetbrains.charisma.keyword

import java.util.Locale

import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import org.springframework.stereotype.Component

/**
 * A field's aliases in a locale: each alias is the key of its own translation.
 */
@Component("predefinedFieldAliasesHolder")
class PredefinedFieldAliasesHolder : IPredefinedFieldAliasesHolder {
    override fun getFieldAliasesInLocale(field: IField, locale: Locale): Iterable<FieldAlias> = field.aliases.map {
        FieldAlias(it.ordinal, localizer.getMsgInLocale(it.alias, locale), it.shouldSuggest(), *it.flags.toTypedArray())
    }
}
