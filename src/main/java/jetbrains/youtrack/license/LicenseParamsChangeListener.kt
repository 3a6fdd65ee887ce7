package jetbrains.youtrack.license

/**
 * Told by MetadataLicenseLister when a newly stored license replaces the parsed one.
 */
interface LicenseParamsChangeListener {
    /**
     * Inactive listeners are skipped.
     */
    val isActive: Boolean

    fun handle(old: CharismaLicenseCheckerContainer.LicenseParamsShort, current: CharismaLicenseCheckerContainer.LicenseParamsShort)
}
