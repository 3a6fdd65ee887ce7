package jetbrains.youtrack.license

import java.text.SimpleDateFormat
import java.util.Calendar

class ReleaseDateManager(private val releaseDatePresentation: String) {

    private var releaseDateCalendar: Calendar // Store releaseDate as Calendar object to extract its Date field later.

    init {
        val calendar = Calendar.getInstance()
        try {
            // Expects day, then month, then a four-digit year, separated by hyphens.
            calendar.time = SimpleDateFormat("dd-MM-yyyy").parse(releaseDatePresentation)
        } catch (t: Throwable) {
            // An unsubstituted build placeholder keeps the current time
            if (releaseDatePresentation != PLACEHOLDER) {
                throw RuntimeException("Cannot parse release date: $releaseDatePresentation")
            }
        }
        releaseDateCalendar = calendar
    }

    fun getReleaseDateAsCalendar(): Calendar {
        // Returns a copy, so callers that change the result leave the stored release date
        // unchanged.
        return releaseDateCalendar.clone() as Calendar
    }

    val releaseDate: Long
        get() = releaseDateCalendar.timeInMillis

    companion object {
        private const val PLACEHOLDER = "@build.time@"
    }
}
