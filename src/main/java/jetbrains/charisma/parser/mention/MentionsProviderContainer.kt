/*
 * Groups mention providers by document entity type and then by target entity type, and answers
 * mention queries by handing them to the matching provider list. The constructor builds the index
 * once from the injected providers. isMentioned stops at the first provider that reports a
 * mention, getMentionedInDocuments unions every provider's document query, and getMentions
 * concatenates every provider's results. processRename reaches the providers for the target type
 * under every document type.
 */
package jetbrains.charisma.parser.mention

import jetbrains.youtrack.spring.runtime.ServiceLocator
import java.util.LinkedList
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.union
import org.springframework.stereotype.Component

@Component("mentionsProviderContainer")
class MentionsProviderContainer(providers: List<MentionsProvider<*, *, *>>) {
    var providers: Map<String, Map<String, List<MentionsProvider<*, *, *>>>>

    init {
        // document type -> target type -> providers, primary ones first
        val byDocument = HashMap<String, HashMap<String, LinkedList<MentionsProvider<*, *, *>>>>()
        providers.forEach {
            val byTarget = byDocument.getOrPut(it.documentType.entityType) { HashMap() }
            val elements = byTarget.getOrPut(it.targetType.entityType) { LinkedList() }
            // Pushing puts primary providers at the front, so among themselves they end up in
            // reverse registration order: registering A (primary), B, C (primary) yields C, A, B.
            if (it.isPrimary) elements.push(it) else elements.add(it)
        }
        this.providers = byDocument
    }

    @Suppress("UNCHECKED_CAST")
    fun <C : XdEntity, T : XdEntity> isMentioned(source: C, target: T): Boolean {
        val providers = getProviders<C, T>(source.entity.type, target.entity.type)
        for (provider in providers) {
            val mentioned = provider.isMentioned(source, target)
            if (mentioned) {
                return true
            }
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun <C : XdEntity, T : XdEntity> getMentionedInDocuments(documentType: XdEntityType<out C>, target: T): XdQuery<C> {
        var result: XdQuery<C> = emptyQuery(documentType)
        val providers = getProviders<C, T>(documentType.entityType, target.entity.type)
        for (provider in providers) {
            result = result.union(provider.getMentionedInDocuments(target))
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    fun <C : XdEntity, T : XdEntity> getMentions(targetType: XdEntityType<out C>, source: T): Iterable<C> {
        // Uses the source's entity type as the document key, and returns an empty list when either
        // key is missing instead of failing.
        val targetList = providers[source.entity.type]?.get(targetType.entityType) ?: return emptyList()
        val result = ArrayList<C>()
        targetList.forEach {
            result.addAll((it as MentionsProvider<T, *, C>).getMentions(source).asIterable())
        }
        return result
    }

    fun <T : XdEntity> processRename(entity: T, oldId: String, newId: String) {
        val providers = getProvidersForTargetType<T>(entity.entity.type)
        for (provider in providers) {
            provider.processRename(entity, oldId, newId)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : XdEntity> getProvidersForTargetType(targetType: String): List<MentionsProvider<*, *, T>> {
        // Flattens across all document types, so one target type can yield providers registered
        // for several documents.
        return providers.values.flatMap { it[targetType] ?: emptyList() } as List<MentionsProvider<*, *, T>>
    }

    @Suppress("UNCHECKED_CAST")
    private fun <C : XdEntity, T : XdEntity> getProviders(documentType: String, targetType: String): List<MentionsProvider<C, *, T>> {
        // Callers must pass a document type and target type pair that has registered providers; a
        // missing document type fails on the non-null assertion, and a missing target type fails
        // the cast.
        return providers[documentType]!![targetType] as List<MentionsProvider<C, *, T>>
    }
}

/**
 * The bean is looked up by name when this file's top-level values are initialized, so the Spring
 * context must be ready by then.
 */
val mentionsProviderContainer: MentionsProviderContainer =
        ServiceLocator.getBean("mentionsProviderContainer") as MentionsProviderContainer
