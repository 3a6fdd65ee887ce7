/*
 * Contract for parametrized-action values: it suggests values for a prefix, pairing each with a
 * string, and finds a value from its presentation and an optional id.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IPredicate
import kotlin.sequences.Sequence

interface ParametrizedActionValuesProvider {
    fun getSuggestValues(field: IField, prefix: String, projects: Collection<XdProject>, predicate: IPredicate): Sequence<Pair<IFieldValue<*>, String>>

    fun findValue(presentation: String, id: String?, field: IField, projects: Collection<XdProject>, predicate: IPredicate): Any?
}
