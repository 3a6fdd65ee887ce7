/*
 * Ensures at application start that the built-in issue link types exist, keeps the Duplicate and
 * Subtask types in fields for other code, and registers every existing type's associations before
 * refreshing the shared association cache. Creation goes through getIssueLinkPrototype, which
 * looks a type up by name and only builds a new one when none exists, giving it outward and inward
 * names that no other type already uses. The fields stay null until changed() has run at the
 * PREFIX_TREES_INITIALIZED state.
 */
package jetbrains.charisma.persistent.link

import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.OnApplicationState
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@LocalScoped
@Component("issueLinkTypeAux")
class IssueLinkTypeAux : AppLifecycleListener {
    companion object {
        const val SUBTASK = "Subtask"
        const val DUPLICATE = "Duplicate"

        // Appends an increasing counter until no existing link type uses the name
        private fun getUniqueLinkName(initialName: String): String {
            var actualName = initialName
            var counter = 0
            while (true) {
                // A name counts as taken if it matches either the plain or the localized name of
                // any type; for example, if "parent for" and "parent for0" are both taken, the
                // loop returns "parent for1", since the counter is always appended to the initial
                // name.
                if (XdIssueLinkPrototype.query(
                                (XdIssueLinkPrototype::nameProperty eq actualName) or
                                        (XdIssueLinkPrototype::localizedNameProperty eq actualName)).isNotEmpty) {
                    actualName = initialName + counter
                    counter++
                } else {
                    return actualName
                }
            }
        }

        /**
         * An existing type found by name is returned unchanged, so the direction names and flags
         * passed in apply only when a new type is created.
         */
        fun getIssueLinkPrototype(name: String, outwardName: String, inwardName: String, directed: Boolean, aggregation: Boolean): XdIssueLinkPrototype {
            var result = XdIssueLinkPrototype.find(name)
            if (result == null) {
                val actualOutward = getUniqueLinkName(outwardName)
                val actualInward = getUniqueLinkName(inwardName)
                // Plain and localized direction names start out equal.
                result = XdIssueLinkPrototype.new {
                    this.name = name
                    sourceToTarget = actualOutward
                    targetToSource = actualInward
                    localizedSourceToTarget = actualOutward
                    localizedTargetToSource = actualInward
                    this.directed = directed
                    this.aggregation = aggregation
                }
            }
            return result
        }
    }

    /**
     * Set on every call to createIssueLinkTypeIfNotExists and null before it.
     */
    var duplicate: XdIssueLinkPrototype? = null
        private set
    var subtask: XdIssueLinkPrototype? = null
        private set

    @OnApplicationState(ApplicationState.PREFIX_TREES_INITIALIZED)
    fun changed() {
        // Types must be created before the loop below so that newly created ones are registered
        // too.
        createIssueLinkTypeIfNotExists()
        // LinkPrototypeCacheListener hears changes only after lifecycle start, so the associations of the types
        // present now are registered and cached here.
        XdIssueLinkPrototype.all().asIterable().forEach { IssueLinkPrototypeRegisterUtil.registerPrototype(it) }
        linkAssociationsCache.refresh()
    }

    /**
     * The query is built anew on each access, so it reflects the current duplicate field.
     */
    val linkPrototypesExceptDuplicate: XdQuery<XdIssueLinkPrototype>
        get() {
            return XdIssueLinkPrototype.all().exclude(duplicate)
        }

    private fun createIssueLinkTypeIfNotExists() {
        // The Relates and Depend defaults are added only to a database with no link types, whereas
        // Duplicate and Subtask are looked up or created on every start.
        if (XdIssueLinkPrototype.all().isEmpty) {
            getIssueLinkPrototype("Relates", "relates to", "", false, false)
            getIssueLinkPrototype("Depend", "is required for", "depends on", true, false)
        }
        duplicate = getIssueLinkPrototype(DUPLICATE, "is duplicated by", "duplicates", true, true)
        subtask = getIssueLinkPrototype(SUBTASK, "parent for", "subtask of", true, true)
    }

}
