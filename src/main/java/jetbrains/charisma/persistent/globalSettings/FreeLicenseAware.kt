package jetbrains.charisma.persistent.globalSettings

/**
 * Tells, on a hosted instance, whether it runs under the free licence (bean "freeLicenseAware").
 */
interface FreeLicenseAware {
    fun isFreeLicense(): Boolean
}
