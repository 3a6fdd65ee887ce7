/*
 * Keeps the tag keyword tree in step with the stored tags and the locale. install adds each
 * explicit tag and then the localized untagged keywords and the implicit star tag. listen
 * subscribes to XdIssueTag changes, so that addedSync and remove keep the explicit tags current.
 * On a locale switch, uninstall clears the untagged keywords and the star tag, and then
 * installUntaggedInLocale adds them again in the new locale.
 */
package jetbrains.charisma.parser.filter

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.parser.TagTreeKey
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.persistent.XdIssueTag

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class TagsInstaller constructor(@Autowired val tagTreeKey: TagTreeKey
) : XdSpaceSeparatedInstaller<XdIssueTag>(tagTreeKey), IPrefixTreeInstaller, ITranslator {
    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun getOrdinal() = 100

    fun uninstall() {
        // Both untagged keywords are removed through untaggedPredicate, so that only
        // UntaggedFieldValue entries under these keywords are targeted.
        remove(tagTreeKey, localizer.localizedMsg("jetbrains.yoturack.keyword_installer.tags.no_tag"), untaggedPredicate)
        remove(tagTreeKey, localizer.localizedMsg("jetbrains.yoturack.keyword_installer.tags.untagged"), untaggedPredicate)

        removeImplicitTag(starService.starName)
    }

    override fun install() {
        install(XdIssueTag.all().asIterable().filter(XdIssueTag::explicit))

        installUntaggedInLocale(localizer.getServerLocale())
    }

    @PostConstruct
    override fun listen() {
        // Runs after injection because transientChangesMultiplexer is set only then.
        transientChangesMultiplexer.addListener(XdIssueTag, this)
    }

    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        uninstall()
        installUntaggedInLocale(toLocale)
    }

    override fun getOption(entity: XdIssueTag): String {
        return entity.name
    }

    override fun createFieldValue(entity: XdIssueTag, matchingStart: Int): BaseFieldValue<XdIssueTag> {
        return TagFieldValue(entity, matchingStart)
    }

    /**
     * Implicit tags are skipped here, so the star tag enters the tree only through
     * installImplicitTag.
     */
    override fun addedSync(added: XdIssueTag): Unit {
        if (added.explicit) {
            super.addedSync(added)
        }

    }

    override fun remove(entity: XdIssueTag) {
        if (entity.explicit) {
            super.remove(entity)
        }
    }

    /**
     * Adds a selector rather than a fixed value, so the tag is resolved for the logged-in user
     * each time it is selected.
     */
    fun installImplicitTag(name: String) {
        add(
            tagTreeKey,
            name,
            TagFieldValueSelector(name, 0)
        )
    }

    fun removeImplicitTag(name: String) {
        remove(
                tagTreeKey,
                name,
                null
        )
    }

    private val untaggedPredicate: IPredicate
        get() = IPredicate(predicate@ {
            it -> return@predicate it is UntaggedFieldValue
        })

    private fun installUntaggedInLocale(locale: Locale) {
        // The no_tag value is its own category, and the untagged value names it as its categorized
        // synonym, so the two keywords are grouped together.
        val untagCategory = UntaggedFieldValue(localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.no_tag", locale), null)
        add(tagTreeKey, localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.no_tag", locale), untagCategory)
        add(tagTreeKey, localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.untagged", locale), UntaggedFieldValue(localizer.getMsgInLocale("jetbrains.yoturack.keyword_installer.tags.untagged", locale), untagCategory))

        val starName = starService.getStarNameInLocale(locale)
        installImplicitTag(starName)

        // Outside the server locale, stored tags named starService.starName are renamed to the
        // localized star name so that they match the keyword just installed.
        if (locale != localizer.getServerLocale()) {
            XdIssueTag.query(XdIssueTag::name eq starService.starName).asIterable().forEach {
                it.name = starName
            }
        }
    }
}
