package jetbrains.youtrack.api.misc

import java.util.concurrent.TimeUnit

/**
 * Lifetime in milliseconds per signature kind, e.g. WEB: 3 days = 259,200,000 ms.
 */
enum class SignatureDuration(val duration: Long) {
    WEB(TimeUnit.DAYS.toMillis(3)),

    NOTIFICATIONS(TimeUnit.DAYS.toMillis(14)),

    WORKFLOW(TimeUnit.DAYS.toMillis(14)),

    UNSUBSCRIBE(TimeUnit.DAYS.toMillis(30)),

    DRAFT(TimeUnit.DAYS.toMillis(30));

    /**
     * The instant, in UTC milliseconds, at which a signature made now expires.
     */
    fun getTimeStamp(): Long = System.currentTimeMillis() + duration
}
