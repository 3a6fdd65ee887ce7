/*
 * Builds, for one time-zone id looked up through suitableTimezones, its offset periods as three
 * parallel lists (name keys, end instants, offsets in minutes). They are computed once at
 * construction from the current clock and ordered oldest first.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.date.suitableTimezones
import jetbrains.gap.resource.Entity
import org.joda.time.DateTimeZone

class DstHistory(private val tzId: String = "") : Entity() {

    companion object {
        private const val AN_MINUTE_MILLIS = 60_000L
    }

    override val id: String get() = tzId

    private val zones = getAllTransitions(System.currentTimeMillis())

    val abbrs get() = zones.map { it.abbr }
    val untils get() = zones.map { it.until }
    val offsets get() = zones.map { it.offset }

    private data class Zone(val abbr: String, val offset: Int, val until: Long?)

    /**
     * Samples the name key and offset at timestamp-1, the transition instant itself. The offset is
     * in minutes, so 3_600_000 ms gives 60. The entry built from now+1 is not before now, so it
     * gets a null until.
     */
    private fun toZone(dateTimeZone: DateTimeZone, timestamp: Long, now: Long) = Zone(
        abbr = dateTimeZone.getNameKey(timestamp - 1) ?: dateTimeZone.id,
        offset = (dateTimeZone.getOffset(timestamp - 1) / AN_MINUTE_MILLIS).toInt(),
        until = if (timestamp < now) timestamp else null
    )

    // Walks transitions backwards from now, then returns them oldest first
    private fun getAllTransitions(now: Long): List<Zone> {
        val dtz = suitableTimezones.getTimezone(tzId)
        val result = ArrayList<Zone>()
        var nextTransition = now
        var prevTransition = dtz.previousTransition(now)
        /**
         * Stops once previousTransition no longer returns an earlier instant. The add after the
         * loop records that oldest period.
         */
        while (nextTransition > prevTransition ) {
            result.add(toZone(dtz, nextTransition + 1, now))
            nextTransition = prevTransition
            prevTransition = dtz.previousTransition(prevTransition)
        }
        result.add(toZone(dtz, nextTransition + 1, now))
        result.reverse()
        return result
    }

    override fun isAccessible() = true
}
