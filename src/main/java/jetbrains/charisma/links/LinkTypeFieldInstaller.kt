/*
 * Keeps the link-type keyword entries in the category prefix tree (under treeKey) in step with the
 * issue link prototypes. install loads every existing prototype, and listen subscribes this
 * installer to prototype events, which then arrive as added, updated and removed calls. Each
 * prototype becomes one field per direction it offers, and each field is stored once under every
 * alias it has. Removal finds entries by role name, then filters them with a predicate on
 * prototype and direction.
 */
package jetbrains.charisma.links

import javax.annotation.PostConstruct

import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.FieldKeyWordInstaller
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class LinkTypeFieldInstaller(@Autowired categoryTreeKey: CategoryTreeKey)
    : FieldKeyWordInstaller<LinkTypeField, XdIssueLinkPrototype>(categoryTreeKey), IPrefixTreeInstaller {

    /**
     * Injected after construction, so it is first read in listen, which runs at PostConstruct.
     */
    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer

    /**
     * A directed prototype yields two fields, OUTWARD then INWARD. An undirected one yields a
     * single BOTH field.
     */
    private fun XdIssueLinkPrototype.toFields(): List<LinkTypeField> =
        if (directed)
            listOf(LinkTypeField(getDirectedLink(LinkDirection.OUTWARD)), LinkTypeField(getDirectedLink(LinkDirection.INWARD)))
        else
            listOf(LinkTypeField(getDirectedLink(LinkDirection.BOTH)))

    /**
     * Sends each prototype through addedAsync, the same path a live add event takes.
     */
    fun installEntities(issueLinkPrototypes: Iterable<XdIssueLinkPrototype>) {
        for (it in issueLinkPrototypes) {
            addedAsync(it)
        }
    }

    override fun addedAsync(added: XdIssueLinkPrototype) {
        for (it in added.toFields()) {
            add(it)
        }
    }

    /**
     * If the directed flag flips, every old entry is dropped and the current ones are added.
     * Otherwise only directions whose text changed are swapped. For example, a directed prototype
     * whose targetToSourcePresentation alone changed has only its INWARD entry replaced.
     */
    override fun updatedAsync(old: XdIssueLinkPrototype, current: XdIssueLinkPrototype) {
        if (old.directed != current.directed) {
            // remove values for old configuration and add to the new configuration
            removedSync(old)
            addedAsync(current)
        } else if (current.directed) {
            if (old.sourceToTargetPresentation != current.sourceToTargetPresentation) {
                remove(old, LinkDirection.OUTWARD)
                add(LinkTypeField(current.getDirectedLink(LinkDirection.OUTWARD)))
            }
            if (old.targetToSourcePresentation != current.targetToSourcePresentation) {
                remove(old, LinkDirection.INWARD)
                add(LinkTypeField(current.getDirectedLink(LinkDirection.INWARD)))
            }
        } else if (old.sourceToTargetPresentation != current.sourceToTargetPresentation) {
            remove(old, LinkDirection.BOTH)
            add(LinkTypeField(current.getDirectedLink(LinkDirection.BOTH)))
        }
    }

    /**
     * Each node records the alias it is stored under, so one field with three aliases gives three
     * tree entries.
     */
    override fun add(entity: LinkTypeField) {
        for (alias in entity.aliases) {
            add(treeKey, alias.alias, LinkTypeFieldNode(entity, alias))
        }
    }

    override fun removedSync(removed: XdIssueLinkPrototype) {
        if (removed.directed) {
            remove(removed, LinkDirection.OUTWARD)
            remove(removed, LinkDirection.INWARD)
        } else {
            remove(removed, LinkDirection.BOTH)
        }
    }

    @PostConstruct
    fun listen() {
        eventsMultiplexer.addListener(XdIssueLinkPrototype, this)
    }

    /**
     * Uses the first alias, so a field with no aliases makes first() throw NoSuchElementException.
     */
    override fun createFieldValue(entity: LinkTypeField, matchingStart: Int) = LinkTypeFieldNode(entity, entity.aliases.first())

    private fun remove(linkPrototype: XdIssueLinkPrototype,
                        direction: LinkDirection) {
        // The flag is true for OUTWARD and BOTH and false only for INWARD. The predicate keeps
        // entries of other prototypes or directions that share the same name.
        remove(treeKey, linkPrototype.getRoleName(direction != LinkDirection.INWARD), createParamPredicate(linkPrototype, direction))
        // also drop the role name in the default locale
        if (!linkPrototype.localizedName.isNullOrEmpty()) {
            // A default-locale role name is removed only when localizedName is non-empty.
            remove(treeKey, linkPrototype.getRoleNameInDefaultLocale(direction != LinkDirection.INWARD), createParamPredicate(linkPrototype, direction))
        }
    }

    protected fun createParamPredicate(linkPrototype: XdIssueLinkPrototype,
                                       direction: LinkDirection): IPredicate = object : IPredicate {
        // Any value that is not a LinkTypeFieldNode never matches, so other field kinds under the
        // same key survive.
        override fun matches(fieldNode: Any?): Boolean {
            if (fieldNode !is LinkTypeFieldNode) return false
            val link = fieldNode.field.link
            return link.prototype == linkPrototype && link.direction == direction
        }
    }

    override fun install() = installEntities(XdIssueLinkPrototype.all().asIterable())
}
