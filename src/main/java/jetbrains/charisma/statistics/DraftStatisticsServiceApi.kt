package jetbrains.charisma.statistics

/**
 * Counts new drafts by how long they took to create and by UI.
 */
interface DraftStatisticsService {
    fun reportDraftCreation(time: Long, useSimplifiedUI: Boolean)
}
