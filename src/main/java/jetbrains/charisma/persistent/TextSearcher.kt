package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSetIterable
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.parser.api.WordType
import jetbrains.youtrack.parser.impl.WordStringUtil
import kotlin.math.ln
import kotlin.math.sqrt
import org.springframework.stereotype.Component

/**
 * Finds the issues and articles whose summary and description are like a sample's. No text index is kept (see
 * [TextIndexManagerImpl]), so the stored texts are read on each search: a word weighs its count in a text times its
 * rarity among the texts of the type, and the score of an entity is the cosine of its weights and the sample's.
 * The result holds the entities, drafts and deleted issues aside, that share a word with the sample; the map, when
 * given, receives the score of each.
 */
@Component("textSearcher")
class TextSearcher {

    fun findSimilarIssues(sample: Entity, scores: Map<EntityId, Float>?): EntityIterable =
        findSimilar("Issue", textOf(sample), sample.id, scores)

    fun findSimilarIssues(summary: String, description: String, scores: Map<EntityId, Float>?): EntityIterable =
        findSimilar("Issue", "$summary\n$description", null, scores)

    fun findSimilarArticles(sample: Entity, scores: Map<EntityId, Float>?): EntityIterable =
        findSimilar("Article", textOf(sample), sample.id, scores)

    fun findSimilarArticles(summary: String, description: String, scores: Map<EntityId, Float>?): EntityIterable =
        findSimilar("Article", "$summary\n$description", null, scores)

    private fun findSimilar(type: String, text: String, sampleId: EntityId?, scores: Map<EntityId, Float>?): EntityIterable {
        val txn = DnqUtils.getCurrentTransientSession().persistentTransaction as PersistentStoreTransaction
        val texts = txn.getAll(type)
            .filter { it.id != sampleId && it.getLink("draftOwner") == null && it.getProperty("deleted") != true }
            .associate { it.id to wordCounts(textOf(it)) }
        val documents = HashMap<String, Int>()
        texts.values.forEach { counts -> counts.keys.forEach { documents.merge(it, 1, Int::plus) } }
        fun weights(counts: Map<String, Int>) = counts.mapValues { (word, n) -> n * ln(1.0 + (texts.size + 1.0) / ((documents[word] ?: 0) + 1)) }

        val sample = weights(wordCounts(text))
        val sampleNorm = norm(sample)
        val result = EntityIdSetIterable(txn)
        for ((id, counts) in texts) {
            val other = weights(counts)
            val product = sample.entries.sumOf { (word, weight) -> weight * (other[word] ?: 0.0) }
            if (product <= 0.0) continue
            result.addTarget(id)
            @Suppress("UNCHECKED_CAST")
            (scores as MutableMap<EntityId, Float>?)?.put(id, (product / (sampleNorm * norm(other))).toFloat())
        }
        return result
    }

    private fun textOf(entity: Entity) = "${entity.getProperty("summary") ?: ""}\n${entity.getBlobString("description") ?: ""}"

    private fun wordCounts(text: String): Map<String, Int> = WordStringUtil.toWords(text, true, true)
        .filter { it.type == WordType.TOKEN && it.text.first().isLetterOrDigit() }
        .groupingBy { it.text }.eachCount()

    private fun norm(weights: Map<String, Double>) = sqrt(weights.values.sumOf { it * it })
}
