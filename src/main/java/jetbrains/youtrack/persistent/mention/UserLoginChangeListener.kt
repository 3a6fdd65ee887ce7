package jetbrains.youtrack.persistent.mention

import mu.KLogging

/**
 * Holds the log that failed mention updates after a login change are written to.
 */
class UserLoginChangeListener {
    companion object : KLogging()
}
