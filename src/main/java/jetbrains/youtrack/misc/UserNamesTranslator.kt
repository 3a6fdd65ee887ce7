/*
 * On a locale switch, loads every super user into a list and calls localize on each; getOrdinal
 * reports 200 as this translator's ordinal.
 */
package jetbrains.youtrack.misc

import java.util.Locale

import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.core.persistent.user.XdSuperUser

import kotlinx.dnq.query.toList

import org.springframework.stereotype.Service

@Service
class UserNamesTranslator : ITranslator {
    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        XdSuperUser.all().toList().forEach {
            it.localize()
        }
    }

    override fun getOrdinal() = 200
}
