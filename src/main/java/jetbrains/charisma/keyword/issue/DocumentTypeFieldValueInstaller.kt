/*
 * Fills the document-type prefix tree with localized words that stand for the DEFAULT and HELPDESK
 * project types. install uses the current localizer locale, while installInLocale and
 * uninstallInLocale handle locale switches and undo each other only when given the same locale.
 * Each message is split into words and stored under documentTypeTreeKey.
 */
package jetbrains.charisma.keyword.issue

import java.util.Locale

import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.impl.WordStringUtil

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
open class DocumentTypeFieldValueInstaller : IPrefixTreeInstaller {

    @Autowired
    lateinit var documentTypeTreeKey: DocumentTypeTreeKey
    /**
     * Message keys looked up in the localizer, also stored in each value as its localizationKey.
     */
    private val issueKey = "youtrack.document.issue"
    private val ticketKey = "youtrack.document.ticket"

    override fun getName(): String = "document types installer"

    override fun install() {
        installInLocale(localizer.locale)
    }

    /**
     * Mirrors installInLocale: default-locale words are removed as well whenever the target locale
     * is not the default.
     */
    fun uninstallInLocale(locale: Locale) {
        if (locale != ILocalizer.DEFAULT_LOCALE) {
            removePrefix(issueKey, ILocalizer.DEFAULT_LOCALE)
            removePrefix(ticketKey, ILocalizer.DEFAULT_LOCALE)
        }
        removePrefix(issueKey, locale)
        removePrefix(ticketKey, locale)
    }

    private fun removePrefix(key: String, locale: Locale) = prefixTrees.removePrefixes(documentTypeTreeKey, toWords(localizer.getMsgInLocale(key, locale)), null)

    fun installInLocale(locale: Locale) {
        if (locale != ILocalizer.DEFAULT_LOCALE) {
            // A non-default locale also keeps the default-locale words, with shouldSuggest false,
            // so they still parse but are not offered as suggestions.
            with(getIssueKeyInLocale(ILocalizer.DEFAULT_LOCALE)) {
                putPrefix(this, DocumentTypeFieldValue(XdProjectType.DEFAULT, this, this, issueKey, false))
            }
            with(getTicketKeyInLocale(ILocalizer.DEFAULT_LOCALE)) {
                putPrefix(this, DocumentTypeFieldValue(XdProjectType.HELPDESK, this, this, ticketKey, false))
            }
        }

        with(getIssueKeyInLocale(locale)) {
            putPrefix(this, DocumentTypeFieldValue(XdProjectType.DEFAULT, this, this, issueKey, true))
        }
        with(getTicketKeyInLocale(locale)) {
            putPrefix(this, DocumentTypeFieldValue(XdProjectType.HELPDESK, this, this, ticketKey, true))
        }
    }

    fun getTicketKeyInLocale(locale: Locale) = localizer.getMsgInLocale(ticketKey, locale)

    fun getIssueKeyInLocale(locale: Locale) = localizer.getMsgInLocale(issueKey, locale)

    private fun putPrefix(key: String, value: DocumentTypeFieldValue) {
        val sKey = toWords(key)
        prefixTrees.putPrefix(documentTypeTreeKey, sKey, value)
    }

    /**
     * Splits the message into words and builds an iterable over all of them, from index 0 to the
     * last.
     */
    private fun toWords(key: String): CharIterable {
        val words = WordStringUtil.toWords(key, true, false)
        return charIterableFactory.createWordsIterable(words, 0, words.size - 1)
    }
}
