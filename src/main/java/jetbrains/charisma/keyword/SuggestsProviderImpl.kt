/*
 * Builds search-language value suggestions for a field. It makes a search context for the
 * logged-in user and reads every prefix tree that the field names for that context. In each tree
 * it walks to the normalized prefix, filters the values found there, and turns them into
 * suggestions that span the whole typed prefix.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.parser.impl.PrefixTree
import jetbrains.youtrack.parser.impl.StringCharIterable
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

/**
 * The values of a field whose names begin with the prefix, from the trees the search language reads the field's
 * values from, as the logged-in user may see them in the projects.
 */
@Component("suggestsProvider")
class SuggestsProviderImpl : SuggestsProvider {

    override fun getSuggestedValues(entityType: XdEntityType<*>, field: IField, prefix: String, projects: Collection<XdProject>): Sequence<Suggestion> {
        // If the field gives no filter for this entity type, it gets no suggestions.
        if (field.getFilter(entityType) == null) return emptySequence()
        val context = contextFactory.createSearchContext(loggedInUser)
        // An empty collection leaves the context's projects unchanged, so it does not narrow the
        // search.
        if (projects.isNotEmpty()) context.projects = projects.toSet()
        val chars = StringCharIterable(PrefixTree.normalize(prefix))
        // The local context gets null rather than an empty collection when no projects are given.
        val localContext = LocalContext(projects.takeIf { it.isNotEmpty() })
        return field.getTreeKeys(context).asSequence()
                .flatMap { key ->
                    prefixTrees.read(key) { tree ->
                        val iterator = tree.prefixIterator()
                        // The toList copies the descendants while the tree read is still open, so
                        // the later filtering works on a list. A key whose tree has no path for
                        // the prefix contributes nothing.
                        if (iterator.move(chars)) iterator.getDescendantValues(null).toList() else emptyList()
                    }.asSequence()
                }
                .filterIsInstance<IFieldValue<*>>()
                .filter {
                    // A value must be fit to suggest, match the context, be visible to the current
                    // user and be taken by the field. Then distinctBy keeps only the first value
                    // of each name across all trees.
                    it.shouldSuggest() && it.matchesContext(context) && it.isAccessible(context, context.currentUser) &&
                            field.acceptsFieldValue(context, context.currentActivity, projects, it)
                }
                .distinctBy { it.name }
                .mapNotNull { it.getSuggestion(localContext, prefix, 0, prefix.length) }
    }
}
