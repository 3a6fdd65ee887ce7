/*
 * Describes one time zone for the REST API by its id, a readable name, its current UTC offset and
 * its DST history. The UTC zone's id is exposed as "Etc/UTC", and other ids pass through
 * unchanged. toTimeZone resolves the exposed id and returns null when the lookup rejects it.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.date.suitableTimezones
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal
import org.joda.time.DateTimeZone

@RestPublic
open class TimeZoneDescriptor(private val tzId : String = "") : Entity() {
    override val id: String get() {
        return if (tzId == DateTimeZone.UTC.id) "Etc/UTC" else tzId
    }

    val presentation : String
        get() {
            return suitableTimezones.getHumanReadablePresentation(this.id)
        }

    val offset : Int
        get() {
            val tz = suitableTimezones.getTimezone(this.tzId)
            // Milliseconds to whole minutes at the current instant, e.g. 19800000 ms (+5:30) gives
            // 330; this looks up the raw tzId, not the exposed id.
            return tz.getOffset(System.currentTimeMillis()) / 60000
        }

    @RestInternal
    val dstHistory : DstHistory
        get() {
            return DstHistory(tzId)
        }

    override fun isAccessible() : Boolean = true

    fun toTimeZone() : DateTimeZone? {
        try {
            return suitableTimezones.getTimezone(this.id)
        } catch (ex: IllegalArgumentException) {
            return null
        }
    }
}
