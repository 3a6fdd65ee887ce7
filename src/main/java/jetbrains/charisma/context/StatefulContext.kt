/*
 * Extends Context with readable per-entity messages and data, and swapping a draft for its issue.
 */
package jetbrains.charisma.context

import jetbrains.exodus.entitystore.Entity

interface StatefulContext : Context {

    val messages: Map<Entity, List<String>>
    val data: Map<Entity, List<ContextData>>

    fun addData(key: Entity, value: ContextData)

    fun replaceDraftWithIssue(draft: Entity, issue: Entity)

}
