/*
 * Declares one operation, removeDrafts, for whatever implements draft removal.
 */
package jetbrains.charisma.persistent.draft

interface DraftRemover {
    fun removeDrafts()
}
