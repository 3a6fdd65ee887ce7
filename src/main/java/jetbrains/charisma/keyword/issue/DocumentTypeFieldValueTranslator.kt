/*
 * Moves the document-type words from one locale to another when the locale changes.
 */
package jetbrains.charisma.keyword.issue

import java.util.Locale

import jetbrains.youtrack.api.l10n.ITranslator

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
open class DocumentTypeFieldValueTranslator : ITranslator {

    @Autowired
    lateinit var installer: DocumentTypeFieldValueInstaller

    /**
     * Removal must come first, because running it after the install would drop the default-locale
     * words that the new install just added.
     */
    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        installer.uninstallInLocale(fromLocale)
        installer.installInLocale(toLocale)
    }

    override fun getOrdinal() = 100
}
