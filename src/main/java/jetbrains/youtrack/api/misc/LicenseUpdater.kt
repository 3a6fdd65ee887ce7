package jetbrains.youtrack.api.misc

/**
 * Brings the stored licence up to date; the enabled updaters run in the order of their ordinal.
 */
interface LicenseUpdater {
    val ordinal: Int

    val enabled: Boolean

    fun update(ignoreLastUpdateTime: Boolean)
}
