/*
 * Contract for suggesting values of a field that match a typed prefix, given the entity type and
 * projects, and returned as a sequence.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlin.sequences.Sequence
import kotlinx.dnq.XdEntityType

interface SuggestsProvider {
    fun getSuggestedValues(entityType: XdEntityType<*>, field: IField, prefix: String, projects: Collection<XdProject>): Sequence<Suggestion>
}
